/*
 * Shows the books of one entry in a list whose covers load later. initLayout parses the entry
 * named by the "name" extra under the "xmlRoot" extra, then posts LIST_UI_UPDATE so mHandler
 * attaches the adapter with images off. A background thread then fills an "icon" entry for each
 * row from its "picUrl" through LoadCoverImages and posts LIST_UI_UPDATE again with images on.
 * Tapping a row sends that book's fields to Book3In100TypeListActivity.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.MainUI.Fragment.adapter.AdapterUtil;
import cn.evvetia.starlib.MainUI.xml.parseXML;
import cn.evvetia.starlib.radiowork.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class Book3In100BookChapterActivity extends Activity {

	ListView listView = null; 
	List<Map<String, Object>> BookList = null;
	parseXML parse = null;
	private static final int LIST_UI_UPDATE =1;
	TextView   tv_title = null;
	Book3In100ChapterAdapter adapter = null;
	String xmlRoot = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_3in100_list);

		initLayout();
	}
	
	private void initLayout(){
		Intent intent = getIntent();
	    String strBookKind = intent.getStringExtra("name");
	    xmlRoot = intent.getStringExtra("xmlRoot");
		listView = findViewById(R.id.book_list);
		tv_title = findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		tv_title.setText(strBookKind);
		
		parse = new parseXML();
		parse.setActivity(this);
    	try {
    		// The menu type is fixed to "menu2" here rather than read from the intent.
    		BookList = parse.parse3In100BookInfo(xmlRoot, "menu2", strBookKind);
    	} catch (IOException e) {
    			e.printStackTrace();
    	} catch (XmlPullParserException e) {
    			e.printStackTrace();
    	}
    	// On a parse failure nothing is shown: no adapter, no handler message and no image thread.
    	if(BookList == null)
    		 return ;
    	
    	adapter = new Book3In100ChapterAdapter(this, null);
 		adapter.setListData(BookList);
 		// Rows are drawn without covers until the loading pass has run and the thread switches
 		// this flag on.
 		adapter.setImgStatus(false);
 		Message  uiMsg = new Message();
	    uiMsg.what  = LIST_UI_UPDATE;
		mHandler.sendMessage(uiMsg);
		
		// Load the cover images in the background, then refresh the list with them
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LoadCoverImages();
				try {
					// After loading, the thread waits one more second before switching images on
					// and posting the refresh.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				adapter.setListData(BookList);
				adapter.setImgStatus(true);
				
			    Message  uiMsg = new Message();
			    uiMsg.what  = LIST_UI_UPDATE;
				mHandler.sendMessage(uiMsg);
			}
		}).start();
		
		
		
	}
	/**
	 * Created with the default constructor on the UI thread, so messages posted by the loader
	 * thread are handled on the UI thread, where views may be touched. Each message resets the
	 * adapter, scrolls to the top and installs the click listener again.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what == LIST_UI_UPDATE) {
				listView.setAdapter(adapter);
				listView.setSelection(0);
				listView.setVisibility(View.VISIBLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The row map's fields are copied into extras. A key missing from the map
						// makes its toString call throw.
						Map<String, Object> map = BookList.get(position);
						String strBookName = map.get("name").toString();
						String strAuthor = map.get("author").toString();
						String strPublish = map.get("publish").toString();
						String strKeywords = map.get("keywords").toString();
						String strIntroduce = map.get("introduce").toString();
						String url = map.get("url").toString();
						String strStyle = map.get("type").toString();
						String strBookIconUrl = map.get("picUrl").toString();
						
						
						Intent intent = new Intent(Book3In100BookChapterActivity.this, Book3In100TypeListActivity.class);
					    intent.putExtra("BookName", strBookName);
						intent.putExtra("BookUrl", url);
						intent.putExtra("Bookstyle", strStyle);	
						intent.putExtra("BookAuthor", strAuthor);
						intent.putExtra("BookIntroduce", strIntroduce);
						intent.putExtra("BookIconUrl", strBookIconUrl);	
						startActivity(intent);
						
					}
					
				});
				
			}
		}
	
	};
	
	/**
	 * Runs on the background thread. For each row it downloads the "picUrl" bitmap with
	 * AdapterUtil.returnBitMap and, when one comes back, stores it under "icon" after scaling it
	 * with AdapterUtil.zoomImg(bitmap, 200, 300). Rows whose download returns null get no icon.
	 */
	private void LoadCoverImages()
	{
		if(BookList == null)
			 return ;
		int nCurID = 0;
		
		while ((nCurID < BookList.size())) 
		{
			Map<String, Object> map = BookList.get(nCurID);;

			String strIconURL = map.get("picUrl").toString();

			Bitmap bitmap = AdapterUtil.returnBitMap(strIconURL);
			if(bitmap != null) 
				map.put("icon", AdapterUtil.zoomImg(bitmap, 200, 300));

			BookList.set(nCurID, map);
			nCurID += 1;
		}
	}
}
