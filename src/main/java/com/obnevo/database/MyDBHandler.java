/*
 * Keeps two lists of abstracts on the device, read and liked, each a table of device id and nid.
 * Both lists go through add, which stores a nid only once per table, and through getAll, which
 * returns every row in query order. addReadList also records, in the static readAdded and readnid,
 * whether the last read was new, so a first read can be told from a repeat.
 */
package com.obnevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the abstracts read and liked on this device
 */
public class MyDBHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "abstracts.db";
	private static final String TABLE_READ = "readlist";
	private static final String TABLE_LIKED = "likedlist";

	/** true when the last addReadList stored a new read, whose nid is readnid */
	public static boolean readAdded = false;
	public static String readnid;

	public MyDBHandler(Context context) {
		// Version 1 with an empty onUpgrade, so the schema is only ever created in onCreate and
		// never altered.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_READ + " (imei TEXT, nid TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_LIKED + " (imei TEXT, nid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addReadList(ReadListBean bean) {
		// Set on every call: a repeat read sets it to false and leaves readnid at the last new
		// read.
		readAdded = add(TABLE_READ, bean);
		if (readAdded) {
			readnid = bean.getNid();
		}
	}

	public List<ReadListBean> getAllReadList() {
		return getAll(TABLE_READ);
	}

	public void addLikedList(ReadListBean bean) {
		add(TABLE_LIKED, bean);
	}

	public List<ReadListBean> getAllLikedList() {
		return getAll(TABLE_LIKED);
	}

	public void deleteLikedList(ReadListBean bean) {
		// Deletes by nid alone, so the row goes whatever device id it was stored with.
		getWritableDatabase().delete(TABLE_LIKED, "nid = ?",
				new String[] { bean.getNid() });
	}

	public void closeDB() {
		close();
	}

	/** stores the bean once; true when it was new */
	private boolean add(String table, ReadListBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		// The lookup uses the nid alone, so a nid already stored under another device id still
		// counts as present.
		Cursor cursor = db.query(table, null, "nid = ?",
				new String[] { bean.getNid() }, null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("imei", bean.getImei());
		values.put("nid", bean.getNid());
		db.insert(table, null, values);
		return true;
	}

	private List<ReadListBean> getAll(String table) {
		List<ReadListBean> list = new ArrayList<ReadListBean>();
		Cursor cursor = getReadableDatabase().query(table,
				new String[] { "imei", "nid" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ReadListBean bean = new ReadListBean();
			bean.setImei(cursor.getString(0));
			bean.setNid(cursor.getString(1));
			list.add(bean);
		}
		cursor.close();
		return list;
	}
}
