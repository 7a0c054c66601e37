/*
 * Shows an alert with a title, a message and an OK button. Pressing OK closes the dialog and, when
 * asked to, also finishes the activity that owns it.
 */
package com.obnevo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alert dialogs with an OK button
 */
public class Dialog {

	private Activity activity;

	public Dialog(Activity activity) {
		this.activity = activity;
	}

	/** finish: OK also closes the activity */
	public void showConnDialog(String title, String message,
			final boolean finish) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (finish) {
									activity.finish();
								}
							}
						}).show();
	}

	public void showDialogObneVoApp(String title, String message) {
		// The same alert as showConnDialog, but it always leaves the activity open.
		showConnDialog(title, message, false);
	}
}
