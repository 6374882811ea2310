/*
 * Lists, creates, renames, moves and deletes the book and category folders stored under
 * DAISYSAVEPATH, using java.io.File. daisyBookExists is the test that splits the two kinds:
 * searchBookname keeps entries that pass it and searchCategories keeps directories that fail it.
 * Every mutating helper reports success as a boolean rather than throwing.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools;

import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Define.BrailleDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Books and categories are both entries under DAISYSAVEPATH. A folder holding a navigation file is
 * a book; every other folder is a category.
 */
public class DaisyBooksOnSdcard {

	//判断一个目录下是否是一本书籍
	public static boolean daisyBookExists(String path) {
		// list() returns null for a missing path or a plain file, so such a path is never a book.
		File daisyBookDir = new File(path);
		String[] bookFiles = null;
		bookFiles = daisyBookDir.list();
		boolean daisyBookExists = false;

		// 文件夹不存在或不是目录
		if (bookFiles == null) {
			daisyBookExists = false;
		} else {
			for (int i = 0; i < bookFiles.length; i++) {
				// The NCC name matches only in all-lowercase or all-uppercase form, so "Ncc.html"
				// does not count. Any entry ending in ".ncx" also qualifies.
				if (bookFiles[i].equals("ncc.html")) {
					daisyBookExists = true;
					break;
				} else if (bookFiles[i].equals("NCC.HTML")) {
					daisyBookExists = true;
					break;
				}
				else if (bookFiles[i].endsWith(".ncx")) {
					daisyBookExists = true;
					break;
				}
			}
		}
		return daisyBookExists;
	}

	/*
	 * 删除指定路径的书籍
	 */
	public static boolean deleteBook(String path) {
		return deleteFiles(path);
	}

	/**
	 * 获取类别的书籍
	 * 
	 */
	public static String[] searchCategories() {
		// Sdcard目录
		File[] directorys = null;
		// 创建目录
		File SDdir = new File(BrailleDefine.DAISYSAVEPATH);
		// mkdir creates only the last folder, so the parent of DAISYSAVEPATH must already exist.
		if (!SDdir.exists()) {
			SDdir.mkdir();
		}
		if (SDdir.isDirectory()) {
			directorys = SDdir.listFiles();
		}
		List<String> bookCategory = new ArrayList<String>();
		// Unlike searchBookname, which returns an empty array, a failed listing here returns null.
		if (directorys == null) {
			return null;
		}
		for (int i = 0; i < directorys.length; i++) {
			// Plain files are skipped, because only directories can be categories.
			if (directorys[i].isDirectory() && !daisyBookExists(directorys[i].getAbsolutePath())) {
				bookCategory.add(directorys[i].getName());
			}
		}
		String[] categories = new String[bookCategory.size()];
		for (int i = 0; i < categories.length; i++) {
			categories[i] = bookCategory.get(i);
		}
		return categories;

	}

	/*
	 * 删除类别目录
	 */
	public static boolean deleteCategories(String category) {
		// category is a name relative to DAISYSAVEPATH, unlike deleteBook, which takes a full
		// path.
		return deleteFiles(BrailleDefine.DAISYSAVEPATH + category);
	}

	/*
	 * daisy下移动文件
	 */
	public static boolean moveFile(String source, String dest) {
		File sourceFile = new File(source);
		File destFile = new File(dest);
		// dest names the target folder and the source keeps its own name. Example: source
		// "/x/a/Book1" with dest "/x/b" gives "/x/b/Book1".
		File finalDestFile = new File(destFile.getAbsolutePath() + "/"
				+ sourceFile.getName());
		boolean isSucceeded = sourceFile.renameTo(finalDestFile);
		return isSucceeded;
	}

	/*
	 * 重命名类别
	 */
	public static boolean renameFile(String oldname, String newname) {
		File oldfile = new File(oldname);
		File newfile = new File(newname);
		boolean isSucceeded = oldfile.renameTo(newfile);
		return isSucceeded;
	}

	/*
	 * 创建类别目录
	 */
	public static boolean createFileDirectory(String path) {
		File newDirectory = new File(BrailleDefine.DAISYSAVEPATH + path);
		// The path is relative to DAISYSAVEPATH. An existing entry yields false and nothing
		// changes.
		if (newDirectory.exists())
			return false;
		else {
			return newDirectory.mkdir();
		}
	}

	/**
	 * 获取书名
	 */
	public static String[] searchBookname() {
		// Sdcard目录
		File[] directorys = null;
		// 获取SD卡路径
		File SDdir = new File(BrailleDefine.DAISYSAVEPATH);
		if (SDdir.exists()) {
			if (SDdir.isDirectory()) {
				directorys = SDdir.listFiles();
			}
		}
		// 目录不存在或无法读取时没有书籍
		if (directorys == null) {
			return new String[0];
		}
		List<String> bookNameList = new ArrayList<String>();
		for (int i = 0; i < directorys.length; i++) {
			// 查看是否是一本书先
			if (daisyBookExists(directorys[i].getAbsolutePath())) {
				bookNameList.add(directorys[i].getName());
			}
		}

		String[] bookNames = new String[bookNameList.size()];
		for (int i = 0; i < bookNames.length; i++) {
			bookNames[i] = bookNameList.get(i);
		}
		return bookNames;
	}

	/**
	 * 删除文件或文件夹
	 */
	private static boolean deleteFiles(File file) {
		// A null or missing file counts as already deleted and returns true.
		if (file != null && file.exists()) {
			if (file.isDirectory()) {

				File[] files = file.listFiles();
				if (files != null) {
					for (File child : files) {
						boolean success = deleteFiles(child);
						// Deletion is depth-first and stops at the first child that cannot be
						// removed. Items deleted before that stay gone, and the parent folder
						// remains.
						if (!success) {
							return false;
						}
					}
				}
			}
			boolean isDelete = file.delete();
			return isDelete;
		}
		return true;
	}

	private static boolean deleteFiles(String filepath) {
		File file = new File(filepath);
		return deleteFiles(file);
	}

}
