/*
 * Provides shared helpers for the app's screens. They record the screen size and build the left
 * navigation drawer, with a logo header, a Settings header and a JSON-driven menu. They also set
 * up a custom action bar with a drawer button, validate an email field and run a version check
 * that offers a store update. State lives in static fields: getDimensions must run before
 * setActionBar, which sizes the drawer from scrWidth, and addDrawerItems keeps the parsed menu in
 * jsonarraymenu for its click handler. setActionBar and updateAPk are instance methods, and
 * updateAPk keeps the parsed version on the instance.
 */
package com.obnevo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import co.obnevo.durashape.CategoryListingActivity;
import co.obnevo.durashape.CustomActionBarActivity;
import co.obnevo.durashape.R;
import co.obnevo.durashape.SettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public final static String SERVER_URL = "https://www.app-server.example/device_register_durashape.php";
	public final static String REQUEST_SERVER_URL = "https://www.app-server.example/mobileapi_profile.php";
	public final static String RESPONSE_SERVER_URL = "https://www.app-server.example/mobileapi.php";
	public final static String TERMCONDITION_URL = "https://www.app-server.example/assets/disclaimer_Obesity.html";
	public final static String UPDATE_URL = "https://www.app-server.example/assets/check_version.php?type=android&field_application=Obesity";
	public static final String MyPREFERENCES = "MyPrefs";
	public static String PREF_KEY = "uromedicapreference";
	public static String PREF_ISPUSH_ENABLED = "push_enabled";
	public static String FIELD_APPLICATION = "field_application";
	public static String FIELD_APPLICATION_VALUE = "Obesity";
	/**
	 * Static, so each addDrawerItems call replaces the adapter held for the latest drawer.
	 */
	private static NavDrawerListAdapter adapter;
	/**
	 * Read later by the drawer click handler. A later addDrawerItems call replaces it for earlier
	 * listeners as well.
	 */
	public static JSONArray jsonarraymenu;
	public static double scrHeight;
	public static double scrWidth;

	/**
	 * Always stores the shorter side in scrWidth and the longer side in scrHeight, giving
	 * portrait-style values in either orientation. Example: 1920x1080 in landscape gives scrWidth
	 * 1080 and scrHeight 1920.
	 */
	public static void getDimensions(Context activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		if (metrics.widthPixels < metrics.heightPixels) {
			scrWidth = metrics.widthPixels;
			scrHeight = metrics.heightPixels;
		} else {
			scrWidth = metrics.heightPixels;
			scrHeight = metrics.widthPixels;
		}
	}

	/**
	 * Adds a centred logo as the drawer's first header, at list position 0. addDrawerItems adds it
	 * before the Settings header and before setting the adapter.
	 */
	public static void addListHeader(final ActionBarActivity activity, final ListView mDrawerList) {

		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout rowLayout = new LinearLayout(activity);
		rowLayout.setGravity(Gravity.CENTER);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		lp.gravity = Gravity.CENTER;

		// Padding is given in raw pixels, not dp.
		rowLayout.setPadding(0, 10, 0, 10);
		ImageView img = new ImageView(activity);
		img.setBackgroundResource(R.drawable.menu_logo);
		img.setScaleType(ScaleType.CENTER);

		rowLayout.addView(img, lp);
		headerLayout.addView(rowLayout);

		mDrawerList.addHeaderView(headerLayout);
	}

	/**
	 * Adds a grey header at list position 1 holding a "Settings" label and the setting image.
	 * Tapping it opens SettingActivity.
	 */
	@SuppressLint("RtlHardcoded")
	public static void addListHeaderSetting(final ActionBarActivity activity, final ListView mDrawerList) {

		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(Color.parseColor("#808080"));

		LinearLayout rowLayout = new LinearLayout(activity);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);

		// With zero widths, the weights 0.6 and 0.1 split the row between text and image in a 6:1
		// ratio.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.6f);
		LayoutParams lp1 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.1f);

		lp.gravity = Gravity.LEFT;
		lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		rowLayout.setPadding(20, 10, 5, 10);
		TextView settingsTv = new TextView(activity);
		settingsTv.setText("Settings");
		settingsTv.setTextColor(Color.parseColor("#000000"));
		// Sized in dip, so the label scales with screen density while the padding above does not.
		settingsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		ImageView img = new ImageView(activity);
		img.setBackgroundResource(R.drawable.setting);

		rowLayout.addView(settingsTv, lp);
		rowLayout.addView(img, lp1);
		headerLayout.addView(rowLayout);

		mDrawerList.addHeaderView(headerLayout);
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_setting = new Intent(activity, SettingActivity.class);
				activity.startActivity(intent_setting);

			}
		});

	}

	/**
	 * Needs getDimensions to have run, or scrWidth is 0 and the drawer gets zero width. Example:
	 * scrWidth 1080 gives (5*1080)/7 = 771.4, cast to 771 px.
	 */
	@SuppressLint("RtlHardcoded")
	public void setActionBar(CustomActionBarActivity activity) {

		// Any failure, such as a missing view or action bar, is printed and can leave the bar
		// partly set up.
		try {

			ListView mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);
			DrawerLayout.LayoutParams drawerListLp = new DrawerLayout.LayoutParams((int) (((5 * scrWidth) / 7)), LayoutParams.MATCH_PARENT);
			drawerListLp.gravity = Gravity.LEFT;
			mDrawerList.setLayoutParams(drawerListLp);

			// Replaces the stock bar content with the action_bar layout at full size, and hides
			// the home icon, logo and title.
			activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			final View cView = activity.getLayoutInflater().inflate(R.layout.action_bar, null);
			activity.getSupportActionBar().setCustomView(cView, layoutParams);

			activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
			activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
			activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			final DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			ImageView img_menu = (ImageView) activity.findViewById(R.id.img_menu);
			// The menu button toggles the left drawer, closing it if open and opening it
			// otherwise.
			img_menu.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("RtlHardcoded")
				@Override
				public void onClick(View v) {
					if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						mDrawerLayout.closeDrawer(Gravity.LEFT);
					} else {
						mDrawerLayout.openDrawer(Gravity.LEFT);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the drawer from the logo header, then the Settings header, then one row per menu
	 * object. The two headers take positions 0 and 1, which the click handler's offset depends on.
	 */
	@SuppressLint("RtlHardcoded")
	public static void addDrawerItems(final ActionBarActivity activity, String jsonarray) {

		try {
			final DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			ListView mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);
			addListHeader(activity, mDrawerList);
			addListHeaderSetting(activity, mDrawerList);
			// Invalid JSON throws after both headers are added, and the catch prints it, leaving
			// the list with headers and no adapter.
			jsonarraymenu = new JSONArray(jsonarray);
			adapter = new NavDrawerListAdapter(activity, jsonarraymenu);
			mDrawerList.setAdapter(adapter);
			mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
					try {
						// The two header views come before the first item
						JSONObject jsonobject = jsonarraymenu.getJSONObject(pos - 2);
						// The drawer closes before the extras are read, so a missing key leaves it
						// closed with nothing started.
						mDrawerLayout.closeDrawer(Gravity.LEFT);
						Intent intent_setting = new Intent(activity, CategoryListingActivity.class);
						// CategoryListingActivity receives the subcategory, category and menuname
						// of the tapped item.
						intent_setting.putExtra("subcategory", jsonobject.getString("subcategory"));
						intent_setting.putExtra("category", jsonobject.getString("category"));
						intent_setting.putExtra("menuname", jsonobject.getString("menuname"));
						activity.startActivity(intent_setting);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public static String selectedTab = "";

	@SuppressWarnings("deprecation")
	public static boolean validateEmailID(final String email, EditText edittext) {
		final String s = email.trim();
		// The set includes spaces, so any inner space fails. Letters, digits, '.', '@' and '_'
		// pass, while '-' and '+' are rejected.
		final String invalidChars = "! # $ % & ' * + - () \";: /\\[] = ? ^  ` { | } ~";
		for (int j = 0; j < invalidChars.length(); j++) {
			if (s.indexOf(invalidChars.charAt(j)) >= 0) {
				edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
				return false;
			}
		}
		final String reverse = new StringBuffer(s).reverse().toString();

		// s is already trimmed, so input made only of spaces becomes empty and fails here.
		if (s == null || s.length() == 0 || s.indexOf("@") == -1) {
			edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
			return false;
		}

		final int emailLength = s.length();
		final int atPosition = s.indexOf("@");
		// Index of the first dot in the reversed string, which equals the number of characters
		// after the last dot. It is -1 when there is no dot.
		final int atDot = reverse.indexOf(".");

		final String beforeAt = s.substring(0, atPosition);
		final String afterAt = s.substring(atPosition + 1, emailLength);

		// Non-empty parts guarantee that atPosition - 1 and atPosition + 1 are valid indexes in
		// the check below.
		if (beforeAt.length() == 0 || (afterAt.length() == 0)) {
			edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
			return false;
		}
		for (int i = 0; (s.length() - 1) > i; i++) {
			final char c1 = s.charAt(i);
			final char c2 = s.charAt(i + 1);
			if (c1 == '.' && c2 == '.') {
				edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
				return false;
			}
		}
		if (s.charAt(atPosition - 1) == '.' || s.charAt(0) == '.' || (s.charAt(atPosition + 1) == '.')
				|| (afterAt.indexOf("@") != -1) || (atDot < 2)) {
			// This message is plain text, while the other branches use black-font HTML.
			edittext.setError("Enter a valid Email Id");
			return false;
		}
		return true;
	}

	/**
	 * Filled in by updateAPk from the server response.
	 */
	String ver, force, maj;

	/**
	 * Expects a JSON array whose first object holds "ver" and "force" strings. The dialog appears
	 * only when ver, read as a double, exceeds the installed versionName. Example: ver "2.1"
	 * against "2.0" shows it, and "2.0" against "2.0" does nothing.
	 */
	public void updateAPk(String updateversion, final Activity activity) {
		// JSON errors and a missing package entry are printed, and no dialog is shown.
		try {
			JSONArray jsonarray = new JSONArray(updateversion);
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			ver = jsonobject.getString("ver");
			force = jsonobject.getString("force");
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			// Both values go through Double.parseDouble, so version names must be plain decimal
			// numbers.
			if (Double.parseDouble(ver) > Double.parseDouble(info.versionName)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);

				builder.setMessage(
						"A new version of the app is available. Please download the latest version to avail new features.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// OK opens the store listing and then finishes the current
								// activity.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("https://play.google.com/store/apps/details?id=co.obnevo.durashape"));
								activity.startActivity(i);
								activity.finish();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// No only closes the dialog and leaves the activity running,
								// unlike cancelling.
								dialog.dismiss();

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling with Back finishes the activity.
								activity.finish();
							}
						});
				AlertDialog alertDialog = builder.create();
				// Outside taps cannot dismiss the dialog, so Back is the only way to cancel it.
				alertDialog.setCanceledOnTouchOutside(false);

				alertDialog.show();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
}
