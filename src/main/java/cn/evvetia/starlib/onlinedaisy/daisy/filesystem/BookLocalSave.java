/*
 * Stores and reads back the last listening position of a book in Android SharedPreferences. Each
 * book gets its own preferences file named by daisyID. Within that file each index has one string
 * entry of the form id=...,title=.... saveCurDaisyPosition writes that entry, and getDaisyPosition
 * parses it back into a map with the keys id and title.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 存放上次听书位置和听书序列
 * 
 *
 */
public class BookLocalSave {
	Context mContext = null;
	public BookLocalSave(Context context) {
		mContext = context;
	}
	/**
	 * A later save with the same daisyID and index overwrites the earlier entry.
	 */
	public void saveCurDaisyPosition(String daisyID, int daisyIndex, String daisyPlayID, String daisyPlayTitle){

		//初始化偏好设置SharedPreferences对象
		SharedPreferences prefs = mContext.getSharedPreferences(daisyID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		//保存entry
		editor.putString("index" + String.valueOf(daisyIndex), "id=" + daisyPlayID + ",title=" + daisyPlayTitle);

		//提交数据
		editor.commit();
	}
	
	public Map<String, Object> getDaisyPosition(String daisyID, int daisyIndex){
		Map<String, Object> daisyPosition = new HashMap<String, Object>();
		
		//获取偏好设置SharedPreferences对象
		SharedPreferences prefs = mContext.getSharedPreferences(daisyID, Context.MODE_PRIVATE);
		
		//获取title的值
		String idWithTitle = prefs.getString("index" + String.valueOf(daisyIndex), "");
		// Worked example: for the stored value id=7,title=Ch1 the id runs from index 3 to the
		// comma at 4, giving 7. The title search then finds "title" at 5, plus 5 is 10, and the
		// substring from 11 skips the equals sign, giving Ch1.
		int titleStart = idWithTitle.indexOf("id=", 0) + 3;
		if(titleStart < 0){
			return null;
		}
		// When nothing was saved for this index, the empty default has no comma, so the method
		// returns null here.
		int titleEnd = idWithTitle.indexOf(",", titleStart);
		if(titleEnd < 0){
			return null;
		}
		String daisyPlayID = idWithTitle.substring(titleStart, titleEnd);
		titleStart = idWithTitle.indexOf("title", titleEnd) + 5;
		if(titleStart < 0){
			return null;
		}
		titleEnd = idWithTitle.length();
		String daisyPlayTitle = idWithTitle.substring(titleStart + 1, titleEnd);
		
		daisyPosition.put("id", daisyPlayID);
		daisyPosition.put("title", daisyPlayTitle);
		return daisyPosition;
		
	}
	
	

}
