/*
 * Builds a menu of e-book categories from the bundled asset ebookDir.xml and sends each tap to the
 * matching screen. onCreate first asks for storage permissions once, remembering the answer in
 * shared preferences. It then stores itself in the static activity field, which
 * getListStationFromXML needs to open the assets, and passes the intent's dir_url extra to
 * getData. A null extra lists the top-level DirI entries, while a non-null one lists the DirII
 * entries under the DirI whose name occurs in it. getData turns the entries into maps,
 * DirlistAdapter draws them with icons picked by title, and listClickListener starts the next
 * activity and sets the static select_url.
 */
package cn.evvetia.starlib.onlinereader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EBook_ClassifyActivity extends Activity {
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult ignores the code and
	 * stores the flag for any result.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
	};
	/**
	 * Preferences file "previledge" whose int key of the same name becomes 1 after the first
	 * permission answer, so myRequetPermission does not prompt again.
	 */
	public static SharedPreferences previledgePreference = null;
    public static final String dir_url = "com.search.url";
    public static final String dir_path = "com.search.dir";
    public static final String faviruate_Path = "favoriate.xml";
    private final int REQUEST_CODE = 1;
    /**
     * Assigned in onCreate before getData runs; the static getListStationFromXML reaches the
     * assets through it, so it needs an activity that has already been created.
     */
    static EBook_ClassifyActivity activity;
    /**
     * Written by the click listener with either the tapped title or a localized category string;
     * public static so other classes can read the last choice.
     */
    public static String select_url;
    private static final String TAG = "ClassifyActivity";
    /**
     * Holds the raw entries from the latest getListStationFromXML call and is replaced on each
     * getData.
     */
    private List<Map<String, Object>> pItem;
    ListView listview = null;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	public final static int MSG_ERROR = 0;
	/**
	 * Given to EBook_favoriteActivity through setHandler; a MSG_ERROR message must carry a String
	 * in obj, which is shown as a long toast, and other message codes are ignored.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
				case MSG_ERROR:
					Toast.makeText(EBook_ClassifyActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_list_item);
        Log.i(TAG, "ClassifyActivity = setContentView ");
        myRequetPermission();
        // Must come before getData, because the XML parser opens the asset through this static
        // reference.
        activity = this;
        Log.i(TAG, "ClassifyActivity = activity ");
        listview = findViewById(R.id.listview); 
        Log.i(TAG, "ClassifyActivity = ListView listview ");
        String title;
        Intent i = getIntent();
        // Null when the screen starts without this extra, giving the top-level list; otherwise a
        // DirII Url value as stored by browseIntent.
        String url = i.getStringExtra(dir_url);
        Log.i(TAG, "ClassifyActivity = String url ");
        title = i.getStringExtra(dir_url);
        List<Map<String, Object>> list = null;
        try {
            list = getData(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // getData returns null when parsing failed or produced no entries, so the screen keeps its
        // layout with no adapter and no title.
        if(list == null) {
        	Log.i(TAG, "ClassifyActivity = list == null");
        	return;
        }
        if(listview == null) {
        	Log.i(TAG, "ClassifyActivity = listview == null");
        	return;
        }
        // With no extra the title falls back to the ebook_title string resource.
        if (title == null)
            setTitle(this.getApplicationContext().getString(R.string.ebook_title));
        else
            setTitle(title);
        Log.i(TAG, "ClassifyActivity = new DirlistAdapter(list) ");

        // The adapter keeps the list by reference and reads the "dir" key of each map.
        listview.setAdapter(new DirlistAdapter(list));
        Log.i(TAG, "ClassifyActivity = setSelection ");
        listview.setSelection(0);
        listview.setVisibility(View.VISIBLE);

        
        listview.setOnItemClickListener(new listClickListener());
        Log.i(TAG, "ClassifyActivity = new listClickListener() ");
       

    }

    public void onDestroy() {
        finish();
        super.onDestroy();
    }

	private void myRequetPermission() {
		int readPermission = ActivityCompat.checkSelfPermission(EBook_ClassifyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int writePermission = ActivityCompat.checkSelfPermission(EBook_ClassifyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int mountPermission = ActivityCompat.checkSelfPermission(EBook_ClassifyActivity.this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
		if (readPermission != PackageManager.PERMISSION_GRANTED && writePermission != PackageManager.PERMISSION_GRANTED &&
				mountPermission != PackageManager.PERMISSION_GRANTED) {
			previledgePreference = getSharedPreferences("previledge", Context.MODE_PRIVATE);
			int previledgeFlag = previledgePreference.getInt("previledge", 0);
			if (previledgeFlag == 0) {
				ActivityCompat.requestPermissions(EBook_ClassifyActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}
		}
	}
	/**
	 * Any result, granted or denied, stores 1 in the preference, and commit writes it
	 * synchronously before the method returns.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		previledgePreference = getSharedPreferences("previledge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = previledgePreference.edit();
		editor.putInt("previledge", 1);
		editor.commit();
	}

    /**
     * Parse exceptions are caught here, so failures show up as a null return, as does an empty
     * entry list. Each entry becomes a map through addItem until the first "reserve" url. Example:
     * entries A, B with no Url, C give a list holding only A.
     */
    protected List<Map<String, Object>> getData(String url) throws IOException, XmlPullParserException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        try {
			pItem = getListStationFromXML(url);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
        
        
        if(pItem == null)
        	return null;
        if(pItem.size() <= 0)
        	return null;
        Map<String, Object> subMap = null;
        for (int i = 0; i < pItem.size(); i++) {
            subMap = pItem.get(i);
            String title = subMap.get("dir").toString();
            String tag = subMap.get("url").toString();
            // entries without a Url attribute are marked "reserve" and end the list
            if(tag.equals("reserve")) break;
            Intent intent = browseIntent(title, tag);
            addItem(list, title, intent, tag);
        }
        return list;
    }



    /**
     * The keys "dir", "url" and "intent" are the ones the adapter and the click listener read
     * back.
     */
    protected void addItem(List<Map<String, Object>> data, String name, Intent intent, String tag) {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("dir", name);
        temp.put("url", tag);
        temp.put("intent", intent);
        data.add(temp);
    }



    /**
     * Builds an intent that reopens this activity with the title under dir_path and the url under
     * dir_url, stored in each row map under "intent".
     */
    protected Intent browseIntent(String title, String url) {
        Intent result = new Intent();
        result.setClass(this, EBook_ClassifyActivity.class);
        result.putExtra(dir_path, title);
        result.putExtra(dir_url, url);
        return result;
    }
    
    /**
     * Adapts the row maps to a ListView; getItem returns the map itself, which the click listener
     * gets back through getItemAtPosition, and every row id is 0.
     */
    private class DirlistAdapter extends BaseAdapter {
   		 List<Map<String, Object>> myData = null;

        DirlistAdapter(List<Map<String, Object>> data) {
   			myData = data;
        }

        public int getCount() {
            return myData.size();
        }

        public Object getItem(int position) {
            return myData.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
   			BookViewHolder holder = null;
   			Log.i(TAG, "ClassifyActivity = getView ");
   			String title = myData.get(position).get("dir").toString();
			
   			// A new row is inflated only when no recycled view is offered; the holder is kept as
   			// the view's tag so the three findViewById lookups run once per view.
   			if (view == null) {
   				holder = new BookViewHolder();
	   				view = getLayoutInflater().inflate(R.layout.ebook_list_style, null);
   					holder.image = view.findViewById(R.id.icon);
   				
   
   				holder.title=(TextView)view.findViewById(R.id.label);
   				holder.status=view.findViewById(R.id.status);
   				view.setTag(holder);
   			} else {
   				holder = (BookViewHolder)view.getTag();
   			}

   			// The icon is chosen by comparing the title with localized strings, so a title
   			// matching none of them keeps the image already on the view, which may be a recycled
   			// row's icon.
   			if (title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_online))) { 
   				holder.image.setImageResource(R.drawable.book_local);
   			} else if (title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_local))) { 
   				holder.image.setImageResource(R.drawable.book_favor);
   			} else if (title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_txt))) { 
   				holder.image.setImageResource(R.drawable.txt);
   			} else if (title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_word))) { 
   				holder.image.setImageResource(R.drawable.doc);
   			} else if (title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_download))) { 
   				holder.image.setImageResource(R.drawable.book);
   			} else if (title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_fravor))) { 
   				holder.image.setImageResource(R.drawable.book);
   			} 
   			
   			holder.title.setText(title);
			// Every row shows ">" in the status text.
			holder.status.setText(">");

   			return view;
   		}
   	}
    
    public final class BookViewHolder {
   		public ImageView image;
   		public TextView  title;
   		public TextView  status;
   	}

    
 // 从xml中读出内容返回列表。
    public static List<Map<String, Object>> getListStationFromXML(String dir) throws IOException,
            XmlPullParserException {
        // With dir null only DirI entries are kept, each with url "null". With dir set, a DirII
        // entry is kept when the name of the most recent DirI start tag occurs in dir. Example:
        // dir "Novels" and a preceding DirI named "Novels" keep its DirII entries. A new map is
        // made on every parser event but is added only for matching tags.
        List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
        XmlPullParser pp = Xml.newPullParser();
        // 获得xml的输入流
        InputStream is = activity.getResources().getAssets().open("ebookDir.xml");
        // 设置内容和输入流的编码
        pp.setInput(is, "utf-8");
        // event 用于记录xml文档的当前标志
        int event = pp.getEventType();
        // 循环遍历所有的标记
        String dirTitle = null;     //当前目录的列表项标题。
        String subDirTitle = null;     //当前目录的列表项标题。
        String dirUrl = null; 
        Map<String, Object> map = null;

        while (event != XmlPullParser.END_DOCUMENT) {
        	map = new HashMap<String, Object>();
        	// 判断是否是开始标记
            if (event == XmlPullParser.START_TAG) {
                // 获得标记的名字
                String nodeName = pp.getName();
                // Tag names are compared case-insensitively, while the attribute names "name" and
                // "Url" must match exactly.
                if (nodeName.equalsIgnoreCase("DirI")) {
                	//大类目录
                    dirTitle = pp.getAttributeValue(null, "name");
                    map.put("dir", dirTitle);
                    map.put("url", "null");
                    if(dir == null)
                    	entries.add(map);

                } else if (nodeName.equalsIgnoreCase("DirII")) {
                	//小目录，为子列表，需要其属性（name,urltxt)
                	subDirTitle = pp.getAttributeValue(null, "name");
                    dirUrl = pp.getAttributeValue(null, "Url");
                    // A DirII without Url gets "reserve", which getData treats as the end of the
                    // list.
                    if(dirUrl == null)
                    	dirUrl = "reserve";
                    map.put("dir", subDirTitle);
                    map.put("url", dirUrl);
                    // 只加入属于所选大类目录的子目录
                    if(dir != null && dirTitle != null && dir.indexOf(dirTitle)!= -1)
                    	entries.add(map);
                    	
                }  
            }
            // 获得下一个标记
            event = pp.next();

        }
        // The asset stream is closed once END_DOCUMENT is reached.
        is.close();
        return entries;
    }
    
  //表项被点击时的监听器
 	  public class listClickListener implements AdapterView.OnItemClickListener {
 	  	
 	  	//表项被点击
 		  public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {  
 			  // The row map from DirlistAdapter.getItem, holding "dir" and "url".
 			  Map map = (Map) parent.getItemAtPosition(position);
					String title = map.get("dir").toString();
					String url = map.get("url").toString();	
					if(title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_online))){
						// On the first tap the static curBookDir goes from "" to "/ebookReader"
						// and then "/ebookReader/online", creating each folder under the download
						// storage before the online directory screen opens.
						EBook_ExecFileClass efs = new EBook_ExecFileClass(EBook_ClassifyActivity.activity);
						efs.createOnlineDir("ebookReader");
						efs.createOnlineDir("online");
						select_url = EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_online);
			            Intent intent = new Intent(EBook_ClassifyActivity.this,EBook_onlineDirActivity.class); 
			            startActivity(intent); 

					} else 	if(title.equals(EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_local))){
						Intent intent = new Intent(EBook_ClassifyActivity.this,EBook_ListActivity.class); 
			            startActivity(intent); 

					} else if(title.equals(
							EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_fravor))) {
						select_url = EBook_ClassifyActivity.this.getApplicationContext().getString(R.string.ebook_book_fravor);
						Intent intent = new Intent(EBook_ClassifyActivity.this,EBook_favoriteActivity.class);
						// The handler is set before the favorites screen starts, so error messages
						// it sends are toasted by this activity.
						EBook_favoriteActivity.setHandler(mHandler);
						startActivity(intent);
					} else {
						// Any other category opens the search screen on the download folder, and
						// only this branch closes this activity, so Back does not return to it.
						select_url = title;
						Intent intent = new Intent(EBook_ClassifyActivity.this,EBook_SearchDirActivity.class);
						// the download folder, where EBook_ExecFileClass saves the chapters
						intent.putExtra(EBook_SearchDirActivity.dir_path,
								getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/StarlibReader");
			            startActivity(intent); 
						finish();
					}
		            return;

 		  }   	
 	  }


}
