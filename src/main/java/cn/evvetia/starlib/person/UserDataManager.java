/*
 * Wraps one SQLite file holding a single users table. The nested helper creates the table on first
 * open and, on a version change, drops and recreates it, losing every stored user. The manager
 * keeps one writable handle and runs parameterised queries to look up, insert and delete users.
 */
package cn.evvetia.starlib.person;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local table of users who signed in on this device. openDataBase must be called before the
 * other methods; the connection then stays open for the process, as UserExActivity keeps this
 * manager in a static field.
 */
public class UserDataManager {
	private static final String DB_NAME = "user_data.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "users";
	private static final String USER_NAME = "user_name";
	private static final String USER_PWD = "user_pwd";
	private static final String PERSON_ID = "person_id";

	private Context mContext;
	private DataBaseHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DataBaseHelper extends SQLiteOpenHelper {
		DataBaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is the row key; nothing makes the name unique, so one user can be stored more
			// than once.
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY," + USER_NAME + " TEXT,"
					+ USER_PWD + " TEXT," + PERSON_ID + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	public UserDataManager(Context context) {
		// The application context outlives any activity, so this long-lived manager holds no
		// screen; the fallback covers a context that returns null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void openDataBase() {
		// One helper is reused, so repeated calls get its cached database rather than new
		// connections.
		if (mHelper == null) {
			mHelper = new DataBaseHelper(mContext);
		}
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * 1 when a user with this name and password is stored, 0 when not.
	 */
	public int findUserByNameAndPwd(String userName, String userPwd) {
		// The ? placeholders bind the values, so quotes in a name or password need no escaping.
		Cursor cursor = mDb.query(TABLE_NAME, null, USER_NAME + "=? AND " + USER_PWD + "=?",
				new String[] { userName, userPwd }, null, null, null);
		try {
			return cursor.getCount() > 0 ? 1 : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The new row id, or -1 on failure.
	 */
	public long insertUserData(UserData userData) {
		ContentValues values = new ContentValues();
		values.put(USER_NAME, userData.getUserName());
		values.put(USER_PWD, userData.getUserPwd());
		values.put(PERSON_ID, userData.getPersonId());
		return mDb.insert(TABLE_NAME, null, values);
	}

	/**
	 * Deletes every row of this user; true when one was deleted.
	 */
	public boolean deleteUserDatabyname(String userName) {
		return mDb.delete(TABLE_NAME, USER_NAME + "=?", new String[] { userName }) > 0;
	}
}
