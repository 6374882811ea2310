/*
 * Holds the metadata of one DAISY book as plain mutable properties: name, author, publish date and
 * house, numeric ID, category, storage path and last update time. Each of the eight properties has
 * a string constant whose value is its lowercase key. Nothing is validated or derived. Every
 * getter returns exactly what was last set, or null (0 for the ID) if it was never set.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.bean;

public class BookInfo {
	
	public static final String BOOKNAME = "bookName";
	public static final String BOOKCATEGORY = "bookCategory";
	public static final String BOOKPATH = "bookPath";
	public static final String PUBLISHDATE = "publishDate";
	public static final String PUBLISHHOUSE = "publishHouse";
	public static final String BOOKID = "bookID";
	public static final String UPDATETIME = "updateTime";
	public static final String AUTHOR = "author";
	

	private String BookName;
	private String Author;
	private String PublishDate;
	private String PublishHouse;
	/**
	 * Plain int, so an unset ID reads as 0 rather than null.
	 */
	private int BookID;
	private String bookCategory;
	private String bookPath;
	private String updateTime;
	
	
	

	/**
	 * Sets only name, path and category. Author, publish date, publish house and update time stay
	 * null and BookID stays 0 until their setters run.
	 */
	public BookInfo(String bookName, String bookPath, String bookCategory){
		this.BookName = bookName;
		this.bookPath = bookPath;
		this.bookCategory = bookCategory;
	}
	
	/**
	 * Leaves every field at its default, to be filled in through the setters.
	 */
	public BookInfo() {
		
	}

	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getPublishDate() {
		return PublishDate;
	}

	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}

	public String getPublishHouse() {
		return PublishHouse;
	}

	public void setPublishHouse(String publishHouse) {
		PublishHouse = publishHouse;
	}

	public int getBookID() {
		return BookID;
	}

	public void setBookID(int bookID) {
		BookID = bookID;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getBookCategory() {
		return bookCategory;
	}

	public void setBookCategory(String bookCategory) {
		this.bookCategory = bookCategory;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	
}
