/*
 * Reports whether the device has an active network that is connected, asking the system
 * connectivity service on each call.
 */
package com.obnevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

	private Context _context;

	public CheckInternetConnection(Context context) {
		this._context = context;
	}

	/** true when the active network is connected */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// When there is no active network the result is null, which counts as offline.
		return info != null && info.isConnected();
	}
}
