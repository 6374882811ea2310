/*
 * Static helpers and shared state for the reader. Font size is kept in the "ebookReader"
 * preferences, and putBook copies a book folder from assets to EBOOK_PATH. getWordTable fills the
 * one-character dictionary that searchWord reads. Callers fill ebooksList with name and
 * chapter-number pairs, and sortChapter orders it by number using getChapterNumber and
 * getCharValue to read Chinese numerals. ebookNameList is rebuilt from it by callers.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class EBook_Utils {
	public static final String DEFAULT_BOOK_PATH = "/红楼梦";
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String DEFAULT_BOOK_NAME_INRAW = "Internal_book";
	public static final String EXPLAIN_MAP_PATH = "explain.txt";
	public static final int DEFAULT_TEXT_FONT_SIZE = 40;
	public static final int BOOKNAME_FONT_SIZE = 48;
	public static final int TEXT_COLOR = Color.BLACK;
	public static final int MIN_FONT_SIZE = 16;
	public static final int FONT_CHANGE_STEP = 10;
	public static final int MAX_FONT_SIZE = 64;
	public static final int PERCENT_FONT_SIZE = 30;
	private static String PREFERENCE_NAME = "ebookReader";
	private static String PREFERENCE_KEY_FONT_SIZE_ID = "fontSize";
	public static String INNER_SD_CARD = "/mnt/sdcard";
	public static final String EBOOK_PATH = INNER_SD_CARD + "/ebookreader";
	public static final String DECOMPRESS_PATH = EBOOK_PATH;
	public static String EXTERNAL_SD_CARD = "/mnt/sdcard2";
	public static int OFFSET = 100000;
	public static int ASK_INTEVAL = 800;
	
	public static final int BOTTOM_PADDING = 5;
	public static Hashtable<String, String> searchTable = null;

	/**
	 * Shared between screens: entries are pairs of file name and chapter number, and ebookNameList
	 * is expected to mirror it in order.
	 */
	public static ArrayList<Pair<String, Integer>> ebooksList = new ArrayList<Pair<String, Integer>>();
	public static ArrayList<String> ebookNameList = new ArrayList<String>();
	
	/**
	 * 字体的大小
	 */
	public static int getFontSize(Context context) {
		// Gives DEFAULT_TEXT_FONT_SIZE (40) until setFontSize has stored a value.
		return context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).getInt(PREFERENCE_KEY_FONT_SIZE_ID,
				DEFAULT_TEXT_FONT_SIZE);
	}
	
	public static void setFontSize(Context context, int fontSize) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(PREFERENCE_KEY_FONT_SIZE_ID, fontSize);
		editor.commit();
	}
	
	/*
	 * 将assets中的书籍文件夹拷贝到sdcard
	 * @param bookPath 书籍所在assets中的路径
	 * @param bookName 书籍文件夹的名称
	 * @param assetsManager 管理器
	 */
	public static void putBook(final String bookPath, final String bookName, AssetManager assetsManager) {
		if (bookPath == null || assetsManager == null) {
			return;
		}
		
		File book = new File(EBOOK_PATH + "/" + bookName + "/");
		// An existing book folder is never copied again; a copy that failed leaves none.
		if (book.exists()) return;
		
		book.mkdirs();		
		byte[] buf = new byte[1024];
		int len = 0;
		try {
			// 列出书籍的所有章节文件
			String[] bookList = assetsManager.list(bookPath);			
			// An IOException stops the copy and removes the book folder again.
			for (int i = 0; i < bookList.length; i++) {
				File bookChapter = new File(EBOOK_PATH + "/" + bookName + "/" + bookList[i]);
				if (!bookChapter.exists()) {
					bookChapter.createNewFile();
				}
				InputStream input = assetsManager.open(bookPath + "/" + bookList[i]);
				OutputStream output = new FileOutputStream(bookChapter);
				while ((len = input.read(buf)) > 0){
					output.write(buf, 0, len);
				}
				input.close();
				output.close();
			}
		} catch (IOException e) {			
			e.printStackTrace();
			// An unfinished copy is taken away again, so the next call copies the whole book.
			File[] copied = book.listFiles();
			for (int i = 0; copied != null && i < copied.length; i++)
				copied[i].delete();
			book.delete();
		}

	}
	/*
	 * 得到字典表里面的解释
	 * @param 管理器
	 */
	public static void getWordTable(AssetManager assetsManager){
		if(assetsManager == null){
			return;
		}
		searchTable = new Hashtable<String, String>();
		BufferedReader bf;
		try {			
			bf = new BufferedReader(new InputStreamReader(assetsManager.open(EXPLAIN_MAP_PATH)));
			String line = null;
			while((line = bf.readLine()) != null){
				// Each line needs at least two characters: the first is the key, and the value is
				// the first space-separated word from index 2 on.
				String hanzi = String.valueOf(line.charAt(0));
				String temp = line.substring(2);
				String []parts = temp.split(" ");
				searchTable.put(hanzi, parts[0]);
			}
			bf.close();
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	/*
	 * 冒泡排序 由小到大
	 */
	public static void sortChapter(){

		Pair<String, Integer> temp = null;

		if (ebooksList == null || ebooksList.size() == 0)
			return;

		// Bubble sort, smallest number first; the strict comparison keeps entries with equal
		// numbers in their listed order.
		for (int i = ebooksList.size() - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (ebooksList.get(j).second > ebooksList.get(j + 1).second) {
					temp = ebooksList.get(j);
					ebooksList.set(j, ebooksList.get(j+1));
					ebooksList.set(j+1, temp);
				}
			}
		}
	}
	/*
	 * 查询字典，目前使用hashTable
	 * @param 要查询的字
	 * @return 返回的结果
	 */
	public static String searchWord(String word){
		
		// Null until getWordTable has run, so lookups before then return null.
		if(searchTable == null || searchTable.size() == 0){
			return null;
		}
		String ret = null;
		if(searchTable != null)
			ret = searchTable.get(word);
		return ret;
		
	}	

	/**
	 * Reads the first run of Chinese numerals in the name; for "第二十三回" it skips "第", takes 2, "十"
	 * multiplies it to 20, "三" adds 20 to res and holds 3, and "回" ends the run, giving 23. "一百零五"
	 * gives 105, a name with no numeral gives 0, and null gives Integer.MIN_VALUE.
	 */
	public static int getChapterNumber(String str){
		int res = 0;
		
		if (str == null) return Integer.MIN_VALUE;
		int tempRes = 0, currentRes = 0, num;
		int index = 0;
		
		while(index < str.length()){
			tempRes = getCharValue(str.charAt(index++));
			if(tempRes >=0)
				break;
		}
		
		while(index < str.length()){
			num = getCharValue(str.charAt(index++));
			if(num < 0)
				break;

			// Units 10, 100 and 1000 multiply the held digit; a name starting with "十", as in
			// "十五", starts from 10 and gives 15.
			if(num >= 10){
				tempRes *= num;
			}
			else{
				res += tempRes;
				tempRes = num;
			}
		}
		return res + tempRes;
	}
	
	/**
	 * Returns -1 for any character that is not one of the listed numerals or units.
	 */
	public static int getCharValue(char ch){
		int res = -1;
		
		if(ch == '零'){
			res = 0;
		}
		else if(ch == '一'){
			res = 1;
		}
		else if(ch == '二'){
			res = 2;
		}
		else if(ch == '三'){
			res = 3;
		}
		else if(ch == '四'){
			res = 4;
		}
		else if(ch == '五'){
			res = 5;
		}
		else if(ch == '六'){
			res = 6;
		}
		else if(ch == '七'){
			res = 7;
		}
		else if(ch == '八'){
			res = 8;
		}
		else if(ch == '九'){
			res = 9;
		}
		else if(ch == '十' || ch == '拾'){
			res = 10;
		}
		else if(ch == '百'){
			res = 100;
		}
		else if(ch == '千'){
			res = 1000;
		}
		
		return res;
		
	}
}
