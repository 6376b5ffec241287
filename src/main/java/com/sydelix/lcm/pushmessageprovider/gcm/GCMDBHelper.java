/*
 * Stores a record of each push notification shown while the app is in the background, in one
 * SQLite table keyed by an autoincrement row id. onCreate creates nothing; the table is ensured in
 * onOpen on every open, and onUpgrade drops it so that the onOpen that follows rebuilds it empty.
 * insert checks the id, writes a row stamped with the current time, reads back the new row id and
 * then closes the database.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GCMDBHelper extends SQLiteOpenHelper {
    public static final String TAG = GCMDBHelper.class.getSimpleName();

    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LCM_DB.db";
    private static final String TABLE_NAME = "TB_NOTIFICATION";
    private static final String ID = "ID";
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String MESSAGE = "MESSAGE";
    private static final String EXTRAS = "EXTRAS";
    private static final String TIME = "TIME";

    public GCMDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        PMPLog.d(TAG, "Create GCMDBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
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
        // SQLiteOpenHelper calls onOpen after onCreate or onUpgrade, so the table exists before
        // insert writes to it.
        PMPLog.d(TAG, "onOpen");
        // Create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + NOTIFICATION_ID + " integer,"
                + MESSAGE + " text,"
                + EXTRAS + " text,"
                + TIME + " integer);";
        PMPLog.d(TAG, sql);
        db.execSQL(sql);
    }

    /**
     * Insert GCM notification data into db.
     * @param notificationId notificationId(required, must be positive)
     * @param message message
     * @param extras extras
     * @return PrimaryKey
     */
    public int insert(int notificationId, String message, String extras) {

        // Zero and negative ids are rejected, so callers must supply ids from 1 upward.
        if (notificationId <= 0) {
            throw new IllegalArgumentException("notificationId invalid");
        }

        long curTime = System.currentTimeMillis();

        PMPLog.d(TAG, "insert record.");
        PMPLog.d(TAG, NOTIFICATION_ID + ": " + notificationId);
        PMPLog.d(TAG, MESSAGE + ": " + message);
        PMPLog.d(TAG, EXTRAS + ": " + extras);
        PMPLog.d(TAG, TIME + ": " + curTime);

        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_ID, notificationId);
        values.put(MESSAGE, message);
        values.put(EXTRAS, extras);
        values.put(TIME, curTime);

        getWritableDatabase().insert(TABLE_NAME, "", values);
        // last_insert_rowid() is per connection; getWritableDatabase returns the same cached
        // database here, so this reads the row just inserted. With FROM the query yields one
        // identical row per table row, and moveToFirst takes the first.
        Cursor cur = getWritableDatabase().rawQuery("SELECT last_insert_rowid() FROM " + TABLE_NAME, null);
        cur.moveToFirst();
        // SQLite row ids are 64-bit, and getInt narrows the value to int.
        int id = cur.getInt(0);
        cur.close();
        // The next call to getWritableDatabase reopens the database, which runs onOpen again.
        getWritableDatabase().close();

        return id;
    }
}
