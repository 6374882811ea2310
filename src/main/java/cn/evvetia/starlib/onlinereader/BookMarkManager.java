/*
 * Keeps every book's bookmarks in a static in-memory list mirrored by a dom4j tree in the
 * app-private file bookmark.xml. initBookMarks must run first: it loads or creates the file,
 * rebuilds the list and sets the root element that saveBookMarks needs. The add, remove and lookup
 * methods change memory only; nothing reaches disk until saveBookMarks rebuilds the tree from the
 * list and writeMark overwrites the file.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class BookMarkManager {
	private final static String LOG_TAG = "MYVIEW";
	private static ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
	private static final OutputFormat OUT_PUT_FORMAT = OutputFormat.createPrettyPrint();
	private final static String BOOK_MARK_NAME = "bookmark.xml";

	static {
		// Trimming is off so spaces inside saved names and titles survive a round trip.
		OUT_PUT_FORMAT.setEncoding("utf-8");
		OUT_PUT_FORMAT.setTrimText(false);
	}

	private static Document document;
	private static Element root;

	public static void initBookMarks(Context context) {
		// Read file from context
		boolean isFileExist = false;
		// fileList names the app's private files, so this checks for an earlier save.
		String[] fileNames = context.fileList();
		for (String s : fileNames) {
			if (s.equals(BOOK_MARK_NAME)) {
				isFileExist = true;
				break;
			}
		}
		if (!isFileExist) {
			document = DocumentHelper.createDocument();
			root = document.addElement("bookMarks");
			// Writes the empty bookMarks root at once so the next start parses the file instead of
			// creating it again.
			writeMark(context);
		} else {
			try {
				document = new SAXReader().read(context.openFileInput(BOOK_MARK_NAME));
				root = document.getRootElement();
			} catch (DocumentException | FileNotFoundException e) {
				e.printStackTrace();
				// An unreadable file starts an empty list, as on a first run, so saving works.
				document = DocumentHelper.createDocument();
				root = document.addElement("bookMarks");
			}
		}
		// Cleared before the rebuild so index i in the loop below matches the BookMark just added
		// for element i; a second call also starts fresh rather than doubling entries.
		bookMarks.clear();
		if (root == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<Element> books = root.elements("bookMark");
		if (books == null || books.size() == 0) {
			return;
		}
		for (int i = 0; i < books.size(); i++) {
			Element bookElement = books.get(i);
			// elementText gives null for a missing child, so partial entries load with null
			// fields.
			BookMark bookMark = new BookMark(bookElement.elementText("bookName"), bookElement.elementText("bookUrl"),
					bookElement.elementText("channelName"), bookElement.elementText("channelUrl"));
			bookMarks.add(bookMark);
			@SuppressWarnings("unchecked")
			List<Element> markElements = bookElement.elements("chapterMark");
			if (markElements != null) {
				for (int j = 0; j < markElements.size(); j++) {
					Element markElement = markElements.get(j);
					ChapterMark mark = new ChapterMark(markElement.elementText("markName"), markElement.elementText("chapterTitle"),
							markElement.elementText("chapterIndex"), markElement.elementText("addedTime"), markElement.elementText("begin"),
							markElement.elementText("percent"));
					bookMarks.get(i).addChapterMark(mark);
				}
			}
		}
	}

	public static void saveBookMarks(Context context) {
		// Drop the previously stored entries so every save writes each bookmark once
		root.clearContent();
		for (int i = 0; i < bookMarks.size(); i++) {
			Element elBookMark = root.addElement("bookMark");
			BookMark bookMark = bookMarks.get(i);
			Element elBookName = elBookMark.addElement("bookName");
			Element elBookUrl = elBookMark.addElement("bookUrl");
			Element elChannelName = elBookMark.addElement("channelName");
			Element elChannelUrl = elBookMark.addElement("channelUrl");
			elBookName.setText(bookMark.getBookName());
			elBookUrl.setText(bookMark.getBookUrl());
			elChannelName.setText(bookMark.getChannelName());
			elChannelUrl.setText(bookMark.getChannelUrl());
			for (int j = 0; j < bookMark.getChapterMarks().size(); j++) {
				Element elChapterMark = elBookMark.addElement("chapterMark");
				ChapterMark chapterMark = bookMark.getChapterMarks().get(j);
				Element elChapterMarkName = elChapterMark.addElement("markName");
				Element elChapterTitle = elChapterMark.addElement("chapterTitle");
				Element elChapterIndex = elChapterMark.addElement("chapterIndex");
				Element elAddTime = elChapterMark.addElement("addedTime");
				Element elStart = elChapterMark.addElement("begin");
				Element elPercent = elChapterMark.addElement("percent");
				elChapterMarkName.setText(chapterMark.getMarkName());
				elChapterTitle.setText(chapterMark.getChapterTitle());
				elChapterIndex.setText(chapterMark.getChapterIndex());
				elAddTime.setText(chapterMark.getAddedTime());
				elStart.setText(chapterMark.getBegin());
				elPercent.setText(chapterMark.getPercent());
			}

		}
		writeMark(context);
	}

	public static void writeMark(Context context) {
		try {
			// MODE_PRIVATE replaces any existing file, so each write stores the whole document; an
			// IOException is only printed, leaving memory ahead of disk.
			XMLWriter writer = new XMLWriter(context.openFileOutput(BOOK_MARK_NAME, Context.MODE_PRIVATE),
					OUT_PUT_FORMAT);
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	public static boolean isBookMarkExist(String bookName) {
		for (int i = 0; i < bookMarks.size(); i++) {
			if (bookMarks.get(i).getBookName().equals(bookName)) {
				return true;
			}
		}
		return false;
	}

	public static void addBookMark(BookMark bookMark) {
		for (int i = 0; i < bookMarks.size(); i++) {
			if (bookMarks.get(i).getBookName().equals(bookMark.getBookName())) {
				// A book with the same name gets only the first chapter mark of the argument,
				// which must then hold at least one; otherwise the whole BookMark, with all its
				// marks, is appended.
				bookMarks.get(i).addChapterMark(bookMark.getChapterMarks().get(0));
				return;
			}
		}
		bookMarks.add(bookMark);
	}

	public static ArrayList<ChapterMark> getBookMarks(String bookName) {
		for (int i = 0; i < bookMarks.size(); i++) {
			if (bookMarks.get(i).getBookName().equals(bookName)) {
				// Returns the live list, so edits through it are written by the next
				// saveBookMarks; null when no book matches.
				return bookMarks.get(i).getChapterMarks();
			}
		}
		return null;
	}

	public static void removeBookMarks(String bookName) {
		for (int i = 0; i < bookMarks.size(); i++) {
			if (bookMarks.get(i).getBookName().equals(bookName)) {
				// Removes from memory only; saveBookMarks must follow to drop it from the file.
				bookMarks.remove(i);
			}
		}
	}
}
