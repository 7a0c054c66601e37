/*
 * Builds one list row per JSON object in the array, with a title and a citation line made from
 * journal, issue and page. Each row's "nid" is compared with the database read list, and a
 * matching row gets a grey marker.
 */
package com.obnevo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obnevo.durashape.R;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CategoryListAdapter extends BaseAdapter {
	/**
	 * Opened once per adapter and queried again on every getView call.
	 */
	MyDBHandler db;
	JSONArray jsonarray;
	Activity activity;

	public CategoryListAdapter(Activity activity, JSONArray jsonarray) {
		super();
		this.activity = activity;
		this.jsonarray = jsonarray;
		db = new MyDBHandler(activity);
	}

	@Override
	public int getCount() {
		// One row per array element, so an empty array shows no rows.
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position, and convertView is not reused.
		View rowView = activity.getLayoutInflater().inflate(R.layout.row_list, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_title);
		TextView textview = (TextView) rowView.findViewById(R.id.txtview);
		LinearLayout img_point = (LinearLayout) rowView.findViewById(R.id.img_point);
		// If the object or any of nid, title, journal, issue or page is missing, the JSONException
		// handler empties the row and still returns it. This relies on the row_list root being a
		// LinearLayout.
		try {
			JSONObject jsonobject = jsonarray.getJSONObject(position);

			// The whole read list is loaded for each row, so the work grows with rows times read
			// entries.
			List<ReadListBean> readList = db.getAllReadList();
			for (ReadListBean readbean : readList) {
				// A match only greys img_point, because the text is set again below whether or not
				// any entry matches.
				if (jsonobject.getString("nid").equals(readbean.getNid())) {
					txtTitle.setText(jsonobject.getString("title"));
					img_point.setBackgroundColor(Color.parseColor("#808080"));
					textview.setText(jsonobject.getString("journal") + jsonobject.getString("issue") + ";"
							+ jsonobject.getString("page"));
				}
			}
			// Example: journal "J", issue "12(3)" and page "45" give "J12(3);45", with nothing
			// between journal and issue.
			txtTitle.setText(jsonobject.getString("title"));
			textview.setText(jsonobject.getString("journal") + jsonobject.getString("issue") + ";"
					+ jsonobject.getString("page"));
		} catch (JSONException e) {
			((LinearLayout) rowView).removeAllViews();
		}
		return rowView;
	}
}
