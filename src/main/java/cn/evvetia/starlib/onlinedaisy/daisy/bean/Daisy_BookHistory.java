package cn.evvetia.starlib.onlinedaisy.daisy.bean;

/**
 * 存放BookName、BookID和UpdateTime
 * 
 *
 */

public class Daisy_BookHistory {
	/**
	 * Same key strings that BookInfo uses for these three fields.
	 */
	public static final String BOOKNAME = "bookName";
	public static final String BOOKID = "bookID";
	public static final String UPDATETIME = "updateTime";

	private String BookName;
	private int BookID;
	private String updateTime;

	public Daisy_BookHistory() {

	}

	/**
	 * Copies only name and update time. BookID is not taken from book and stays 0 until setBookID is
	 * called. book must not be null.
	 */
	public Daisy_BookHistory(BookInfo book) {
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
