/*
 * Stand-in for the GCM client library's registrar, which no registry serves: no push service is
 * reached; register makes a registration id and starts the app's GCMIntentService with it, as the
 * service would. The id and the registered-on-server mark are kept in preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Empty in this stub, while the library throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Also empty, while the library throws on a manifest that GCM cannot use.
	 */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		// The id is made locally here, not by the push service.
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
		startService(context, EXTRA_REGISTRATION_ID, regId);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(KEY_REG_ID).commit();
		startService(context, EXTRA_UNREGISTERED, regId);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	private static void startService(Context context, String extra, String value) {
		Intent intent = new Intent().setClassName(context,
				context.getPackageName() + ".GCMIntentService");
		context.startService(intent.putExtra(extra, value));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
