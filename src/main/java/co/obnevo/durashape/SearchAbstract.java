/*
 * Runs a keyword search over the abstracts. Each press of the search button posts a "search"
 * request with the trimmed text, and the handler replaces the list with the answer when it arrives
 * on the main thread. The answer is kept in jsonarray, so a row click reads the nid at the
 * position the adapter drew and opens DetailsScreenActivity with it. Each answer gets a new
 * adapter, so earlier results are dropped rather than merged. Without a network the connection
 * dialog is shown and no request is sent.
 */
package co.obnevo.durashape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.CustomListAdapter;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the abstracts for a keyword
 */
public class SearchAbstract extends CustomActionBarActivity {

	/**
	 * Message code matched by the handler; it is the same code passed with every search request.
	 */
	int search = 1;
	JSONArray jsonarray;
	ListView listview;
	ProgressBar pbar;
	EditText edit_search;
	Button btn_search;
	private Activity activity;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == search) {
				pbar.setVisibility(View.GONE);
				// This is always a JSONArray, empty when the request failed, so a failed search
				// clears the list.
				jsonarray = (JSONArray) msg.obj;
				listview.setAdapter(new CustomListAdapter(activity, jsonarray));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchabstract);
		activity = this;
		listview = (ListView) findViewById(R.id.listview);
		pbar = (ProgressBar) findViewById(R.id.progressBarlist);
		edit_search = (EditText) findViewById(R.id.edit_search);
		btn_search = (Button) findViewById(R.id.btn_search);

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject jsonMain = new JSONObject();
					jsonMain.put("type", "search");
					// Trimmed, so "  band " is sent as "band".
					jsonMain.put("keyword", edit_search.getText().toString().trim());
					jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
					if (new CheckInternetConnection(activity).isConnectingToInternet()) {
						new PostInitRequest().getJsonObject(
								"https://api.example/mobileapi.php", jsonMain,
								activity, handler, search, pbar);
					} else {
						new Dialog(activity).showConnDialog(
								getString(R.string.internet_error),
								getString(R.string.internet_error_msg), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent_detail = new Intent(activity,
							DetailsScreenActivity.class);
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
