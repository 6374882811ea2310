/*
 * Wraps the local book database and the book files under the storage root. Most operations lock on
 * the given Context, open a fresh SqlAdapter, run one or more DAO calls and close it before
 * returning, so callers that pass the same Context object never interleave database work. Delete,
 * move and rename pair a DAO change with a DaisyBooksOnSdcard call on the path made by appending
 * the book name to its stored path, which is why stored paths end with "/". initialBook rebuilds
 * the book table by scanning storage two levels deep.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.Model;

import android.content.Context;

import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.Daisy_BookHistory;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Define.BrailleDefine;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools.DaisyBooksOnSdcard;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.dao.BookHistoryDao;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.dao.BookInfoDao;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db.SqlAdapter;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class BookInfoOP {

	public static BookInfo[] getBooksWithCategory(String bookCategory,
			Context ctx) {
		// Locking on ctx serialises database work with the other methods here for callers that
		// share the same Context instance.
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			BookInfo[] books = infoDao.queryWithCategory(bookCategory);
			adp.Close();
			return books;
		}
	}

	public static BookInfo getOneBook(String bookName, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			BookInfo book = infoDao.queryOneInf(bookName);
			adp.Close();
			return book;
		}
	}

	/* 查找一级目录下子目录数据及信息 */
	public static String[] searchCategories() {
		// Reads storage only; unlike the other lookups it touches no database and takes no lock.
		return DaisyBooksOnSdcard.searchCategories();
	}

	/* 查找一级目录下的Book数据 */
	public static BookInfo[] searchBookInfos(String path, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			BookInfo[] books = infoDao.queryWithPath(path);
			adp.Close();
			return books;
		}
	}

	public static boolean isBookExists(String bookName, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			boolean exists = infoDao.isTheBookExits(bookName);
			adp.Close();
			return exists;
		}
	}

	public static void insertOneBook(BookInfo book, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			// Each newly inserted book also gets a history entry built from it, written through
			// the same open adapter.
			infoDao.insert(book);
			BookHistoryDao historyDao = new BookHistoryDao(adp);
			historyDao.insert(new Daisy_BookHistory(book));
			adp.Close();
		}
	}

	public static int updateOneBookHistory(Daisy_BookHistory history,Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);
			int res;
			adp.Open();
			
			BookHistoryDao historyDao = new BookHistoryDao(adp);
			res = historyDao.updateOneData(history);
			adp.Close();
			return res;
		}
	}
	
	public static int updateReadTime(BookInfo book,
			Context ctx) {
		
		// The history entry is rebuilt from the book and stamped with the current time in the
		// default locale's date-time format. It is then written through updateOneBookHistory,
		// which takes the lock.
		Daisy_BookHistory history  = new Daisy_BookHistory(book);
		Date date =new Date();
		history.setUpdateTime( DateFormat.getDateTimeInstance().format(date));
	    return updateOneBookHistory(history, ctx);
		
	}

	public static int updateOneBook(BookInfo book, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);
			int res;
			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			res = infoDao.updateOneData(book);
			adp.Close();
			return res;
		}
	}

	public static void deleteOneBook(BookInfo book, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			// The database record is removed by ID before the book's directory, found as path plus
			// name, is deleted from storage.
			infoDao.deleteOneDataInf(book.getBookID());
			adp.Close();
			DaisyBooksOnSdcard.deleteBook(book.getBookPath()
					+ book.getBookName());
		}
	}
	
	
	public static Daisy_BookHistory[] getReadHistory(Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookHistoryDao historyDao = new BookHistoryDao(adp);
			Daisy_BookHistory[] history =  historyDao.queryReadHistory();
			adp.Close();
			return history;
		}
	}

	public static boolean deleteCategories(String category, Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			infoDao.deleteWithCategory(category);
			adp.Close();
			// The result reports only the storage deletion, and the category's rows are removed
			// before it whatever that result is.
			return DaisyBooksOnSdcard.deleteCategories(category);
		}
	}

	public static boolean moveOneBook(BookInfo book, String category, Context ctx) {
		String destPath;
		// A null category places the book at the storage root; for category "novels" the
		// destination becomes DAISYSAVEPATH + "novels/".
		if (category != null) {
			destPath = BrailleDefine.DAISYSAVEPATH + category + "/";
		} else {
			destPath = BrailleDefine.DAISYSAVEPATH;
		}

		boolean res = DaisyBooksOnSdcard.moveFile(book.getBookPath()
				+ book.getBookName(), destPath);

		// The record is updated only after the move succeeds, and it then stores the new path and
		// category. An exception during the update turns the result into false.
		if (res) {
			try {
				book.setBookPath(destPath);
				book.setBookCategory(category);
				synchronized (ctx) {
					SqlAdapter adp = new SqlAdapter(ctx);

					adp.Open();
					BookInfoDao infoDao = new BookInfoDao(adp);
					infoDao.updateOneData(book);
					adp.Close();
				}

			} catch (Exception e) {
				res = false;
			}
		}
		return res;
	}

	public static int renameDirectory(String oriName, String newName,
			Context ctx) {
		int rt;

		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			// rt is whatever updateWithCategory returns. The directory on storage is renamed after
			// the database change, and that rename's outcome is not returned.
			rt = infoDao.updateWithCategory(oriName, newName);
			adp.Close();
		}

		DaisyBooksOnSdcard.renameFile(BrailleDefine.DAISYSAVEPATH + oriName,
				BrailleDefine.DAISYSAVEPATH + newName);

		return rt;
	}

	public static int renameOneBook(BookInfo book, String newName,
			Context ctx) {
		// The copy keeps the old record's ID, category and path and changes only the name, so the
		// storage rename below stays inside the same directory.
		BookInfo newBook = new BookInfo();
		int res;
		Daisy_BookHistory curHistory =  new Daisy_BookHistory();

		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);
			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			newBook.setBookID(book.getBookID());
			newBook.setAuthor(book.getAuthor());
			newBook.setBookCategory(book.getBookCategory());
			newBook.setBookPath(book.getBookPath());
			newBook.setPublishDate(book.getPublishDate());
			newBook.setPublishHouse(book.getPublishHouse());
			newBook.setBookName(newName);
			
			BookHistoryDao historyDao = new BookHistoryDao(adp);
			curHistory.setBookName(book.getBookName());
			// History rows are re-keyed from the old name to the new one before the book record is
			// updated.
			historyDao.updateOneData(book.getBookName(), newName);
			res = infoDao.updateOneData(newBook);
			adp.Close();
		}

		DaisyBooksOnSdcard.renameFile(book.getBookPath() + book.getBookName(),
				newBook.getBookPath() + newBook.getBookName());

		return res;

	}

	public static void deleteAllData(Context ctx) {
		synchronized (ctx) {
			SqlAdapter adp = new SqlAdapter(ctx);

			adp.Open();
			BookInfoDao infoDao = new BookInfoDao(adp);
			// Clears only the book table through BookInfoDao and leaves history rows in place.
			infoDao.deleteAllData();
			adp.Close();
		}
	}

	/* 清空书籍表后扫描存储目录（一级和二级子目录）重新登记书籍 */
	public static void initialBook(Context ctx) {
		// The book table is emptied first, so the scan re-registers every book it finds.
		deleteAllData(ctx);

		File daisyDir = new File(BrailleDefine.DAISYSAVEPATH);

		// The root is created when absent, so a fresh install lists no entries and ends with an
		// empty table.
		if (!daisyDir.exists())
			daisyDir.mkdirs();

		File[] entries = daisyDir.listFiles();
		if (entries == null)
			return;

		SqlAdapter adp = new SqlAdapter(ctx);

		adp.Open();
		BookInfoDao infoDao = new BookInfoDao(adp);

		for (int i = 0; i < entries.length; i++) {
			// Plain files are skipped; the scan goes on with the next entry.
			if (!entries[i].isDirectory())
				continue;
			// A top-level directory that holds a book is registered with the root path and an
			// empty category. Any other directory is treated as a category, and its subdirectories
			// are checked the same way.
			if (DaisyBooksOnSdcard.daisyBookExists(entries[i].getAbsolutePath())) {
				String bookName = entries[i].getName();
				String bookPath = BrailleDefine.DAISYSAVEPATH;
				String bookCate = "";
				BookInfo book = new BookInfo(bookName, bookPath, bookCate);
				// Names already in the table are skipped, so when two directories share a book
				// name only the first one scanned is registered. insertOneBook opens its own
				// adapter and also adds a history row.
				BookInfo queryBook = infoDao.queryOneInf(bookName);
				if (queryBook == null) {
					insertOneBook(book, ctx);
				}

			} else {
				File[] categoryEntries = entries[i].listFiles();
				if (categoryEntries == null)
					break;
				for (int j = 0; j < categoryEntries.length; j++) {
					if (!categoryEntries[j].isDirectory())
						continue;
					if (DaisyBooksOnSdcard.daisyBookExists(categoryEntries[j]
							.getAbsolutePath())) {
						String bookName = categoryEntries[j].getName();
						// For a book under category "novels", the stored path is that directory's
						// absolute path plus "/" and the category is "novels".
						String bookPath = entries[i].getAbsolutePath() + "/";
						String bookCate = entries[i].getName();
						BookInfo book = new BookInfo(bookName, bookPath,
								bookCate);
						BookInfo queryBook = infoDao.queryOneInf(bookName);
						if (queryBook == null) {
							insertOneBook(book, ctx);
						}
					}
				}
			}

		}

		adp.Close();
	}

	/*功能描述 删除单条历史信息*/
	public static void deleteOneHistoryRecord(Context context,
			Daisy_BookHistory history) {
		SqlAdapter mSqla = new SqlAdapter(context);
		mSqla.Open();
		// History rows are matched by book name, not by ID.
		new BookHistoryDao(mSqla).deleteOneDataInf(history
				.getBookName());
		mSqla.Close();

	}

	/*功能描述 删除所有历史信息*/
	public static void deleteAllHistoryRecord(Context context,
			String path) {
		SqlAdapter mSqla = new SqlAdapter(context);
		mSqla.Open();
		new BookHistoryDao(mSqla).deleteAllData();
		mSqla.Close();
	}
}
