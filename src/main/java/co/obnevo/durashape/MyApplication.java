/*
 * Saves one device id for the whole app on first launch, and hands out analytics trackers,
 * creating each one on its first request and reusing it afterwards.
 */
package co.obnevo.durashape;

import android.app.Application;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.utils.SharedPrefMedi;

import java.util.HashMap;

public class MyApplication extends Application {

	private static final String PROPERTY_ID = "UA-DURASHAPE-1";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// every request sends the device id saved here
		SharedPrefMedi sharMedi = SharedPrefMedi.getInstance();
		// The id is saved only while nothing is stored, so the first id saved is kept on later
		// launches.
		if (sharMedi.getImei(this).equals("")) {
			sharMedi.saveImei(this, Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID));
		}
	}

	/**
	 * Synchronized so that two threads asking for the same tracker at once still share a single
	 * instance.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this)
					.newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
