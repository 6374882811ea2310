/*
 * Defines the player database schema: a book information table and a reading history table, each
 * keyed by its own autoincrement bookID. SQLiteOpenHelper calls onCreate when the database file is
 * first made and onUpgrade when the version passed in is higher than the stored one.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
	public static final String TABLE_INF = "bookInf";
	public static final String TABLE_HISTORY = "read_history";
	private static final String TB_CREATE_INF = "create table " + TABLE_INF
			+ " (bookID integer primary key autoincrement, " + "bookName varchar, author varchar,"
			+ "publishHouse varchar," + "updateTime datetime," + "bookCategory varchar,bookPath varchar,"
			+ "publishDate varchar);";
	private static final String TB_CREATE_HISTORY = "create table " + TABLE_HISTORY
			+ " (bookID integer primary key autoincrement, " + "bookName varchar, updateTime datetime);";

	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(TB_CREATE_INF);
		db.execSQL(TB_CREATE_HISTORY);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version bump discards every stored book and history row before the tables are
		// recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INF);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		onCreate(db);

	}

}
