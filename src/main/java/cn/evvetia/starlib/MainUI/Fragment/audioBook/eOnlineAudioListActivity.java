/*
 * Loads one page of audio titles for a category passed in the intent and shows it at once without
 * pictures. It then rebuilds the list with downloaded, scaled cover images and shows it again. A
 * worker thread fetches and parses, and mHandler binds the adapter on LIST_UI_UPDATE. On
 * LIST_UI_IMAGE_UPDATE the handler starts a second worker that re-parses the same infArray with
 * images and posts LIST_UI_UPDATE again. Clicking a row builds a detail request URL and opens the
 * chapter activity.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.starlib.MainUI.Fragment.adapter.AdapterUtil;
import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class eOnlineAudioListActivity extends Activity {
	/**
	 * Static and shared between the worker threads and the handler; each parse pass replaces it as
	 * a whole.
	 */
	public static List<Map<String,Object>> list=null;
	ListView listview=null;
	EAudio_Json json=null;
	JSONArray infArray=null;
	online_audio_list_adpater listAdapter=null;
	/**
	 * Both category values come from the launching intent, and CategoryCode selects what is
	 * fetched.
	 */
	private String CategoryName=null;
	private String CategoryCode=null;
	private static final int LIST_UI_UPDATE=0;
	private static final int LIST_UI_IMAGE_UPDATE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ebook_list_item);
		this.initLayout();
	}
	private void initLayout(){
		Intent intent=this.getIntent();
		this.CategoryName=intent.getStringExtra("CategoryName");
		this.CategoryCode=intent.getStringExtra("CategoryCode");
		this.json=new EAudio_Json();
		this.listview=findViewById(R.id.listview);
		this.listAdapter=new online_audio_list_adpater(this);
		
		// show the list without images first, then reload it with images
		new Thread(new Runnable(){
			@Override
			public void run(){
				infArray=json.getJsonFromList(1,CategoryCode,null,"1","10");
				// A null fetch ends the thread, so neither message is posted and the list stays
				// unbound.
				if(infArray==null)
					return ;
				try{
					list=ListOnlineData(infArray,0,false);
					Message msg=new Message();
					msg.what=LIST_UI_UPDATE;
					mHandler.sendMessage(msg);
					try {
						// The pause falls after the text-only update is posted and before the
						// image pass is requested, so the plain list goes out first.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg1 = new Message();
					msg1.what = LIST_UI_IMAGE_UPDATE;
					mHandler.sendMessage(msg1);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public  Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case LIST_UI_UPDATE:
				if(list==null || listview==null)
					break;
				listAdapter.setListData(list);
				listview.setAdapter(listAdapter);
				listview.setSelection(0);
				listview.setVisibility(View.VISIBLE);
				listview.setOnItemClickListener(new listClickListener());
				break;
			// The image downloads run on a new thread because this handler runs on the UI thread.
			// If parsing throws, list keeps its text-only value and the same rows are posted
			// again.
			case LIST_UI_IMAGE_UPDATE:
				new Thread(new Runnable(){
					@Override
					public void run(){
						try {
							list=ListOnlineData(infArray,0,true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what=LIST_UI_UPDATE;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			}
		}
	};

	/**
	 * Every entry must have all seven fields, since a missing one throws and aborts the whole
	 * pass. With isLoadImage true, each ImageUrl is downloaded and passed to zoomImg with 200 and
	 * 300. A failed download leaves no "icon" entry. "value" holds the image URL, not a name.
	 */
	private List<Map<String,Object>> ListOnlineData(JSONArray data,int listId,boolean isLoadImage) throws JSONException {
		List<Map<String,Object>> list= new ArrayList<Map<String,Object>>();
		for(int i=0;i<data.length();i++){
			Map<String,Object>map=new HashMap<String,Object>();
			JSONObject jsonObj=data.getJSONObject(i);
			String imageUrl=null;
			String key=jsonObj.getString("Title").toString();
			String value=jsonObj.getString("ImageUrl").toString();
			String Author=jsonObj.getString("Author").toString();
			String Abstract=jsonObj.getString("Abstract").toString();
			String DbCode=jsonObj.getString("DbCode").toString();
			String SysId=jsonObj.getString("SysId").toString();
			String browseCount = jsonObj.getString("BrowseCount").toString();
			if(isLoadImage){
				imageUrl=value;
				Bitmap image=AdapterUtil.returnBitMap(imageUrl);
				if(image!=null){
					image=AdapterUtil.zoomImg(image,200,300);
					map.put("icon", image);
				}
			}
			else{
				map.put("icon", null);
			}
			map.put("key", key);
			map.put("value", value);
			map.put("Author", Author);
			map.put("Abstract", Abstract);
			map.put("DbCode", DbCode);
			map.put("SysId", SysId);
			map.put("BrowseCount", browseCount);
			list.add(map);
		}
		return list;
	}

	public  class listClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id){
			Map<String,Object> map=(Map<String,Object>)parent.getItemAtPosition(position);
			String key=map.get("key").toString();//BookName
			String value=map.get("value").toString();//BookImageUrl
			String Author=map.get("Author").toString();
			String Abstract=map.get("Abstract").toString();
            String DbCode=map.get("DbCode").toString();
            String SysId=map.get("SysId").toString();
			Intent intent=new Intent(eOnlineAudioListActivity.this,eOnlineChapterActivity.class);
			// The detail URL is built from the row's DbCode and SysId and passed as BookUrl,
			// together with the display fields the chapter screen shows.
			String url="http://audio-library.example/API/AudioInterface.ashx?requestType=GetAudioDetail&dbCode="+DbCode+"&sysid="+SysId;
			intent.putExtra("BookName", key);
			intent.putExtra("BookUrl", url);
			intent.putExtra("BookAuthor", Author);
			intent.putExtra("BookIntroduce", Abstract);
			// Always "sound" for rows opened from this list.
			intent.putExtra("Bookstyle", "sound");
			intent.putExtra("BookIconUrl", value);
			startActivity(intent);
		}
    }
}
