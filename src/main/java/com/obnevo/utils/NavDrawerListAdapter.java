/*
 * Draws one drawer row for each element of the JSON array, showing that element's "menuname".
 */
package com.obnevo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.obnevo.durashape.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rows of the drawer: one per menu item
 */
@SuppressLint("ViewHolder")
public class NavDrawerListAdapter extends BaseAdapter {
	JSONArray jsonarray;
	Activity activity;

	public NavDrawerListAdapter(Activity activity, JSONArray jsonarray) {
		super();
		this.activity = activity;
		this.jsonarray = jsonarray;
	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId give nothing usable, so a click has to look the row up by its
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused.
		View rowView = activity.getLayoutInflater().inflate(
				R.layout.drawer_list_item, null, true);
		TextView txtMenu = (TextView) rowView.findViewById(R.id.txt_menu);
		// An element without "menuname" leaves the row's text as it was inflated.
		try {
			txtMenu.setText(jsonarray.getJSONObject(position).getString(
					"menuname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
