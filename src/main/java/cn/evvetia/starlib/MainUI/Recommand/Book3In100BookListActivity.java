/*
 * Lists the Word documents found under an unpacked folder and opens a tapped one in
 * BrailleTouchActivity. initLayout takes the folder from the "outRarPath" extra. getUnrarBookList
 * turns the recursive scan from getAllFiles into row maps with "Title" and "path". A
 * LIST_UI_UPDATE message then makes mHandler attach the adapter and the click listener. Any
 * exception during setup is swallowed, leaving the list empty.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.starlib.radiowork.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book3In100BookListActivity extends Activity {

	ListView listView = null; 
	List<Map<String, Object>> BookList = null;
	private BookChapterAdapter adapter = null;
	private static final int LIST_UI_UPDATE =1;
	String outRarPath = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_3in100_list);

		initLayout();
	}
	private void initLayout(){
		try{

			listView = findViewById(R.id.book_list);
			Intent intent = getIntent();

			outRarPath = intent.getStringExtra("outRarPath");
			// Without the extra, or when the folder is missing, no message is posted and the list
			// stays without an adapter.
			if(outRarPath == null)
				 return ;
			
			BookList = getUnrarBookList(outRarPath);
			if(BookList == null)
				 return ;
			adapter = new BookChapterAdapter(this, null);
			adapter.setListData(BookList);
			
	 		Message  uiMsg = new Message();
		    uiMsg.what  = LIST_UI_UPDATE;
			mHandler.sendMessage(uiMsg);
			
		}
		catch(Exception e)
		{
			e.getMessage();
		}
		
		
	}
	
	private List<Map<String, Object>> getUnrarBookList(String srcPath)
	{
		JSONArray array = getAllFiles(srcPath, ".docx");
		
		// .docx files are searched first. .doc files are looked for only when the folder exists
		// and holds no .docx at all, so a folder holding both kinds lists only the .docx ones.
		if(array != null && array.length() <= 0)
			array = getAllFiles(srcPath, ".doc");
		
		
		if(array == null) 
			return null;
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		int  nCout = array.length();
		int  nCurID = 0;
		
		while ((nCurID < nCout)) { 
			
			String name = null;
			String path = null;
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject curObject  = (JSONObject) array.get(nCurID);
				
				name = (String)curObject.get("name");
				path = (String)curObject.get("path");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			// The title is the file name with its extension, taken after the last slash:
			// "/sd/book/a.docx" gives "a.docx".
			map.put("Title", path.substring(path.lastIndexOf("/") + 1, path.length()));
			map.put("path", path);

			list.add(map);
			nCurID += 1;
		}
		return list;
	}
	
	// Collects the files ending with the given type, in this folder and in its subdirectories
	public static JSONArray getAllFiles(String dirPath, String type) {
		
		// Returns null when the folder does not exist or cannot be listed. Otherwise it returns an
		// array, possibly empty, of objects with "name" and "path". Subfolders are walked depth
		// first, and their matches are appended where the subfolder appears in the listing. A
		// subfolder that cannot be listed adds nothing.
		JSONArray found = null;
		
        File dir = new File(dirPath);
        
        if(!dir.exists())
        	return null;

        File[] files = dir.listFiles();
        if(files == null)
            return null;

        found = new JSONArray();
        String fileName = null; 
		for (File file : files) {

            if (file.isFile() && file.getName().endsWith(type)) { 
            	fileName = file.getName();
            	String path = file.getAbsolutePath();
            	// Drops the last five characters, which for ".docx" is the extension: "a.docx"
            	// gives "a".
            	String name = file.getName().substring(0, fileName.length() - 5);
                try{
					JSONObject object = new JSONObject();
					object.put("name", name);
					object.put("path",path);
					found.put(object);
                }catch(Exception e){}
            } 
            else if (file.isDirectory()) {
            	JSONArray subFiles = getAllFiles(file.getAbsolutePath(), type);
            	for (int i = 0; subFiles != null && i < subFiles.length(); i++)
            		found.put(subFiles.opt(i));
            } 
		}
		return found;
		
	}
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what == LIST_UI_UPDATE) {
				if(listView == null)
					return ;
				listView.setAdapter(adapter);
				listView.setSelection(0);
				listView.setVisibility(View.VISIBLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(Book3In100BookListActivity.this, BrailleTouchActivity.class);
						Map<String, Object> map = BookList.get(position);
						String strBookName = map.get("Title").toString();
						String url = map.get("path").toString();
						String style = "";

						// The style tag comes from the path: "/sd/a.docx" yields "docx|". A path
						// containing "doc" but not "docx" yields "doc|", and any other path gives
						// an empty style.
						if(url.indexOf("docx") > 0)
							style = "docx|";
						else if(url.indexOf("doc") > 0)
							style = "doc|";

						intent.putExtra("name", strBookName);
						intent.putExtra("url", url);
						intent.putExtra("style", style);
						startActivity(intent);
					}
				});
			}
		}
	};

}
