/*
 * Reads and writes the bookInf table, which records each book's name, author, publisher, publish
 * date, update time, category and folder path, through the database held by a SqlAdapter. Lookups
 * go by id, name, category or path. Multi-row queries return BookInfo arrays and single-row
 * queries return one BookInfo, with null for no match. updateWithCategory combines
 * queryWithCategory and updateOneData to move every book in one category to another.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Define.BrailleDefine;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db.SqlAdapter;

public class BookInfoDao {

	/**
	 * 数据库里每列名字
	 */
	private static final String bookID = "bookID";
	private static final String bookName = "bookName";
	private static final String author = "author";
	private static final String publishHouse = "publishHouse";
	private static final String publishDate = "publishDate";
	private static final String updateTime = "updateTime";
	private static final String bookCategory = "bookCategory";
	private static final String bookPath = "bookPath";

	private static final String[] columns = { bookID, bookName, author,
			publishHouse, publishDate, updateTime, bookCategory, bookPath };

	private SQLiteDatabase db;

	public BookInfoDao(SqlAdapter sqlAdapter) {
		this.db = sqlAdapter.getDb();
	}

	/**
	 * No duplicate check is made, unlike the history table. The return is the new row id, or -1 on
	 * failure. bookID is left out of the values.
	 */
	public long insert(BookInfo book) {
		ContentValues cv = new ContentValues();
		// 要一一对应
		cv.put(bookName, book.getBookName());
		cv.put(author, book.getAuthor());
		cv.put(publishHouse, book.getPublishHouse());
		cv.put(publishDate, book.getPublishDate());

		cv.put(updateTime, book.getUpdateTime());
		cv.put(bookCategory, book.getBookCategory());
		cv.put(bookPath, book.getBookPath());
		return db.insert("bookInf", null, cv);
	}

	/**
	 * delete book table all data
	 */
	public long deleteAllData() {
		// Runs as one transaction marked successful and returns the count of removed rows.
		db.beginTransaction();
		long num = db.delete("bookInf", null, null);

		db.setTransactionSuccessful();
		db.endTransaction();
		return num;
	}

	public long deleteOneDataInf(long bookID) {
		long num = 0;
		// The long id is concatenated into the where clause. The count of deleted rows is
		// returned.
		num = db.delete("bookInf", BookInfoDao.bookID + "=" + bookID,
				null);
		return num;
	}

	public long deleteOneDataInf(String bookName) {
		long num = 0;
		// Every row with exactly this name is removed.
		num = db.delete("bookInf", BookInfoDao.bookName + "= ?",
				new String[] { String.valueOf(bookName) });
		return num;
	}

	/**
	 * Matched by the book's id, every column except bookID is overwritten, so fields left null on
	 * the object are written as null.
	 */
	public int updateOneData(BookInfo book) {
		ContentValues cv = new ContentValues();
		cv.put(bookName, book.getBookName());
		cv.put(author, book.getAuthor());
		cv.put(publishHouse, book.getPublishHouse());
		cv.put(publishDate, book.getPublishDate());

		cv.put(updateTime, book.getUpdateTime());
		cv.put(bookCategory, book.getBookCategory());
		cv.put(bookPath, book.getBookPath());
		return db.update("bookInf", cv, BookInfoDao.bookID + "="
				+ book.getBookID(), null);
	}

	public int updateWithCategory(String oldBookCategroy, String newBookCategroy) {

		int result = 0;

		// null means no book has the old category, and the method returns 0.
		BookInfo[] books = queryWithCategory(oldBookCategroy);

		if (books == null) {
			return 0;
		}

		for (int i = 0; i < books.length; i++) {
			// 对每本书籍内容进行更改
			books[i].setBookCategory(newBookCategroy);
			// Example: moving books to category "Poems" sets each path to DAISYSAVEPATH +
			// "Poems/".
			books[i].setBookPath(BrailleDefine.DAISYSAVEPATH
					+ newBookCategroy + "/");

			// Each book is written by its own update call, with no enclosing transaction. The sum
			// counts rows changed across all of them.
			result += this.updateOneData(books[i]);
		}

		return result;
	}

	/**
	 * 将数据库cursor转为BookInfo对象,返回BookInfo数组; the cursor is closed.
	 */
	private BookInfo[] convertToBookInfos(Cursor cursor) {
		int recordNumber = cursor.getCount();
		// An empty result gives null, not an empty array.
		if (recordNumber == 0) {
			cursor.close();
			return null;
		}
		boolean isHave = cursor.moveToFirst();
		if (isHave == false) {
			cursor.close();
			return null;
		}
		BookInfo[] book = new BookInfo[recordNumber];
		for (int i = 0; i < recordNumber; i++) {
			book[i] = new BookInfo();
			int columnIndex = cursor.getColumnIndex(BookInfoDao.bookID);
			book[i].setBookID(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.bookName);
			book[i].setBookName(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.author);
			book[i].setAuthor(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.publishHouse);
			book[i].setPublishHouse(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.publishDate);
			book[i].setPublishDate(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.updateTime);
			book[i].setUpdateTime(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.bookCategory);
			book[i].setBookCategory(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(BookInfoDao.bookPath);
			book[i].setBookPath(cursor.getString(columnIndex));
			cursor.moveToNext();
		}
		cursor.close();
		return book;
	}

	/**
	 * 将数据库cursor转为BookInfo对象; the cursor is closed.
	 */
	private BookInfo convertToBookInfo(Cursor cursor) {
		int recordNumber = cursor.getCount();
		// Zero rows, or several rows sharing a name, give null.
		if (recordNumber != 1) {
			cursor.close();
			return null;
		}
		boolean isHave = cursor.moveToFirst();
		if (isHave == false) {
			cursor.close();
			return null;
		}
		BookInfo book = new BookInfo();

		int columnIndex = cursor.getColumnIndex(BookInfoDao.bookID);
		book.setBookID(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.bookName);
		book.setBookName(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.author);
		book.setAuthor(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.publishHouse);
		book.setPublishHouse(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.publishDate);
		book.setPublishDate(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.updateTime);
		book.setUpdateTime(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.bookCategory);
		book.setBookCategory(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex(BookInfoDao.bookPath);
		book.setBookPath(cursor.getString(columnIndex));
		cursor.close();
		return book;
	}

	public BookInfo queryOneInf(int bookID) {
		Cursor cursor = db.query("bookInf", BookInfoDao.columns,
				BookInfoDao.bookID + "=" + bookID, null, null, null, null);
		return convertToBookInfo(cursor);
	}

	public boolean isTheBookExits(String bookName) {
		Cursor cursor = db.query("bookInf", null,
				BookInfoDao.bookName + "= ?",
				new String[] { String.valueOf(bookName) }, null, null, null);
		// The count is read before closing, because a closed cursor cannot be read.
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}

	public BookInfo queryOneInf(String bookName) {
		// A null projection selects every column, and the converter still finds the eight it needs
		// by name.
		Cursor cursor = db.query("bookInf", null,
				BookInfoDao.bookName + "= ?",
				new String[] { String.valueOf(bookName) }, null, null, null);
		return convertToBookInfo(cursor);
	}

	public BookInfo[] queryAllData() {
		Cursor cursor = db.query("bookInf", BookInfoDao.columns, null,
				null, null, null, null);
		return convertToBookInfos(cursor);
	}

	/**
	 * 游标获取，该游标可用于CursorAdapter
	 */
	public Cursor queryAllDataCursor() {
		// The caller owns this cursor and must close it.
		Cursor cursor = db.query("bookInf", BookInfoDao.columns, null,
				null, null, null, null);
		return cursor;
	}

	public BookInfo[] queryWithCategory(String bookCategory) {
		Cursor cursor = db.query("bookInf", BookInfoDao.columns,
				BookInfoDao.bookCategory + "= ?",
				new String[] { String.valueOf(bookCategory) }, null, null, null);
		return convertToBookInfos(cursor);
	}

	public BookInfo[] queryWithPath(String bookpath) {
		// Matching is exact string equality, so the argument must carry the same trailing slash as
		// the stored value, for example the DAISYSAVEPATH + category + "/" form written by
		// updateWithCategory.
		Cursor cursor = db.query("bookInf", BookInfoDao.columns,
				BookInfoDao.bookPath + "= ?",
				new String[] { String.valueOf(bookpath) }, null, null, null);
		return convertToBookInfos(cursor);
	}

	public BookInfo[] queryReadHistory() {
		Cursor cursor = db.query("bookInf", BookInfoDao.columns,
				BookInfoDao.updateTime + "!= 'NULL'", null, null, null,
				BookInfoDao.updateTime + " desc");
		return convertToBookInfos(cursor);
	}

	public long deleteWithCategory(String bookCategory) {
		// Only database rows are removed; folders on storage are left untouched. Returns the
		// number of rows deleted.
		return db.delete("bookInf", BookInfoDao.bookCategory + "= ?",
				new String[] { String.valueOf(bookCategory) });
	}

}
