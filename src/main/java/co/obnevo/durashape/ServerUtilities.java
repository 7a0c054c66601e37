/*
 * Registers this device's push id with the server. register posts the registration id together
 * with the saved device id. It then reads the first object of the JSON array that comes back and
 * marks the device as registered on the server only when that object's status is "1".
 */
package co.obnevo.durashape;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the app's server about this device's push registration
 */
public final class ServerUtilities {

	/**
	 * Posts the registration id and the device's imei to the server
	 * 
	 * @return true when the server stored the device
	 */
	static boolean register(final Context context, final String regId) {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("regId", regId);
			jsonMain.put("imei", SharedPrefMedi.getInstance().getImei(context));
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			JSONObject answer = new JSONArray(PostInitRequest.post(
					Utils.SERVER_URL, jsonMain)).getJSONObject(0);
			if (answer.getString("status").equals("1")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
