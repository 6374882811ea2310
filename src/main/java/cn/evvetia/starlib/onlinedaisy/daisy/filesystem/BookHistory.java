/*
 * Records one reading-history entry: a book's name, its numeric ID and its update time, set
 * through plain setters or copied from a BookInfo.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;

public class BookHistory {
	/**
	 * Key names for the three stored properties; they have the same values as the matching
	 * BookInfo constants.
	 */
	public static final String BOOKNAME = "bookName";
	public static final String BOOKID = "bookID";
	public static final String UPDATETIME = "updateTime";

	private String BookName;
	private int BookID;
	private String updateTime;

	public BookHistory() {

	}

	/**
	 * Copies only name and update time, so BookID stays 0. book must not be null.
	 */
	public BookHistory(BookInfo book) {
		super();
		this.BookName = book.getBookName();
		this.updateTime = book.getUpdateTime();
	}

	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getBookID() {
		return BookID;
	}

	public void setBookID(int bookId) {
		this.BookID = bookId;
	}

}
