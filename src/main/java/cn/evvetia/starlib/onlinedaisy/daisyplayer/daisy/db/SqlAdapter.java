/*
 * Opens the player's SQLite database, whose schema comes from SqliteHelper, and hands the
 * connection to callers; getDb opens it on first use. Close dereferences both fields, so it needs
 * an earlier Open or getDb call.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SqlAdapter {

	private SQLiteDatabase db = null;
	private SqliteHelper dbHelper;
	private static final int DB_VERSION = 1;
	public static final String DB_NAME = "daisyplayer.db";
	private Context mContext;

	public SqlAdapter(Context ct) {
		mContext = ct;
	}

	public void Open() { 
		dbHelper = new SqliteHelper(mContext, DB_NAME, null, DB_VERSION);
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// Only reached when the writable open throws; the connection returned may then reject
			// writes.
			db = dbHelper.getReadableDatabase();
		}
	}

	public void Close() {
		db.close();
		dbHelper.close();
	}

	public SQLiteDatabase getDb() { 

		if (db == null) {
			Open();
		}
		return db;
	}
}
