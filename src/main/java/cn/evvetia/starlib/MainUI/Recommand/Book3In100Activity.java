/*
 * Lists the books of one category read from XML and opens the chapter screen for the tapped one.
 * The category name, menu type and XML root arrive as the intent extras "name", "type" and
 * "xmlRoot". Get3In100Menu2List passes them to parseXML, and the resulting list of maps feeds a
 * BookChapterAdapter. After setup, the activity asks for storage permissions once, and a
 * SharedPreferences flag records that the request was made.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.evvetia.starlib.MainUI.xml.parseXML;
import cn.evvetia.starlib.radiowork.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class Book3In100Activity extends Activity {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * All three permissions go in one request. onRequestPermissionsResult does not look at the
	 * request code.
	 */
	private static String[] PERMISSIONS_STORAGE = {
    	"android.permission.READ_EXTERNAL_STORAGE",
    	"android.permission.WRITE_EXTERNAL_STORAGE",
    	"android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
	};
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	/**
	 * Static, so it holds whichever preferences object was fetched last.
	 */
	public static SharedPreferences previledgePreference = null;
    
	parseXML mParse = null;
	private ListView BookListView = null;
	private  List<Map<String, Object>>  bookList = null;
	private BookChapterAdapter adapter = null;
	private TextView tv_title = null;

	public String xmlRoot = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_3in100_list);

		Intent intent = getIntent();
		String strBookKind = intent.getStringExtra("name");
		String strMenu2 = intent.getStringExtra("type");
		xmlRoot = intent.getStringExtra("xmlRoot");
		mParse = new parseXML();
		mParse.setActivity(this);
		// A null result from a parse failure leaves the adapter with no rows and makes taps return
		// early.
		bookList = Get3In100Menu2List(strBookKind, strMenu2, xmlRoot);
		
		adapter = new BookChapterAdapter(this, null);
		adapter.setListData(bookList);
		tv_title = findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		tv_title.setText(strBookKind);
		BookListView = findViewById(R.id.book_list);
		BookListView.setAdapter(adapter);
		BookListView.setSelection(0);
		BookListView.setVisibility(View.VISIBLE);
		
		BookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(bookList == null)
					 return ;
				 // Each row map must hold a "Title" entry. Its text and the same xmlRoot are
				 // forwarded to Book3In100BookChapterActivity.
				 Map<String, Object> map = bookList.get(position);
				if(map == null)
					return ;
				String strBookName = map.get("Title").toString();
				Intent intent = new Intent(Book3In100Activity.this, Book3In100BookChapterActivity.class);
				intent.putExtra("name", strBookName);
				intent.putExtra("xmlRoot", xmlRoot);
				startActivity(intent);
			}	
		});

		myRequetPermission();
	}
	private void myRequetPermission()
	{
		// The request is made only when none of the three permissions is granted and the
		// "previledge" preference still holds its default of 0.
		if (ActivityCompat.checkSelfPermission(this ,"android.permission.READ_EXTERNAL_STORAGE") 
				!= PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this ,"android.permission.WRITE_EXTERNAL_STORAGE") 
						!= PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(this ,"android.permission.MOUNT_UNMOUNT_FILESYSTEMS") 
								!= PackageManager.PERMISSION_GRANTED) 
			{
				previledgePreference = getSharedPreferences("previledge", Context.MODE_PRIVATE);
				//getSharedPreferences
			    int recorded = previledgePreference.getInt("previledge", 0);
			    if (recorded == 0) { 
			    	//requestPermissions
			    	ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);    
				} 
			}
	}
	/**
	 * Writes 1 whatever the user chose, so myRequetPermission does not ask again on later launches
	 * while the preference keeps that value.
	 */
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults)
	{
		            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		            previledgePreference = getSharedPreferences("previledge", Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor=previledgePreference.edit();
		            editor.putInt("previledge", 1);
		            editor.commit();
	}
	 
	/**
	 * Returns null when parsing throws IOException or XmlPullParserException; the stack trace is
	 * printed and nothing else is reported.
	 */
	private List<Map<String, Object>> Get3In100Menu2List(String strBookKind, String strMenu2, String xmlRoot)
  	{
	      List<Map<String, Object>> list = null;

	      try {
	    	  list = mParse.parse3In100BookInfo(xmlRoot, strMenu2, strBookKind);
	      } catch (IOException e) {
	    	  e.printStackTrace();
	      } catch (XmlPullParserException e) {
	    	  e.printStackTrace();
	      }
	      return list;
  	}
		  
}
