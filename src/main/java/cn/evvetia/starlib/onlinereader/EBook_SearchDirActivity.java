/*
 * Lists the entries of one directory, opening a new instance of itself for a subfolder and the
 * reader for a file. onCreate takes the folder from the dir_path extra, or from
 * EBook_ClassifyActivity.select_url under /mnt/sdcard/. search turns the entries into row maps
 * with "dir", "style" and, for folders, "intent", and DirlistAdapter draws them. In edit mode each
 * row gets a checkbox whose ticks collect in list_edit_delete, and the delete item hands that list
 * to MyFileEditAsyncTask and drops the matching rows. The url_prefix that search sets is read by
 * the click, checkbox and delete code.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EBook_SearchDirActivity extends Activity {

	/**
	 * Intent extra key for the absolute path of the folder to list; the first screen has no such
	 * extra.
	 */
	public final static String dir_path = "com.search.dir";
	/**
	 * Intent extra key for the style of the row that opened this screen.
	 */
	public final static String dir_url = "com.search.url";
	private File file;
	
	String url_path 				= null; 	// 当前目录的绝对路径
	/**
	 * search sets this to the directory part of the listed paths with its trailing slash, e.g.
	 * "/mnt/sdcard/x/", and it stays null when the folder is empty or unreadable.
	 */
	String url_prefix 				= null; 	// 前缀str
	ListView listview 				= null;
	/**
	 * Static, so the folder prefix of the last opened book is kept across instances.
	 */
	public static String open_path 	= null;
	public boolean bEidtStatus 		= false;
	public boolean bEditDelete		= false;
	/**
	 * Rows built by search; the delete step removes entries from this list in place.
	 */
	List<Map<String, Object>> list 	= null;
	MenuItem editItem 				= null;
	DirlistAdapter DirAdapter;
	
	/**
	 * Holds the views of one row; choise is only set for the edit layout.
	 */
	public final class BookViewHolder {
		public ImageView image;
		public TextView title;
		public TextView status;
		public CheckBox choise;
	}

	/**
	 * Ticked rows in edit mode, each a map with "url" (url_prefix plus name) and "style"; it is
	 * cleared on every switch of edit mode.
	 */
	List<Map<String, Object>> list_edit_delete = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_list_item);		
		
		listview 	= findViewById(R.id.listview);
		setTitle(EBook_ClassifyActivity.select_url);
		
		Intent intent 	= getIntent();
		url_path 		= intent.getStringExtra(dir_path);
		
		// Without the extra this is the first screen, so select_url is taken relative to
		// /mnt/sdcard/, while url_path keeps the relative name.
		if(url_path == null){
			url_path = EBook_ClassifyActivity.select_url;
			file = new File("/mnt/sdcard/" + url_path);
		}
		else {
			file = new File(url_path);
		}
		
		list_edit_delete = new ArrayList<Map<String, Object>>();

		// search returns an empty list, never null, for an unreadable folder, so that case shows
		// an empty screen.
		list = search(file);
		
		if(list == null) return;
		
		DirAdapter = new DirlistAdapter(list); 
		listview.setAdapter(DirAdapter);	
		listview.setSelection(0);
		listview.setVisibility(View.VISIBLE);			
				
		listview.setOnItemClickListener(new listClickListener());
		
	}
	
	/**
	 * Extracts each .zip or .rar (any case) in EBOOK_PATH into DECOMPRESS_PATH, which is the same
	 * folder; an archive that fails is printed and the loop goes on.
	 */
	private void unzipFile(){
		String basePath = EBook_Utils.EBOOK_PATH;
		File searchFile = new File(basePath);
		File []files = searchFile.listFiles();
		int length = files.length;
						
		for(int i = 0; i < length; i++){
			String type = "";
			int index = files[i].getName().lastIndexOf(".");
			if (index != -1){
				type = files[i].getName().substring(index + 1);
			}
			if(type.equalsIgnoreCase("zip") || type.equalsIgnoreCase("rar")){
				try {
					EBook_DeCompressUtil.deCompress(files[i].getAbsolutePath(), EBook_Utils.DECOMPRESS_PATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}//end if
		}
		
		
	}
	
	/*
	 * 更新list
	 */
	public void updateList() {
		// Rebuilds the shared EBook_Utils.ebooksList from url_path. It skips "mp3" folders and
		// zip/rar files and keeps folders plus extensionless, doc, txt and docx files, each with
		// its Chinese chapter number. It then sorts the list and copies the names into
		// ebookNameList in the same order.
		EBook_Utils.ebooksList.clear();
		String basePath = EBook_Utils.EBOOK_PATH;
		File searchFile = new File(url_path);
		File []files = searchFile.listFiles();
		int length = files.length;
	
		for(int i = 0; i < length; i++){
			String type = "";
			int index = files[i].getName().lastIndexOf(".");
			if (index == -1){
				type = "";
			}else{
				type = files[i].getName().substring(index + 1);
			}
			
			if((files[i].isDirectory() && files[i].getName().equalsIgnoreCase("mp3")) || 
					type.equalsIgnoreCase("zip") || type.equalsIgnoreCase("rar")){
				continue;
			}
			int number = 0;
			
			if (type == "" || type.equalsIgnoreCase("doc") || type.equalsIgnoreCase("txt") || type.equalsIgnoreCase("docx")){
				Pair<String, Integer> entry = null;
				if (files[i].isDirectory()){
					// Integer.MIN_VALUE puts folders ahead of every chapter once sortChapter runs.
					entry = new Pair<String, Integer>(files[i].getName(), Integer.MIN_VALUE);
				}
				else{
					number = EBook_Utils.getChapterNumber(files[i].getName());
					entry = new Pair<String, Integer>(files[i].getName(), number);							
				}
				EBook_Utils.ebooksList.add(entry);
				
			}
			
		}
		
		EBook_Utils.sortChapter();
		
		EBook_Utils.ebookNameList.clear();
		for(int j = 0; j < EBook_Utils.ebooksList.size(); j++){
			EBook_Utils.ebookNameList.add(EBook_Utils.ebooksList.get(j).first);		
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ebook_dir_menu, menu);
		return true;
	}
	/*
	 * 得到list最后的名字 
	 * @param String 路径
	 * @return 格式化后的内容
	 */
	public String getFormatText(String text) {	
		// Keeps what follows the last slash, so "/a/b/c.txt" gives "c.txt"; with no slash
		// lastIndexOf gives -1, the start is 0 and the whole text comes back.
		int lastIndex = text.lastIndexOf("/") + 1;
		int textLen = text.length();
		return text.substring(lastIndex, textLen);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.ebook_dir_edit) {
			editItem = item;

			// Toggles edit mode. getView picks the row layout from this flag, so the refresh below
			// redraws every row with or without checkboxes. The redrawn boxes start unticked, so
			// the ticked list starts empty too.
			bEidtStatus ^= true;						
			list_edit_delete.clear();
			if (bEidtStatus) {
				item.setTitle(getApplicationContext().getString(
						R.string.ebook_book_cancel_edit));
			} else {
				item.setTitle(getApplicationContext().getString(
						R.string.ebook_book_edit));
			}
			
			if (DirAdapter != null) {
				DirAdapter.notifyDataSetChanged();
			}
			
		} else if (R.id.ebook_dir_delete == item.getItemId()) {
			// Delete works only in edit mode and also ends it, so the refresh below draws rows
			// without checkboxes.
			if (!bEidtStatus) {
				return false;
			}
			bEidtStatus = false;

			if (editItem != null) {
				editItem.setTitle(getApplicationContext().getString(
						R.string.ebook_book_edit));
			}

			// The task gets the ticked paths, while the rows are taken out of the shown list here
			// at once.
			new MyFileEditAsyncTask(this, list_edit_delete).execute();
						
			for (int i = 0; i < list_edit_delete.size(); i++) {
				// Ticked entries hold full paths and rows hold bare names, so the path is cut back
				// to its last part before matching.
				String path = getFormatText(list_edit_delete.get(i).get("url").toString());
						for (int j = 0; j < list.size(); j++) {
							Map<String, Object> data = list.get(j);
							if (path.equals(data.get("dir").toString())) {
								list.remove(data);
							}
						}
			}		
			
			if (DirAdapter != null) {
				// updateList only swaps the backing list, so notifyDataSetChanged must follow to
				// redraw.
				DirAdapter.updateList(list);
				DirAdapter.notifyDataSetChanged();
			}
		}
		
		return false;
	}
	
	protected void addItem(List<Map<String, Object>> data, 
            String name, Intent intent, String tag)
    {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("dir", name);
        temp.put("style", tag);
        temp.put("intent", intent);
        
        data.add(temp);
    }
	
	/**
	 * Builds an intent back to this activity; the path put here is only the entry name, and the
	 * click handler overwrites it with the full path.
	 */
	protected Intent browseIntent(String path, String tag) {
        Intent result = new Intent();
        result.setClass(this, EBook_SearchDirActivity.class);

        result.putExtra(dir_path, path);
        result.putExtra(dir_url, tag);
        return result;
    }
	
	public class listClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(position);
			
			String text = item.get("dir").toString();
			String style = item.get("style").toString();
		
			
			// A folder row reuses its stored intent with the absolute path, e.g. "/mnt/sdcard/x/"
			// + "sub".
			if(style.equals("dir")){
				Intent i = (Intent)item.get("intent");
				text = url_prefix + text;
				i.putExtra(dir_path, text);
				i.putExtra(dir_url, style);
				startActivity(i);
			}else if(style.equals("file")){
									
				// For a file the reader gets the folder without its trailing slash, e.g.
				// "/mnt/sdcard/x", as ebookName and the file name as realBookName.
				open_path = url_prefix;
				String bookpath = open_path.substring(0, open_path.length() - 1);
				Intent intent = new Intent(EBook_SearchDirActivity.this, EBookReaderActivity.class);
				intent.putExtra("ebookName", bookpath);
				intent.putExtra("realBookName", text);
				startActivity(intent);				
			}
			
		}
	}
	
	private List<Map<String, Object>> search(File searchPath){
		List<Map<String, Object>> result_list = new ArrayList<Map<String,Object>>();
		
		File []files = searchPath.listFiles();
		if(files != null)
	    {
	    	int j = files.length;
			for(int i = 0; i < j; i++)
	        {
				Map<String, Object> temp = new HashMap<String, Object> ();
				String pathName = files[i].getPath();			
				int lastIndex = pathName.lastIndexOf("/") + 1;
				 
				// All entries share one parent, so each pass writes the same prefix.
				url_prefix = pathName.substring(0, lastIndex);
		        String fileName = pathName.substring(lastIndex); 
		        
		        if(files[i].isDirectory())
	            {
		        	// Folders carry their own browse intent; files are plain maps with no "intent"
		        	// key.
		        	addItem(result_list, fileName, browseIntent(fileName, "dir"), "dir");
	            }
	            else
	            {		       
	            	temp.put("dir", fileName);
	            	temp.put("style", "file");
		        	result_list.add(temp);		        	
	            }
	        } 
	    }//end of if files != null
		
		return result_list;
	}	
	
	private class DirlistAdapter extends BaseAdapter {
		
		List<Map<String, Object>> myData = null;
		
		DirlistAdapter(List<Map<String, Object>> list) {
			myData = list;
		}
		
		public void updateList(List<Map<String, Object>> list) {
			myData = list;
		}
		
		@Override
		public int getCount() {
			return myData.size();
		}

		@Override
		public Object getItem(int position) {
			return myData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a new row and ignores convertView, because the layout depends on
			// bEidtStatus.
			Map<String, Object> data 	= myData.get(position);		
			String dir 					= data.get("dir").toString();		
			BookViewHolder holder		= new BookViewHolder();

			View view 					= null;
			LayoutInflater inflater 	= getLayoutInflater();
			
			if (!bEidtStatus) {
				view = inflater.inflate(R.layout.ebook_list_style, null);
				holder.image 			= view.findViewById(R.id.icon);
				holder.title 			= view.findViewById(R.id.label);
				holder.status 			= view.findViewById(R.id.status);
			} else {
				view = inflater.inflate(R.layout.ebook_list_edit_style, null);
				holder.choise 			= view.findViewById(R.id.cb_edit_choise);				
				holder.image 			= view.findViewById(R.id.icon);
				holder.title 			= view.findViewById(R.id.label);
				holder.status 			= view.findViewById(R.id.status);
				// 增加Id
				holder.choise.setId(position);
			}


			view.setTag(holder);
			
			if (bEidtStatus) {				
				holder.choise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int row = buttonView.getId();						
										
						if (isChecked) {
							/* 那这里的id来得到对应的记录 */
							String pathTitle = myData.get(row).get("dir").toString();
							String style = myData.get(row).get("style").toString();
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("url", url_prefix + pathTitle);
							data.put("style", style);
							list_edit_delete.add(data);
							
						} else if (!isChecked) {
							/* 那这里的id来得到对应的记录 */
							String pathTitle = myData.get(row).get("dir").toString();
							String url = url_prefix + pathTitle;
							// Goes backwards so a removal does not skip the next entry; every
							// entry with this url is removed.
							for (int k = list_edit_delete.size() - 1; k >= 0; k--) {
								if (url.equals(list_edit_delete.get(k).get("url"))) {
									list_edit_delete.remove(k);
								}
							}
						}
					}
				});
			}

			holder.image.setImageResource(R.drawable.book);
			// ".blc" and then ".txt" are cut off together with all that follows, e.g. "book.txt"
			// becomes "book"; a match at index 0 is left as is.
			int lastIndex = dir.indexOf(".blc");
			if(lastIndex > 0){
				dir = dir.substring(0, lastIndex);
			}
			lastIndex = dir.indexOf(".txt");
			if(lastIndex > 0){
				dir = dir.substring(0, lastIndex);
			}
			holder.title.setText(dir);

			holder.status.setText(">");
			
			return view;
		}

	}//end of class adapter
}
