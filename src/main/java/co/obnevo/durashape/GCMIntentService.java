/*
 * Receives Google Cloud Messaging callbacks and turns incoming push messages into system
 * notifications. On registration the new id goes to ServerUtilities.register. Each message is
 * logged key by key. If the push preference under Utils.PREF_KEY is on (it defaults to true when
 * unset), handlePushMessage parses the JSON "message" extra and generateNotification posts a
 * notification that opens ListingScreenActivity when tapped. The nextScreen field passes between
 * those two methods: handlePushMessage builds it and generateNotification adds a flag before
 * wrapping it in a PendingIntent. Unregistration, deleted messages and errors are only logged.
 */
package co.obnevo.durashape;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.Utils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 *Give intents of GCM push Notification for processing.
 * 
 *
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String TAG = "NewsTag";
	/**
	 * Rebuilt for every handled message, so it only ever holds the intent for the latest push.
	 */
	private Intent nextScreen = null;

	/**
	 * Instantiates a new gCM intent service.
	 */
	public GCMIntentService() {

		// Same sender id string that ListingScreenActivity.registrationProcess passes to
		// GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content
	 * .Context, java.lang.String)
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The boolean result is ignored here, whereas ListingScreenActivity unregisters from GCM
		// when the same call returns false.
		ServerUtilities.register(context, registrationId);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content
	 * .Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Both branches leave all state untouched; the check only decides whether an extra log
		// line is written.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			// This callback results from the call to unregister made
			// when the registration to the server failed.
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gcm.GCMBaseIntentService#onMessage(android.content
	 * .Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// Every extra is logged at verbose level before the preference check, so messages are
		// logged even when push is turned off.
		Iterator<String> iter = intent.getExtras().keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Log.v(TAG, "Message Recd:  key:  " + key + "   =   "
					+ intent.getExtras().get(key).toString());
		}

		
		SharedPreferences pushPref=getSharedPreferences(Utils.PREF_KEY, MODE_PRIVATE);
		// The default of true means a device that never saved this preference still shows
		// notifications.
		boolean isPushEnabled=pushPref.getBoolean(Utils.PREF_ISPUSH_ENABLED, true);
		Bundle bundle = intent.getExtras();
		
		
		if(isPushEnabled){
			handlePushMessage(context, bundle);
		}

	}

	/**
	 * Handle push message.
	 * 
	 * @param context
	 *            the context
	 * @param bundle
	 *            the bundle
	 */
	private void handlePushMessage(Context context, Bundle bundle) {
		
		// Expected payload is a JSON string with an int "type", an object "content" and a string
		// "title"; for example {"type":1,"title":"T","content":{"nid":"42"}} yields an intent with
		// title "T", nid "42" and push "push".
		String message = bundle.getString("message");
		try {
			JSONObject json = new JSONObject(message);
			int type=json.getInt("type");
			JSONObject jsonobject=json.getJSONObject("content");
			// Any type other than 1 still gets this intent, but without extras, so tapping only
			// opens the list. NEW_TASK is set because the intent starts from a service, not an
			// activity.
			nextScreen=new Intent(context,ListingScreenActivity.class);
			nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The "push" extra is what makes ListingScreenActivity.onCreate go straight to
			// DetailsScreenActivity with the nid.
			if(type==1){
			String nid=jsonobject.getString("nid");
			String title=json.getString("title");
			nextScreen.putExtra("title", title);
			nextScreen.putExtra("nid", nid);
			nextScreen.putExtra("push", "push");
			}
			// The notification title is the app name and its text is the JSON "title".
			generateNotification(context, nextScreen,
					 getResources().getString(R.string.appname),  json.getString("title"));

		} catch (Exception e) {
			// A null or non-JSON message or any missing key ends here, so no notification is shown
			// and nothing is rethrown.
			e.printStackTrace();
		}

		
		
	}

	/**
	 * Generate notification.
	 * 
	 * @param context
	 *            the context
	 * @param nextScreen
	 *            the next screen
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 */
	public void generateNotification(Context context, Intent nextScreen,
			String title, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		// The constructor sets the icon and ticker text; title and text are put into the extras
		// bundle below.
		Notification notification = new Notification(R.drawable.app_icon, message, when);

		nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the current time cut to an int, so successive notifications normally
		// get distinct PendingIntents instead of FLAG_UPDATE_CURRENT replacing an earlier one's
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when,
				nextScreen, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
		// Auto-cancel removes the notification once it is tapped; the default sound and vibration
		// play when it is posted.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The id is a fresh time value, so each push adds a new notification rather than replacing
		// the previous one.
		notificationManager.notify((int) System.currentTimeMillis(),
				notification);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android
	 * .content.Context, int)
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context
	 * , java.lang.String)
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android
	 * .content.Context, java.lang.String)
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Delegates to the base class, whose return value decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

}
