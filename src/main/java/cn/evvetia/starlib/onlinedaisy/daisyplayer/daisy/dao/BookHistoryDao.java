/*
 * Reads and writes the read_history table through the database held by a SqlAdapter. insert,
 * delete, update and the existence check identify rows by bookName, while queryOneInf(int) goes by
 * bookID. Query results become Daisy_BookHistory objects, with null standing for no match.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evvetia.starlib.onlinedaisy.daisy.bean.Daisy_BookHistory;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db.SqlAdapter;

public class BookHistoryDao {

	/**
	 * 数据库里每列名字
	 */
	private static final String bookID = "bookID";
	private static final String bookName = "bookName";
	private static final String updateTime = "updateTime";

	private static final String[] columns = { bookID, bookName, updateTime };

	private SQLiteDatabase db;

	public BookHistoryDao(SqlAdapter sqlAdapter) {
		this.db = sqlAdapter.getDb();
	}

	/**
	 * Returns 0 without writing when a row with the same name exists. Otherwise it returns the row
	 * id from SQLiteDatabase.insert, which is -1 on failure. bookID is not supplied here.
	 */
	public long insert(Daisy_BookHistory book) {
		// 插入之前查询是否存在名称相同的
		if (this.isTheBookExits(book.getBookName())) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		// 要一一对应
		cv.put(bookName, book.getBookName());

		cv.put(updateTime, book.getUpdateTime());
		return db.insert("read_history", null, cv);
	}

	/**
	 * delete history table all data
	 */
	public long deleteAllData() {
		// The delete runs inside a transaction marked successful, and the number of removed rows
		// is returned.
		db.beginTransaction();
		long num = db.delete("read_history", null, null);

		db.setTransactionSuccessful();
		db.endTransaction();
		return num;
	}

	public long deleteOneDataInf(String bookName) {
		long num = 0;
		num = db.delete("read_history", BookHistoryDao.bookName + "= ?",
				new String[] { String.valueOf(bookName) });
		return num;
	}

	/**
	 * Only updateTime changes, on every row whose name matches the book's name. The return value
	 * is the number of rows changed.
	 */
	public int updateOneData(Daisy_BookHistory book) {
		ContentValues cv = new ContentValues();
		cv.put(updateTime, book.getUpdateTime());
		return db.update("read_history", cv, BookHistoryDao.bookName
				+ "= ?", new String[] { String.valueOf(book.getBookName()) });
	}

	/**
	 * Only the name changes; a book with no history row updates nothing.
	 */
	public int updateOneData(String oldBookName, String newBookName) {
		ContentValues cv = new ContentValues();
		cv.put(bookName, newBookName);
		int result = db.update("read_history", cv, BookHistoryDao.bookName
				+ "= ?", new String[] { String.valueOf(oldBookName) });
		return result;
	}

	/**
	 * 将数据库cursor转为Daisy_BookHistory对象,返回Daisy_BookHistory数组
	 */
	private Daisy_BookHistory[] convertToBookHistorys(Cursor cursor) {
		// An empty result gives null rather than an empty array, so callers must check for null.
		int recordNumber = cursor.getCount();
		if (recordNumber == 0) {
			return null;
		}
		boolean isHave = cursor.moveToFirst();
		if (isHave == false) {
			return null;
		}
		Daisy_BookHistory[] book = new Daisy_BookHistory[recordNumber];
		// Columns are located by name, so the cursor can come from any query whose projection
		// includes these three columns.
		for (int i = 0; i < recordNumber; i++) {
			book[i] = new Daisy_BookHistory();
			int columnIndex = cursor.getColumnIndex(BookHistoryDao.bookID);
			book[i].setBookID(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(BookHistoryDao.bookName);
			book[i].setBookName(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookHistoryDao.updateTime);
			book[i].setUpdateTime(cursor.getString(columnIndex));

			cursor.moveToNext();
		}
		return book;
	}

	/**
	 * 将数据库cursor转为Daisy_BookHistory对象
	 */
	private Daisy_BookHistory convertToBookHistory(Cursor cursor) {
		int recordNumber = cursor.getCount();
		// Anything other than exactly one row, including several rows with the same name, gives
		// null.
		if (recordNumber != 1) {
			return null;
		}
		boolean isHave = cursor.moveToFirst();
		if (isHave == false) {
			return null;
		}
		Daisy_BookHistory book = new Daisy_BookHistory();

		int columnIndex = cursor.getColumnIndex(BookHistoryDao.bookID);
		book.setBookID(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndex(BookHistoryDao.bookName);
		book.setBookName(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookHistoryDao.updateTime);
		book.setUpdateTime(cursor.getString(columnIndex));
		return book;
	}

	public Daisy_BookHistory queryOneInf(int ID) {
		Cursor cursor = db.query("read_history", BookHistoryDao.columns,
				BookHistoryDao.bookID + "=" + ID, null, null, null, null);
		return convertToBookHistory(cursor);
	}

	public boolean isTheBookExits(String name) {
		// A null projection returns every column; only the row count matters here.
		Cursor cursor = db.query("read_history", null,
				BookHistoryDao.bookName + "= ?",
				new String[] { String.valueOf(name) }, null, null, null);
		if (cursor.getCount() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public Daisy_BookHistory queryOneInf(String name) {
		Cursor cursor = db.query("read_history", null, BookHistoryDao.bookName + "= ?",
				new String[] { String.valueOf(name) }, null, null, null);
		return convertToBookHistory(cursor);
	}

	public Daisy_BookHistory[] queryAllData() {
		Cursor cursor = db.query("read_history", BookHistoryDao.columns,
				null, null, null, null, null);
		return convertToBookHistorys(cursor);
	}

	/**
	 * 游标获取，该游标可用于CursorAdapter
	 */
	public Cursor queryAllDataCursor() {
		// The caller owns the returned cursor and must close it.
		Cursor cursor = db.query("read_history", BookHistoryDao.columns,
				null, null, null, null, null);
		return cursor;
	}

	public Daisy_BookHistory[] queryReadHistory() {
		Cursor cursor = db.query("read_history", BookHistoryDao.columns,
				BookHistoryDao.updateTime + "!= 'NULL'", null, null, null,
				BookHistoryDao.updateTime + " desc");
		return convertToBookHistorys(cursor);
	}

}
