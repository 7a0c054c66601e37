#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar on the class path and makes R from the app's and appcompat's res with aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/appcompat-v7/res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages android.support.v7.appcompat -F target/resources.ap_
