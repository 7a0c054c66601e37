/*
 * Shows one abstract's details, fetched from the backend, and lets the user like it, share it by
 * email and change the text size. onCreate fills the view fields and marks the abstract as a
 * favourite if the local liked list already holds its nid. It then sends the description request,
 * and sets click listeners for like, share and the two font buttons. Every network reply comes
 * back to the single handler, tagged with the detail, liked or emailno code. setDataDetailScreen
 * fills the views and rebuilds str_content, the HTML text that the share menu sends through
 * emailSend. onActivityResult then reports the email to the backend.
 */
package co.obnevo.durashape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler subclass below, which as an inner class keeps an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DetailsScreenActivity extends Activity {

	/*-----Variable Declaration-----*/

	private Dialog _dialog;
	private CheckInternetConnection _connChecker;
	JSONObject jsonObject;
	JSONArray jsonarray;
	private Activity mActivity;
	/**
	 * Static, so it is shared by every instance of this activity. Each onCreate replaces it, and
	 * the handler uses it to add or delete the liked row for the current nid.
	 */
	public static MyDBHandler likelistdb;

	/*-----Start Normal Variables-----*/

	int detail = 1, liked = 2;
	/**
	 * Request codes given to PostInitRequest and matched against msg.what in the handler. The
	 * detail and liked codes above play the same role for the description and like replies.
	 */
	int emailno = 4;

	/**
	 * Label and value views come in pairs. When the matching JSON field is an empty string,
	 * setDataDetailScreen hides both views of the pair together.
	 */
	TextView txt_topic, txt_topicvalue, txt_material, txt_materialvalue,
			txt_journal, txt_intro, txt_author, txt_abstract, txt_abstractvalue,
			txt_journalvalue, txt_introvalue, txt_authorvalue, txt_conclusion,
			txt_keyword, txt_keywordvalue, txt_conclusionvalue, txt_result,
			txt_resultvalue, txt_institution, txt_institution_value,
			txt_subcategory, txt_title, txt_carryhomemsg,
			txt_carryhomemsgvalue;
	ProgressBar bar;
	String nid, email;
	ImageView img_unlike;
	int MY_REQUEST_CODE = 0;
	SharedPrefMedi _shPrefMedi;
	LinearLayout img_like, img_share, img_fontbig, img_fontsmall;
	/**
	 * Shared by both font buttons, which keep it between 12 and 31. The views keep their layout
	 * size until the first button press.
	 */
	int textSize = 16; // default font size
	PopupMenu popup;
	/**
	 * HTML copy of every section shown, rebuilt by setDataDetailScreen and sent by the share menu.
	 * It stays empty until the description reply arrives, so sharing before then sends an empty
	 * body.
	 */
	StringBuffer str_content = new StringBuffer();

	/*-----End Normal Variables-----*/

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so that the inflated layout uses this theme.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.detailscreen);

		// analytics code
		Tracker t = ((MyApplication) this.getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("DetailsScreenActivity");
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		// analytics code

		/*-----Start Variable Initialisation-----*/

		mActivity = this;
		// Must run after setContentView, because findViewById searches the inflated layout. It
		// must also run before the liked-list loop below, which uses img_unlike.
		initializeVariable();
		_dialog = new Dialog(mActivity);
		_connChecker = new CheckInternetConnection(mActivity);
		_shPrefMedi = SharedPrefMedi.getInstance();
		bar = (ProgressBar) findViewById(R.id.progressBar111);

		/*-----End Variable Initialisation-----*/

		Intent intent = getIntent();
		// The abstract id. It goes into the description, like and email_count requests, and into
		// the liked-list comparison just below.
		nid = intent.getStringExtra("nid");
		likelistdb = new MyDBHandler(mActivity);

		// Shows the favourite icon at once from the local table, before any server reply. Only a
		// match sets the icon, so a non-matching list leaves the layout default.
		List<ReadListBean> likedList = likelistdb.getAllLikedList();
		for (ReadListBean likedbean : likedList) {
			if (nid.equals(likedbean.getNid())) {
				img_unlike.setBackgroundResource(R.drawable.fav_click);
			}
		}
		try {
			JSONObject jsonMain = new JSONObject();
			// Description request. Its reply reaches the handler under the detail code, with the
			// progress bar passed along so the handler can hide it.
			jsonMain.put("type", "abstract_description");
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			jsonMain.put("nid", nid);

			if (_connChecker.isConnectingToInternet()) {
				new PostInitRequest()
						.getJsonObject("https://www.app-backend.example/mobileapi.php", jsonMain, mActivity,
								handler, detail, bar);
			} else {
				// With no connection only the dialog is shown, so the screen stays unfilled and
				// str_content stays empty.
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A single button toggles the like. The client sends no like state, and the server's reply
		// field "like" decides whether the abstract is now liked or unliked.
		img_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					JSONObject jsonMain = new JSONObject();
					jsonMain.put("type", "abstract_like");
					jsonMain.put("imei",
							_shPrefMedi.getImei(mActivity));
					jsonMain.put("nid", nid);
					jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);

					if (_connChecker.isConnectingToInternet()) {
						new PostInitRequest().getJsonObject("https://www.app-backend.example/mobileapi_profile.php",
								jsonMain, mActivity, handler, liked, bar);
					} else {
						_dialog.showConnDialog(
								getString(R.string.internet_error),
								getString(R.string.internet_error_msg), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Read once when the screen is created. Only menu option one uses it as the recipient.
		email = _shPrefMedi.getEmail(mActivity);
		img_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on every tap. The popup field points at the latest one,
				// which lets option three dismiss it.
				popup = new PopupMenu(mActivity, img_share);
				popup.getMenuInflater().inflate(R.menu.sharepopmenu,
						popup.getMenu());

				popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

						case R.id.one:
							// Option one sends to the stored email, and option two sends with an
							// empty recipient for the user to fill in the mail app.
							emailSend(str_content.toString(), email);
							break;
						case R.id.two:
							emailSend(str_content.toString(), "");
							break;
						case R.id.three:
							popup.dismiss();
							break;
						default:
							break;
						}
						return false;
					}
				});
				popup.show();

			}
		});

		img_fontbig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Example: pressing at 30 raises the size to 31, and at 31 the check fails, so
					// 31 is the largest size.
					if (textSize <= 30) {
						textSize++;
						setTextSize(textSize);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		img_fontsmall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Steps by 2 while the size is 14 or more, for example 16 to 14 to 12. An odd
					// size such as 15 goes to 13, and then, being below 14, it is set to 12. So 12
					// is the smallest size.
					if (textSize >= 14) {
						textSize -= 2;
						setTextSize(textSize);
					} else {
						textSize = 12;
						setTextSize(textSize);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/*-----Start Methods for Android Normal variables-----*/

	public void initializeVariable() {
		// Every view used elsewhere is looked up here. An id missing from the detailscreen layout
		// makes findViewById return null for that field.
		img_like = (LinearLayout) findViewById(R.id.img_like);
		img_share = (LinearLayout) findViewById(R.id.img_share);
		img_unlike = (ImageView) findViewById(R.id.img_unlike);
		img_fontbig = (LinearLayout) findViewById(R.id.img_fontbig);
		img_fontsmall = (LinearLayout) findViewById(R.id.img_fontsmall);
		txt_subcategory = (TextView) findViewById(R.id.txt_subcategory);
		txt_author = (TextView) findViewById(R.id.txt_author);
		txt_authorvalue = (TextView) findViewById(R.id.txt_authorvalue);
		txt_conclusion = (TextView) findViewById(R.id.txt_conclusion);
		txt_conclusionvalue = (TextView) findViewById(R.id.txt_conclusionvalue);
		txt_institution = (TextView) findViewById(R.id.txt_institution);
		txt_institution_value = (TextView) findViewById(R.id.txt_institutionvalue);
		txt_intro = (TextView) findViewById(R.id.txt_introduction);
		txt_introvalue = (TextView) findViewById(R.id.txt_introductionvalue);
		txt_journalvalue = (TextView) findViewById(R.id.txt_journalvalue);
		txt_journal = (TextView) findViewById(R.id.txt_journal);
		txt_result = (TextView) findViewById(R.id.txt_result);
		txt_resultvalue = (TextView) findViewById(R.id.txt_resultvalue);
		txt_topic = (TextView) findViewById(R.id.txt_topic);
		txt_topicvalue = (TextView) findViewById(R.id.txt_topicvalue);
		txt_material = (TextView) findViewById(R.id.txt_material);
		txt_materialvalue = (TextView) findViewById(R.id.txt_materialvalue);
		txt_keyword = (TextView) findViewById(R.id.txt_keyword);
		txt_keywordvalue = (TextView) findViewById(R.id.txt_keywordvalue);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_abstract = (TextView) findViewById(R.id.txt_abstract);
		txt_abstractvalue = (TextView) findViewById(R.id.txt_abstractvalue);
		txt_carryhomemsg = (TextView) findViewById(R.id.txt_carryhomemesg);
		txt_carryhomemsgvalue = (TextView) findViewById(R.id.txt_carryhomemsgvalue);
	}

	/*-----Start Method to Receive values for the request-----*/
	private Handler handler = new Handler() {
		// Each reply carries its request code in what and a JSONArray in obj, and only the array's
		// first object is read. Handler() without a looper binds to the thread that builds this
		// field, which is the main thread during activity construction, so views can be touched
		// here.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == detail) {
				// Hides the spinner before parsing, so it goes away even if the reply is
				// malformed.
				bar.setVisibility(View.GONE);
				JSONArray array = (JSONArray) msg.obj;
				try {
					JSONObject jsonobject = array.getJSONObject(0);
					setDataDetailScreen(jsonobject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == liked) {
				bar.setVisibility(View.GONE);
				jsonarray = (JSONArray) msg.obj;
				try {
					JSONObject jsonObject = jsonarray.getJSONObject(0);
					// The reply "0" means the abstract is now unliked: the icon is cleared and the
					// row matching the imei and nid is deleted. The reply "1" stores such a row
					// and shows the filled icon. Any other value changes nothing.
					if (jsonObject.getString("like").equals("0")) {

						img_unlike
								.setBackgroundResource(R.drawable.fav_unclick);
						Dialog dialog = new Dialog(mActivity);
						dialog.showDialogObneVoApp("",
								jsonObject.getString("message"));
						ReadListBean likedbean = new ReadListBean();
						likedbean.setImei(_shPrefMedi.getImei(mActivity));
						likedbean.setNid(nid);
						likelistdb.deleteLikedList(likedbean);
						likelistdb.closeDB();

					} else if (jsonObject.getString("like").equals("1")) {
						img_unlike.setBackgroundResource(R.drawable.fav_click);
						ReadListBean likedbean = new ReadListBean();
						likedbean.setImei(_shPrefMedi.getImei(mActivity));
						likedbean.setNid(nid);
						likelistdb.addLikedList(likedbean);
						likelistdb.closeDB();

						// The liked confirmation uses a platform AlertDialog with an OK button
						// that only dismisses it, while the unliked message above goes through the
						// app's Dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle("")
								.setMessage(jsonObject.getString("message"))
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			else if (msg.what == emailno) {
				// Reply to the email_count request. Its "mail" field is parsed, but the screen is
				// not changed.
				JSONArray jsonarray = (JSONArray) msg.obj;
				try {
					JSONObject jsonobject = jsonarray.getJSONObject(0);
					if (jsonobject.getString("mail").equals("1")) {

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
	/*-----End Method to Receive values for the request-----*/

	/*-----Start Method to set values for details screen-----*/
	public void setDataDetailScreen(JSONObject jsonobject) {
		try {
			// Reset on each description reply so that a second reply does not append the sections
			// twice.
			str_content = new StringBuffer();
			txt_title.setText(Html.fromHtml(jsonobject.getString("title")));
			// Journal name, page number and issue number are joined with no separator, both on
			// screen and in the share text.
			txt_journalvalue.setText(Html.fromHtml(jsonobject
					.getString("journal")
					+ jsonobject.getString("page_no")
					+ jsonobject.getString("issue_no")));
			str_content.append("<html><b>Title :</b><br>"
					+ jsonobject.getString("title") + "<br><br></html>");
			txt_journal.setText("Journal:");
			str_content.append("<html><b>Journal :</b><br>"
					+ jsonobject.getString("journal") + jsonobject.getString("page_no")
					+ jsonobject.getString("issue_no") + "<br><br></html>");
			// The same pattern repeats for every section: an empty string hides the label and
			// value and leaves the section out of str_content. A missing key throws JSONException,
			// which skips all later sections, and those views keep their layout text.
			if (jsonobject.getString("topic").equals("")) {
				txt_topic.setVisibility(View.GONE);
				txt_topicvalue.setVisibility(View.GONE);
			} else {
				txt_topic.setText("Topic:");
				txt_topicvalue.setText(Html.fromHtml(jsonobject
						.getString("topic")));
				str_content.append("<html><b>Topic :</b><br>"
						+ jsonobject.getString("topic") + "<br><br></html>");
			}
			if (jsonobject.getString("authors").equals("")) {
				txt_author.setVisibility(View.GONE);
				txt_authorvalue.setVisibility(View.GONE);
			} else {
				txt_author.setText("Author:");
				txt_authorvalue.setText(Html.fromHtml(jsonobject
						.getString("authors")));
				str_content.append("<html><b>Author :</b><br>"
						+ jsonobject.getString("authors") + "<br><br></html>");
			}
			if (jsonobject.getString("institution").equals("")) {
				txt_institution.setVisibility(View.GONE);
				txt_institution_value.setVisibility(View.GONE);
			} else {
				txt_institution_value.setText(Html.fromHtml(jsonobject
						.getString("institution")));
				txt_institution.setText("Institution:");
				str_content.append("<html><b>Institution :</b><br>"
						+ jsonobject.getString("institution")
						+ "<br><br></html>");
			}

			if (jsonobject.getString("abstract").equals("")) {
				txt_abstract.setVisibility(View.GONE);
				txt_abstractvalue.setVisibility(View.GONE);
			} else {
				txt_abstractvalue.setText(Html.fromHtml(jsonobject
						.getString("abstract")));
				txt_abstract.setText("Abstract:");
				str_content.append("<html><b>Abstract :</b><br>"
						+ jsonobject.getString("abstract") + "<br><br></html>");
				// Prints the raw abstract HTML to standard output, which on Android goes to the
				// log.
				System.out.println(jsonobject.getString("abstract"));
			}
			if (jsonobject.getString("introduction").equals("")) {
				txt_intro.setVisibility(View.GONE);
				txt_introvalue.setVisibility(View.GONE);
			} else {
				txt_introvalue.setText(Html.fromHtml(jsonobject
						.getString("introduction")));
				txt_intro.setText("Introduction:");
				str_content.append("<html><b>Introduction :</b><br>"
						+ jsonobject.getString("introduction") + "<br><br></html>");
			}
			if (jsonobject.getString("material_methods").equals("")) {
				txt_material.setVisibility(View.GONE);
				txt_materialvalue.setVisibility(View.GONE);
			} else {
				txt_materialvalue.setText(Html.fromHtml(jsonobject
						.getString("material_methods")));
				txt_material.setText("Materials and Methods:");
				str_content.append("<html><b>Materials and Methods: :</b><br>"
						+ jsonobject.getString("material_methods")
						+ "<br><br></html>");
			}
			if (jsonobject.getString("results").equals("")) {
				txt_result.setVisibility(View.GONE);
				txt_resultvalue.setVisibility(View.GONE);
			} else {
				txt_result.setText("Results:");
				txt_resultvalue.setText(Html.fromHtml(jsonobject
						.getString("results")));
				str_content.append("<html><b>Results :</b><br>"
						+ jsonobject.getString("results") + "<br><br></html>");
			}
			if (jsonobject.getString("conclusions").equals("")) {
				txt_conclusion.setVisibility(View.GONE);
				txt_conclusionvalue.setVisibility(View.GONE);
			} else {
				txt_conclusion.setText("Conclusions:");
				txt_conclusionvalue.setText(Html.fromHtml(jsonobject
						.getString("conclusions")));
				str_content.append("<html><b>Conclusions :</b><br>"
						+ jsonobject.getString("conclusions") + "<br></html>");
			}
			if (jsonobject.getString("keywords").equals("")) {
				txt_keyword.setVisibility(View.GONE);
				txt_keywordvalue.setVisibility(View.GONE);
			} else {
				txt_keywordvalue.setText(Html.fromHtml(jsonobject
						.getString("keywords")));
				txt_keyword.setText("Key words:");
				str_content.append("<html><b>Key words: :</b><br>"
						+ jsonobject.getString("keywords") + "<br><br></html>");
			}
			if (jsonobject.getString("carry_home_msg").equals("")) {
				txt_carryhomemsg.setVisibility(View.GONE);
				txt_carryhomemsgvalue.setVisibility(View.GONE);
			} else {
				txt_carryhomemsg.setText("Carry Home Message:");
				txt_carryhomemsgvalue.setText(Html.fromHtml(jsonobject
						.getString("carry_home_msg")));
				str_content.append("<html><b>Carry Home Message :</b><br>"
						+ jsonobject.getString("carry_home_msg") + "<br></html>");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*-----End Method to set values for details screen-----*/

	/* Start method to set font size to all text views */
	private void setTextSize(int textSize) {
		// Sizes are in dp. The list must name every label and value view from initializeVariable,
		// or a view will keep its old size.
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_authorvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_conclusion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_conclusionvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_abstract.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_abstractvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_institution.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_institution_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_intro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_introvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_journalvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_journal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_keyword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_keywordvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_material.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_materialvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_resultvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_topic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_topicvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_carryhomemsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_carryhomemsgvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
	}

	/**
	 * Html.fromHtml turns the collected HTML into styled text for the mail body. Request code 1 is
	 * the one that onActivityResult checks.
	 */
	public void emailSend(String text, String emailid) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/html");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailid });
		email.putExtra(Intent.EXTRA_SUBJECT, "Abstract");
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
		startActivityForResult(Intent.createChooser(email, "Send email..."), 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both a RESULT_OK and a RESULT_CANCELED result from the chooser send the same email_count
		// request. Only the toast text differs between them.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				Toast.makeText(mActivity, "send", Toast.LENGTH_LONG).show();
			}
			try {
				JSONObject jsonMain = new JSONObject();
				jsonMain.put("type", "email_count");
				jsonMain.put("nid", nid);
				jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
				if (_connChecker.isConnectingToInternet()) {
					// This call passes no progress bar, so no spinner is shown, and its reply
					// reaches the handler under emailno.
					new PostInitRequest().getJsonObject("https://www.app-backend.example/mobileapi_profile.php", jsonMain,
							mActivity, handler, emailno);
				} else {
					_dialog.showConnDialog(getString(R.string.internet_error),
							getString(R.string.internet_error_msg), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			// Shown whenever the chooser returns RESULT_CANCELED, before the count request is
			// sent.
			Toast.makeText(mActivity, "cancel", Toast.LENGTH_LONG).show();
			try {
				JSONObject jsonMain = new JSONObject();
				jsonMain.put("type", "email_count");
				jsonMain.put("nid", nid);
				jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
				if (_connChecker.isConnectingToInternet()) {
					new PostInitRequest().getJsonObject("https://www.app-backend.example/mobileapi_profile.php", jsonMain,
							mActivity, handler, emailno);
				} else {
					_dialog.showConnDialog(getString(R.string.internet_error),
							getString(R.string.internet_error_msg), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so that Google Analytics can track this
		// screen's visible period.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
