/*
 * Sends JSON requests by HTTP POST. getJsonObject runs post on a new thread and delivers the
 * parsed JSON array to the caller's handler under the given message code. If a progress bar is
 * given it is shown first, and hiding it is left to the handler. The static post can also be
 * called directly; it blocks the calling thread until the whole answer is read.
 */
package com.obnevo.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a JSON request off the main thread and hands the JSON array answered
 * to the handler
 */
public class PostInitRequest {

	public void getJsonObject(String url, JSONObject jsonMain,
			Activity activity, Handler handler, int what) {
		getJsonObject(url, jsonMain, activity, handler, what, null);
	}

	public void getJsonObject(final String url, final JSONObject jsonMain,
			Activity activity, final Handler handler, final int what,
			ProgressBar bar) {
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				JSONArray array;
				try {
					array = new JSONArray(post(url, jsonMain));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, in the network or in parsing, still sends a message with an
					// empty array, so the handler runs exactly once per request.
					array = new JSONArray();
				}
				// The message carries what and the array, and sendToTarget runs handleMessage on
				// the handler's thread.
				handler.obtainMessage(what, array).sendToTarget();
			}
		}.start();
	}

	/** posts the JSON as the request body and returns the answer */
	public static String post(String url, JSONObject jsonMain) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");
		OutputStream out = conn.getOutputStream();
		out.write(jsonMain.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
