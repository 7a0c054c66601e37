/* Stand-in for the analytics library, which no registry serves: it sends nothing. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger() {
		@Override
		public void setLogLevel(int level) {
		}
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Ignores the tracking id, which the library's tracker is bound to.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
