/*
 * Main list screen: shows all abstracts or the user's favourites in a ListView, fills the drawer
 * menu, checks for an app update and registers for GCM pushes. Every server call goes through
 * PostInitRequest.getJsonObject with the shared handler and an int code, and handleMessage
 * branches on msg.what to refresh the list or store nids in MyDBHandler. onCreate must run
 * initializeVariable first, because the requests and listeners use the views, activity, _sharMedi,
 * _connChecker, _dialog and db set there. Tapping a row opens DetailsScreenActivity and records
 * the nid as read locally, and also on the server when MyDBHandler.readAdded is true.
 */
package co.obnevo.durashape;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.CustomListAdapter;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches abstract list and add to drawer menu for listing
 * 
 * 
 */
public class ListingScreenActivity extends CustomActionBarActivity {

	/**
	 * title, nid and push come from the launching intent, which GCMIntentService fills when a type
	 * 1 push is tapped.
	 */
	String title, nid, push, updateversion, drawerCategory, id, nid1;
	public static String position;
	public static int save = -1;
	public static int pos = 0;
	/**
	 * Static, so the handler and item listener share the instance created in initializeVariable;
	 * each onCreate replaces it.
	 */
	public static MyDBHandler db;
	CustomListAdapter adapter;
	LinearLayout linearleft, linearright, linear_menu, img_point;
	TextView txt_title, txt_search, txt;
	JSONArray jsonarray, jsonarrayupdate, jsonarraylist, jsonarraymenu;
	private CustomActionBarActivity activity;
	private Dialog _dialog;
	private CheckInternetConnection _connChecker;
	SharedPrefMedi _sharMedi;
	ListView listview;
	RelativeLayout rl_search;
	/**
	 * Codes passed with each request and matched against msg.what, so each must be distinct. read
	 * has no branch in handleMessage, so abstract_read replies are dropped.
	 */
	int liked = 4, inbox = 2, read = 3, menu = 8, getreadlist = 5, update = 6;
	ProgressBar pbar;

	/**
	 * A Handler built with the no-argument constructor is bound to the creating (main) thread, so
	 * handleMessage may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A bad cast or JSON error in any branch lands in the catch below; in the loops this
			// stops processing at the failing element.
			try {

				if (msg.what == getreadlist) {

					// Each "nid" in the server's read list is stored with this device's imei, so
					// the local read list mirrors the server's.
					jsonarraylist = (JSONArray) msg.obj;
					for (int i = 0; i < jsonarraylist.length(); i++) {
						JSONObject jsonobject = jsonarraylist.getJSONObject(i);
						ReadListBean readbean = new ReadListBean();
						readbean.setImei(_sharMedi.getImei(activity));
						readbean.setNid(jsonobject.getString("nid"));
						db.addReadList(readbean);
						db.closeDB();

					}

				}

				else if (msg.what == liked) {
					pbar.setVisibility(View.GONE);
					// jsonarray is also what the item click listener indexes by position, so after
					// this reply taps map to favourite rows.
					jsonarray = (JSONArray) msg.obj;
					listview.setVisibility(View.VISIBLE);
					if (!jsonarray.equals("null")) {

						adapter = new CustomListAdapter(activity, jsonarray);
						listview.setAdapter(adapter);

						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							ReadListBean readbean = new ReadListBean();
							readbean.setImei(_sharMedi.getImei(activity));
							readbean.setNid(jsonobject.getString("nid"));
							// Each favourite nid is also saved to the liked table.
							db.addLikedList(readbean);
							db.closeDB();
						}
					}

				}

				else if (msg.what == inbox) {

					pbar.setVisibility(View.GONE);
					// Replacing jsonarray keeps the click listener's position lookup aligned with
					// the adapter that shows all abstracts.
					jsonarray = (JSONArray) msg.obj;

					listview.setVisibility(View.VISIBLE);
					adapter = new CustomListAdapter(activity, jsonarray);
					listview.setAdapter(adapter);

				}

				else if (msg.what == menu) {
					// The array is turned back into a string because Utils.addDrawerItems takes
					// text.
					jsonarraymenu = (JSONArray) msg.obj;
					// set all the values to drawer
					Utils.addDrawerItems(activity, jsonarraymenu.toString());
				}

				else if (msg.what == update) {
					updateversion = msg.obj.toString();
					// The version reply is saved through _sharMedi before Utils.updateAPk acts on
					// it.
					_sharMedi.saveUpdate(activity, updateversion);
					new Utils().updateAPk(updateversion, activity);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// inflated layout.
		setTheme(R.style.CustomActionBarTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listingscreen);

		// push animation on enter
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Analytics code
		// Get tracker.
		Tracker t = ((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("ListingScreenActivity");

		t.enableAdvertisingIdCollection(true);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Raises the Analytics logger to verbose for every launch of this screen.
		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);

		// Must run first: activity is null until this call, and every request and listener below
		// relies on the fields it sets.
		initializeVariable();

		// Unlike the other requests, the menu request is sent without a connectivity check.
		menuList();
		// push notification button status
		try {
			SharedPreferences pushPref = getSharedPreferences(Utils.PREF_KEY, MODE_PRIVATE);
			boolean isPushEnabled = pushPref.getBoolean(
					Utils.PREF_ISPUSH_ENABLED, true);

			// Registration only runs when the push preference is on, using the same default of
			// true as GCMIntentService.
			if (isPushEnabled) {
				registrationProcess(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The server read list is fetched only while MyDBHandler.readAdded is false; the
		// getreadlist branch of the handler stores the reply.
		if (MyDBHandler.readAdded == false) {

			try {
				JSONObject jsonMain = new JSONObject();
				jsonMain.put("type", "read_list");
				jsonMain.put("imei", _sharMedi.getImei(activity));
				jsonMain.put(Utils.FIELD_APPLICATION,
						Utils.FIELD_APPLICATION_VALUE);
				if (_connChecker.isConnectingToInternet()) {
					new PostInitRequest().getJsonObject(
							"https://api.example/mobileapi.php", jsonMain, activity, handler,
							getreadlist);
				} else {

					_dialog.showConnDialog(
							getString(R.string.internet_error),
							getString(R.string.internet_error_msg), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// On a normal launch getExtras() returns null and the resulting exception is caught,
			// leaving title, nid and push null.
			title = getIntent().getExtras().getString("title");
			nid = getIntent().getExtras().getString("nid");
			push = getIntent().getExtras().getString("push");

		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * Check for the updated version from server
		 */
		new PostInitRequest().getJsonObject(Utils.UPDATE_URL, new JSONObject(),
				activity, handler, update);

		// The abstract list loads by default; favourites load only through linearright or
		// onResume.
		AllList();

		linearleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Utils.selectedTab records the tab ("2" abstracts, "1" favourites) so onResume
				// can reload favourites after returning from another screen.
				Utils.selectedTab = "2";
				txt_title.setText("Abstract");
				linearleft.setBackgroundResource(R.drawable.backright);
				linearright.setBackgroundResource(R.drawable.backleftwhite);
				listview.setVisibility(View.GONE);
				txt_search.setVisibility(View.VISIBLE);
				rl_search.setVisibility(View.VISIBLE);
				AllList();

			}
		});
		linearright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.selectedTab = "1";
				txt_title.setText("Favourites");

				linearleft.setBackgroundResource(R.drawable.backleftwhite);
				linearright.setBackgroundResource(R.drawable.backright);
				rl_search.setVisibility(View.GONE);

				listview.setVisibility(View.GONE);
				favouriteList();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {

				// The row views are kept so the read marker below can recolour this row.
				img_point = (LinearLayout) view.findViewById(R.id.img_point);
				txt = (TextView) view.findViewById(R.id.txt_title);
				try {
					// position indexes jsonarray, which holds whichever list the handler last
					// loaded, matching the adapter's rows.
					String nid = jsonarray.getJSONObject(position).getString(
							"nid");
					Intent intent_detail = new Intent(activity,
							DetailsScreenActivity.class);
					intent_detail.putExtra("nid", nid);
					startActivity(intent_detail);
					ReadListBean readbean = new ReadListBean();
					readbean.setImei(_sharMedi.getImei(activity));
					readbean.setNid(nid);
					// After the local insert, the static MyDBHandler.readAdded decides whether the
					// server is told, and MyDBHandler.readnid supplies the nid sent.
					db.addReadList(readbean);
					try {
						if (MyDBHandler.readAdded == true) {
							JSONObject jsonMain = new JSONObject();
							jsonMain.put("type", "abstract_read");
							jsonMain.put("imei", _sharMedi.getImei(activity));
							jsonMain.put("nid", MyDBHandler.readnid);
							jsonMain.put(Utils.FIELD_APPLICATION,
									Utils.FIELD_APPLICATION_VALUE);

							if (_connChecker.isConnectingToInternet()) {
								new PostInitRequest().getJsonObject(
										"https://api.example/mobileapi_profile.php", jsonMain, activity,
										handler, read);
							} else {

								_dialog.showConnDialog(
										getString(R.string.internet_error),
										getString(R.string.internet_error_msg),
										false);
							}
							// nid1 is read from the same row as nid, so when the lookup succeeds
							// the row's marker turns grey #808080.
							JSONObject jsonobject1 = jsonarray
									.getJSONObject(position);
							nid1 = jsonobject1.getString("nid");
							if (nid.equals(nid1)) {
								img_point.setBackgroundColor(Color
										.parseColor("#808080"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// push is "push" only when GCMIntentService built the launching intent, so the pushed
		// item's details open on top of the list.
		if (push != null && push.equalsIgnoreCase("push")) {
			Intent intent_detail = new Intent(activity,
					DetailsScreenActivity.class);
			intent_detail.putExtra("nid", nid);
			startActivity(intent_detail);
		}

		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, SearchAbstract.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter stays null until the first list reply, so resuming before then does nothing;
		// afterwards favourites are reloaded only if that tab was last chosen.
		if (adapter != null) {
			if (Utils.selectedTab.equals("1")) {
				linearleft.setBackgroundResource(R.drawable.backleftwhite);
				linearright.setBackgroundResource(R.drawable.backright);
				rl_search.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				txt_title.setText("Favourites");
				favouriteList();
				// This refreshes the old adapter at once; the liked reply later replaces it with a
				// new one.
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void menuList() {
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "menu");
			// menutype and the application field both carry Utils.FIELD_APPLICATION_VALUE.
			jsonMain.put("menutype", Utils.FIELD_APPLICATION_VALUE);
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			new PostInitRequest().getJsonObject(
					"https://api.example/mobileapi.php",
					jsonMain, activity, handler, menu);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get favorite list from server
	 */
	public void favouriteList() {

		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "abstract_liked");
			jsonMain.put("imei", _sharMedi.getImei(activity));
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			if (_connChecker.isConnectingToInternet()) {
				// pbar is handed to the request; the liked branch of the handler hides it when the
				// reply arrives.
				new PostInitRequest().getJsonObject(
						"https://api.example/mobileapi.php", jsonMain,
						activity, handler, liked, pbar);
			} else {

				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Initialize Variable and get width and height of the device screen
	 */
	public void initializeVariable() {
		_sharMedi = SharedPrefMedi.getInstance();
		activity = this;
		// Screen size and the action bar are set up before any view lookup.
		Utils.getDimensions(activity);
		new Utils().setActionBar(activity);
		_dialog = new Dialog(activity);

		pbar = (ProgressBar) findViewById(R.id.progressBarlist);
		drawerCategory = _sharMedi.getCategory(activity);
		updateversion = _sharMedi.getUpdate(activity);
		_connChecker = new CheckInternetConnection(activity);
		// A new database handler is created on every onCreate and stored in the static field.
		db = new MyDBHandler(activity);
		listview = (ListView) findViewById(R.id.listview);
		linearleft = (LinearLayout) findViewById(R.id.linearleft);
		linearright = (LinearLayout) findViewById(R.id.linearright);
		txt_search = (TextView) findViewById(R.id.edit_new);
		rl_search = (RelativeLayout) findViewById(R.id.rl);
		txt_title = (TextView) findViewById(R.id.txt_title);

	}

	/**
	 * Fetches all list(Abstracts)
	 */
	public void AllList() {
		try {
			JSONObject jsonMain = new JSONObject();
			// Always asks for category "11" and subcategory "All"; the reply comes back with code
			// inbox.
			jsonMain.put("opcode", "all");
			jsonMain.put("type", "list");
			jsonMain.put("category", "11");
			jsonMain.put("subcategory", "All");
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest().getJsonObject(
						"https://api.example/mobileapi.php",
						jsonMain, activity, handler,inbox,pbar);
			} else {

				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Register gcm.
	 * 
	 * @param activity
	 *            the activity
	 */
	private void registrationProcess(final Context activity) {

		// These two checks run before the id is read; any exception they raise is caught by the
		// try around the call in onCreate.
		GCMRegistrar.checkDevice(activity);

		GCMRegistrar.checkManifest(activity);
		final String regId = GCMRegistrar.getRegistrationId(activity);

		// An empty id means the app is not yet registered with GCM; GCMIntentService.onRegistered
		// later sends the new id to the server. Otherwise only a missing server registration is
		// retried.
		if (regId.equals("")) {
			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(activity)) {
				try {
					// The server call runs off the main thread; onPostExecute clears mRegisterTask
					// when it ends.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							boolean registered = ServerUtilities.register(
									activity, regId);
							// At this point all attempts to register with the
							// app

							// server failed, so we need to unregister the
							// device

							// from GCM - the app will try to register again when

							// it is restarted. Note that GCM will send an
							// unregistered callback upon completion, but

							// GCMIntentService.onUnregistered() will ignore it.

							if (!registered) {
								// Unregistering makes the next launch register from scratch;
								// GCMIntentService.onUnregistered only logs the callback this
								// causes.
								GCMRegistrar.unregister(activity);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);

				} catch (Exception e) {

					e.printStackTrace();

				}

			}
		}
	}

	/**
	 * Holds the running server-registration task, or null when none is running.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask = null;

	/*
	 * Analytics Code (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// reportActivityStart and reportActivityStop pair with onStart and onStop for Analytics
		// activity tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
