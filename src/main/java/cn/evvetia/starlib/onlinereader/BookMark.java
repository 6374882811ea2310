/*
 * Holds one bookmarked book in memory: four plain strings, set through the constructor or setters,
 * and a list of chapter marks that grows through addChapterMark and shrinks through the list
 * getChapterMarks hands out.
 */
package cn.evvetia.starlib.onlinereader;

import java.util.ArrayList;

/**
 * One book's entry in bookmark.xml: the book's name and address, its channel, and the chapter
 * marks made in it. BookMarkManager keeps these and writes each field back as its own element.
 */
class BookMark {
	private String bookName;
	private String bookUrl;
	private String channelName;
	private String channelUrl;
	/**
	 * Final and created with the object, so no setter can swap it and every instance, however
	 * built, has a list to add to.
	 */
	private final ArrayList<ChapterMark> chapterMarks = new ArrayList<ChapterMark>();

	/**
	 * Leaves all four strings null until the setters fill them.
	 */
	public BookMark() {
	}

	/**
	 * The parameter order matches the order in which initBookMarks reads the child elements.
	 */
	public BookMark(String bookName, String bookUrl, String channelName, String channelUrl) {
		this.bookName = bookName;
		this.bookUrl = bookUrl;
		this.channelName = channelName;
		this.channelUrl = channelUrl;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}

	/**
	 * The stored list itself, never null: callers remove marks from it in place.
	 */
	public ArrayList<ChapterMark> getChapterMarks() {
		return chapterMarks;
	}

	public void addChapterMark(ChapterMark chapterMark) {
		chapterMarks.add(chapterMark);
	}

}
