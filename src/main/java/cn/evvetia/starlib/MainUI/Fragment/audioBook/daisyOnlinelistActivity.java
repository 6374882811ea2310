/*
 * Fetches a list of books on a background thread and turns each JSON entry into a map that holds
 * the name under "key" and the id under "value". It hands the result to the UI thread through
 * mHandler, which binds the adapter and the click listener. Tapping a row sends the name and id to
 * the player activity as intent extras. The static list is shared by the worker thread and the
 * handler, and the adapter is set only after the worker has filled it and posted
 * LIST_DAISY_UPDATE.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.starlib.daisyWork.Daisy_ExecJsonClass;
import cn.evvetia.starlib.daisyWork.Daisy_onlineDiasyPlayer;
import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class daisyOnlinelistActivity extends Activity{
	/**
	 * Static, so every instance shares it; the worker thread writes it and the handler reads it.
	 */
	public static List<Map<String,Object>> list=null;
	Daisy_ExecJsonClass daisyJson;
	/**
	 * Intent extra keys used when starting the player: dir_index carries the book id and
	 * dir_callin the book name.
	 */
	public static final String dir_index="com.onine.index";
	public static final String dir_callin="com.online.callin";
	ListView listview=null;
	JSONArray infArray=null;
	private static final int LIST_DAISY_UPDATE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_item);
		this.initLayout();
	}
	
	private void initLayout(){
		daisyJson=new Daisy_ExecJsonClass();
		if(listview==null)
			this.listview=findViewById(R.id.listview);
		daisy_initGUI();
	}
	/**
	 * Created while the activity is on the UI thread, so the ListView is touched only here and
	 * never from the worker thread.
	 */
	public  Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case LIST_DAISY_UPDATE:
				if(list==null || listview==null)
					break;
				listview.setAdapter(new online_daisy_adapter(daisyOnlinelistActivity.this,list));
				listview.setSelection(0);
				listview.setVisibility(View.VISIBLE);
				listview.setOnItemClickListener(new listClickListener());
				break;
			}
		}
	};
	/**
	 * If the fetch returns null, the thread ends without posting. If an exception is thrown, list
	 * keeps whatever it held at that point, and a message goes out only when list is non-null.
	 */
	private void daisy_initGUI(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					infArray=daisyJson.getJsonFromList(0, null, null, null, null);
					if(infArray==null)
						return ;
					// Clearing first means a parse failure leaves list null, so no update is
					// posted.
					list=null;
					list=ListOnlineDaisyData(infArray,0);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list==null)
					return;
				else{
					Message msg=new Message();
					msg.what=LIST_DAISY_UPDATE;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	 /**
	  * Type 0 reads BookName and Id from each entry. Type 2 first swaps items for the ChapterList
	  * of element 0. Any other type still makes one map per entry, with null key and value. For
	  * example, three books at type 0 give three maps.
	  */
	 public List<Map<String,Object>> ListOnlineDaisyData(JSONArray items,int type) throws JSONException{
		 List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		 // A null input gives null rather than an empty list, and callers treat that as "nothing
		 // to show".
		 if(items==null)
			return null;
		 if(type==2){
			items=items.getJSONObject(0).getJSONArray("ChapterList");
			if(items==null)
				return null;
		 }
		 for(int i=0;i<items.length();i++){
			Map<String,Object>map=new HashMap<String,Object>() ;
			JSONObject jsonObj=items.getJSONObject(i);
			String bookName = null;
			String bookId = null;
			// only the book list (type 0) carries name and id
			if(type==0){
				bookName=jsonObj.getString("BookName").toString();
				bookId=jsonObj.getString("Id").toString();
			}
			map.put("key", bookName);
			map.put("value", bookId);
			list.add(map);
		 }
		 return list;
	 }
	 /**
	  * The row map must hold non-null "key" and "value", and the id must parse as an integer,
	  * otherwise the click throws before the player starts.
	  */
	 public  class listClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id){
			Map<String,Object> map=(Map<String,Object>)parent.getItemAtPosition(position);
			String bookName=map.get("key").toString();
			String bookId=map.get("value").toString();
			int sysId=Integer.parseInt(bookId);
			// Stores the book name in the JSON helper before the player is launched.
			daisyJson.setTextPara(bookName);
			Intent intent= new Intent(daisyOnlinelistActivity.this,Daisy_onlineDiasyPlayer.class);
			intent.putExtra(dir_callin, bookName);
			intent.putExtra(dir_index, bookId);
			startActivity(intent);
		}
	 }
}
