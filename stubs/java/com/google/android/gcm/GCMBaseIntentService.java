/*
 * Stand-in for the GCM client library's service base, which no registry serves:
 * hands what GCMRegistrar (in place of the push service) starts it with to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/**
	 * Dispatches by extras alone and never calls onError or onDeletedMessages, unlike the library,
	 * which dispatches by intent action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		if (regId != null) {
			onRegistered(context, regId);
		} else if (unregistered != null) {
			onUnregistered(context, unregistered);
		} else {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
