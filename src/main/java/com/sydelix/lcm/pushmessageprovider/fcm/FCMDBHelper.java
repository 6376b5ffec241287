/*
 * Keeps a local SQLite log of push notifications in one table, one row per insert, holding the
 * notification id, message, extras and insert time in milliseconds. The table is created in onOpen
 * rather than onCreate, so it is recreated on open whenever it is missing, including after
 * onUpgrade drops it. insert writes a row, reads back the new row id and closes the database.
 */
package com.sydelix.lcm.pushmessageprovider.fcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FCMDBHelper extends SQLiteOpenHelper {

	public static final String TAG = FCMDBHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "LCM_DB.db";
	private static final int DATABASE_VERSION = 1;
	// create table sql attribute
	private static final String TABLE_NAME = "TB_NOTIFICATION";
	private static final String ID = "ID";
	private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private static final String MESSAGE = "MESSAGE";
	private static final String EXTRAS = "EXTRAS";
	private static final String TIME = "TIME";

	public FCMDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		PMPLog.d(TAG, "Create FCMDBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		PMPLog.d(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PMPLog.w(TAG, "DATABASE needs upgrade. oldVersion:" + oldVersion + ", newVersion:" + newVersion);
		PMPLog.d(TAG, "DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		PMPLog.d(TAG, "onOpen");
		// IF NOT EXISTS makes this a no-op on every open after the first, so existing rows
		// survive.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " integer PRIMARY KEY AUTOINCREMENT," + NOTIFICATION_ID + " integer," + MESSAGE + " text,"
				+ EXTRAS + " text," + TIME + " integer" + ");";
		PMPLog.d(TAG, sql);
		db.execSQL(sql);
	}

	/**
	 * @param notificationId
	 * @param message
	 * @param extras
	 * @return ID of inserted record
	 */
	public int insert(int notificationId, String message,
			String extras) {
		// Zero and negative ids are rejected before anything is written; there is no duplicate
		// check, so the same notification id can be stored many times.
		if (notificationId <= 0) {
			throw new IllegalArgumentException("notificationId invalid");
		}
		long curTime = System.currentTimeMillis();
		PMPLog.d(TAG, "insert record.");
		PMPLog.d(TAG, "NOTIFICATION_ID: " + notificationId);
		PMPLog.d(TAG, "MESSAGE: " + message);
		PMPLog.d(TAG, "EXTRAS: " + extras);
		PMPLog.d(TAG, "TIME: " + curTime);
		int id = -1;
		ContentValues values = new ContentValues();
		values.put(NOTIFICATION_ID, notificationId);
		values.put(MESSAGE, message);
		values.put(EXTRAS, extras);
		values.put(TIME, curTime);
		getWritableDatabase().insert(TABLE_NAME, "", values);
		// last_insert_rowid() gives the ID of the row just added, because ID is an INTEGER PRIMARY
		// KEY and so aliases the rowid; every returned row carries that same value, so reading the
		// first is enough.
		Cursor cur = getWritableDatabase().rawQuery("SELECT last_insert_rowid() FROM " + TABLE_NAME, null);
		cur.moveToFirst();
		id = cur.getInt(0);
		cur.close();
		getWritableDatabase().close();
		return id;
	}
}
