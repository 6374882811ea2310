/*
 * Lists either the entries of a folder or the books saved as favourites, and opens the one the
 * user taps. onCreate reads two intent extras: a folder path selects search, and without one the
 * favourites are loaded from SharedPreferences. Each row is a map with "name" and "path", and
 * folder rows also carry an "intent" that reopens this activity. The adapter shows "name", and the
 * click listener routes a tap by whether "intent" is present.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EBook_favoriteActivity extends Activity {
	public static Handler mHandler;
	private boolean bReadMem = false;
	List<Map<String, Object>> list = null;
	String url_path = null;
	String url_prefix = null;
	public static String open_path;
	public static final String xmlPath = "favoriate.xml";
	public static final String dir_url = "com.search.url";
	public static final String dir_path = "com.search.dir";

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_list_item);
		ListView mListView = findViewById(R.id.listview);
		Intent i = getIntent();
		url_path = i.getStringExtra(dir_url);
		url_prefix = i.getStringExtra(dir_path);
		// select_url is only replaced when the extra is present, so the favourites view keeps
		// whatever title was last set.
		if (url_prefix != null) {
			EBook_ClassifyActivity.select_url = url_prefix;
		}
		setTitle(EBook_ClassifyActivity.select_url);
		if (url_path != null) {
			File folder = new File(url_path);
			list = search(folder);
		} else {
			list = getFavoriateBooks();
		}
		// Only the favourites path can yield null, when the stored count is zero; an empty folder
		// still shows an empty list.
		if (list == null) {
			finish();
			return;
		}

		DirlistAdapter adapter = new DirlistAdapter(list);
		mListView.setAdapter(adapter);
		mListView.setSelection(0);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new listClickListener());
	}

	/**
	 * The count is kept as a string under "num"; a missing or empty value gives 0, and non-numeric
	 * text makes parseInt throw.
	 */
	private int getFavoriateNum() {
		int num = 0;
		SharedPreferences pre = getSharedPreferences("favoraite", MODE_PRIVATE);
		String str = pre.getString("num", "");
		if (str.length() > 0) {
			num = Integer.parseInt(str);
		}
		return num;
	}

	/**
	 * Each favourite lives in its own preferences file named "favoriate_" plus its index; missing
	 * keys come back as empty strings.
	 */
	private Map<String, Object> getFavoriateBook(int idx) {
		Map<String, Object> book = new HashMap<String, Object>();
		SharedPreferences pre = getSharedPreferences("favoriate_"
				+ String.valueOf(idx), MODE_PRIVATE);
		String name = pre.getString("name", "");
		String path = pre.getString("path", "");
		book.put("name", name);
		book.put("path", path);
		return book;
	}

	/**
	 * Reads indices 0 to num-1, so a count of 3 reads favoriate_0, favoriate_1 and favoriate_2.
	 */
	private List<Map<String, Object>> getFavoriateBooks() {
		List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
		int favoriate_num = getFavoriateNum();
		if (favoriate_num == 0) {
			return null;
		}
		for (int i = 0; i < favoriate_num; i++) {
			Map<String, Object> book = getFavoriateBook(i);
			books.add(book);
		}
		return books;
	}

	/**
	 * listFiles returns null when the path is not a readable directory, which gives an empty list.
	 */
	private List<Map<String, Object>> search(File folder) {
		List<Map<String, Object>> book_list = new ArrayList<Map<String, Object>>();
		File[] files = folder.listFiles();
		if (files == null) {
			return book_list;
		} else {
			String url_path;
			Intent intent;
			for (int i = 0; i < files.length; i++) {
				Map<String, Object> map_file = new HashMap<String, Object>();
				url_path = files[i].getPath();
				// The url_prefix field is overwritten on every entry; for "/sdcard/books/a.txt" it
				// becomes "/sdcard/books/" and the name becomes "a.txt".
				url_prefix = url_path.substring(0,
						url_path.lastIndexOf("/") + 1);
				url_path = url_path.substring(url_path.lastIndexOf("/") + 1);
				if (files[i].isDirectory()) {
					// Only folders get an intent; file rows carry just a name and a path, so a tap
					// on them opens the reader.
					intent = browseIntent(url_path, "dir");
					addItem(book_list, url_path, intent, files[i].getPath());
				} else {
					map_file.put("name", url_path);
					map_file.put("path", files[i].getPath());
					book_list.add(map_file);
				}
			}
			return book_list;

		}
	}

	protected void addItem(List<Map<String, Object>> data, String name,
			Intent intent, String dir) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("name", name);
		temp.put("path", dir);
		temp.put("intent", intent);
		data.add(temp);
	}

	/**
	 * The click listener replaces both extras with the row's name and full path before it starts
	 * this intent.
	 */
	protected Intent browseIntent(String path, String url_tag) {
		Intent intent = new Intent();
		intent.setClass(this, EBook_favoriteActivity.class);
		intent.putExtra(dir_path, path);
		intent.putExtra(dir_url, url_tag);
		return intent;
	}
	
	 public class listClickListener implements AdapterView.OnItemClickListener{		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				String bookname = map.get("name").toString();
				// A row with this placeholder name does nothing when tapped.
				if (bookname.equals("无收藏书籍")) {
					return;
				}
				String url_path = map.get("path").toString();
				if (url_path == null) {
					return;
				}
				// A folder row is browsed through its stored intent, whose extras are overwritten
				// first; a book (.txt, .blc, .doc, .docx) opens in the reader.
				if (map.get("intent") != null) {
					Intent intent = (Intent) map.get("intent");
					// The new activity gets the folder name as its title prefix and the full path
					// as the folder to list, so its onCreate takes the search branch.
					intent.putExtra(dir_path, bookname);
					intent.putExtra(dir_url, url_path);
					EBook_favoriteActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(EBook_favoriteActivity.this, EBookReaderActivity.class);
					intent.putExtra("ebookName", url_path);
					intent.putExtra("realBookName", bookname);
					EBook_favoriteActivity.this.startActivity(intent);
				}
			}				
	 }
	private class DirlistAdapter extends BaseAdapter {

		List<Map<String, Object>> mData = null;

		DirlistAdapter(List<Map<String, Object>> data) {
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * Every row reports id 0, so row ids cannot tell entries apart.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View backview = null;
			if (mData == null) {
				return backview;
			}
			Rect r = new Rect();
			// A recycled row view is reused as is, and only its label text is replaced.
			if (convertView == null) {
				backview = getLayoutInflater().inflate(
						R.layout.ebook_list_style, parent, false);
			} else {
				backview = convertView;
			}
			TextView body = backview.findViewById(R.id.label);
			String text = mData.get(position).get("name").toString();
			body.setText(text);
			return backview;
		}

	}
}
