/*
 * Shows the abstracts of one category. onCreate takes the menu name, category and subcategory from
 * the starting intent and, when a network is active, posts a "list" request through
 * PostInitRequest. The handler fills the list when the answer arrives on the main thread. The
 * answer is kept in jsonarray, which both the adapter and the row click listener read, so a
 * clicked position indexes the same JSON object that drew the row. Without a network only the
 * connection dialog is shown and the list stays empty.
 */
package co.obnevo.durashape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevo.utils.CategoryListAdapter;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the abstracts of the category chosen in the drawer
 */
public class CategoryListingActivity extends CustomActionBarActivity {

	/**
	 * Message code sent with the request and checked by the handler, so only the answer to this
	 * request fills the list.
	 */
	int list = 1;
	JSONArray jsonarray;
	ListView listview;
	ProgressBar pbar;
	TextView txt_title;
	private Activity activity;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == list) {
				pbar.setVisibility(View.GONE);
				// PostInitRequest always sends a JSONArray, which is empty when the request
				// failed, so the cast holds and an error leaves an empty list.
				jsonarray = (JSONArray) msg.obj;
				listview.setAdapter(new CategoryListAdapter(activity, jsonarray));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorylisting);
		activity = this;
		listview = (ListView) findViewById(R.id.listview);
		pbar = (ProgressBar) findViewById(R.id.progressBarlist);
		txt_title = (TextView) findViewById(R.id.txt_title);
		Intent intent = getIntent();
		txt_title.setText(intent.getStringExtra("menuname"));
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "list");
			jsonMain.put("category", intent.getStringExtra("category"));
			jsonMain.put("subcategory", intent.getStringExtra("subcategory"));
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			if (new CheckInternetConnection(activity).isConnectingToInternet()) {
				// The progress bar is passed so the request shows it while it runs; the handler
				// hides it again when the answer comes in.
				new PostInitRequest().getJsonObject(
						"https://api.example/mobileapi.php", jsonMain, activity,
						handler, list, pbar);
			} else {
				new Dialog(activity).showConnDialog(
						getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent_detail = new Intent(activity,
							DetailsScreenActivity.class);
					// The position indexes jsonarray directly, so the rows must stay in the order
					// the answer gave them.
					intent_detail.putExtra("nid", jsonarray.getJSONObject(position)
							.getString("nid"));
					startActivity(intent_detail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
