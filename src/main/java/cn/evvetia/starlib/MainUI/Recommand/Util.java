/*
 * Stores several book lists in app-private SharedPreferences files (downloads, finished downloads,
 * favorites, history), each as a count key plus 1-based slot strings keyed by the list name and
 * slot number, and mirrors each list in a static cache of six-field maps. The Load methods fill a
 * cache once by parsing slot strings in "Key:value|" form with getValidData. Insert methods append
 * a slot, and delete methods shift later slots down and lower the count. Each list's getters
 * rebind a static SharedPreferences field that its setters write through, so a getter for that
 * list must run before a setter. It also keeps voice settings, per-book section and start progress
 * and the current book's fields, and fetches a bitmap over HTTP.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import cn.evvetia.starlib.MainUI.Recommand.download.RecommandDownTask;
import cn.evvetia.starlib.MainUI.wxapi.shareData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
	/**
	 * getFavoriteCountEt and getFavoriteStringEt bind favoritePrefences, and the Et setters write
	 * through it; voiceSetPreferences is rebound to the "voice" file on every voice call.
	 */
	public static SharedPreferences favoritePrefences,voiceSetPreferences;
	public static final int ONLINE_FAVORITELIST_COMPLETE = 30;
	public static final int ONLINE_HISTORYLIST_COMPLETE = 31;
	
	public static void setSysSetPreferences(Activity activity,String key, int bContent){
		voiceSetPreferences = activity.getSharedPreferences("voice", Context.MODE_PRIVATE);
	    SharedPreferences.Editor bookeditor = voiceSetPreferences.edit();  
	    bookeditor.putInt(key, bContent);
	    bookeditor.commit();	              
	}
	public static int getSysSetPreferences(Activity activity,String key){
		voiceSetPreferences = activity.getSharedPreferences("voice", Context.MODE_PRIVATE);
		// An unset key reads as 50, so a fresh install sees 50 for every voice setting.
		int iValue = voiceSetPreferences.getInt(key, 50);
		return iValue;
	}
	
	public static SharedPreferences downloadPrefences;//下载列表保存
	/**
	 * Returns the stored download count, 0 when absent. It also binds downloadPrefences, which
	 * setDownloadCount and setDownloadString dereference, so call a getter first.
	 */
	public static int getDownloadCount(Activity activity){
		downloadPrefences = activity.getSharedPreferences("download", Context.MODE_PRIVATE);
		return downloadPrefences.getInt("downloadIndex", 0);
	}
	public static void setDownloadCount(Activity activity,int i){
	    SharedPreferences.Editor bookeditor = downloadPrefences.edit();  
	    bookeditor.putInt("downloadIndex", i);
	    bookeditor.commit();	              
	}
	public static String getDownloadString(Activity activity,int index){
		// Slots are keyed by appending the 1-based index, so slot 3 is "downloadIndex3", stored
		// beside the count key "downloadIndex" in the same file.
		String sKey = "downloadIndex" + String.valueOf(index);	
		downloadPrefences = activity.getSharedPreferences("download", Context.MODE_PRIVATE);
		// A missing slot reads as "", which the loaders treat as the end of the list.
		return downloadPrefences.getString(sKey,"");
	}
	public static void setDownloadString(Activity activity,int index,String sEntry){
		String sKey = "downloadIndex" + String.valueOf(index);
	    SharedPreferences.Editor bookeditor = downloadPrefences.edit();  
	    bookeditor.putString(sKey, sEntry);
	    bookeditor.commit();								
	}
	public static final String token_sValue = "bookValue";
	public static final String token_sImage = "bookImage";
	public static final String token_bookName = "bookName";
	public static final String token_bookUrl = "bookUrl";
	public static final String token_author = "bookAuthor";
	public static final String token_content = "bookContent";
	/**
	 * Current book details read by formatPrefenceData; the token_* constants above match the
	 * prefixes it writes.
	 */
	public static String sCurBookName;	// 当前书名
	public static String sCurBookUrl;	// 当前网址
	public static String sAuthor;		// 作者
	public static String sContent;		// 内容
	public static String sImage;		// 封面
	public static String sValue;
	
	/**
	 * In-memory rows for the download list, each a map with the six Book* keys; LoadDownloadList
	 * fills it once and then hands back the same list while it is non-empty.
	 */
	public static List<Map<String, Object>> downloadList=null;	
	/**
	 * Appends a row to the cache only, without touching storage; the activity argument is not
	 * used.
	 */
	public static void  InsertDataToDownloadList(Activity activity,String sBookName,String sBookUrl,String sBookstyle,String sAuthor,String sIntroduce,String sIconUrl)
	{
		if(downloadList==null)
			downloadList = new ArrayList<Map<String, Object>>();				
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("BookName",sBookName); 
		item.put("BookUrl",sBookUrl);
		item.put("Bookstyle",sBookstyle);
		item.put("BookAuthor",sAuthor);
		item.put("BookIntroduce",sIntroduce);
		item.put("BookIconUrl", sIconUrl);
		downloadList.add(item);
	}
	public static List<Map<String, Object>> LoadDownloadList(Activity activity)
	{
		if(downloadList==null)
			downloadList = new ArrayList<Map<String, Object>>();	
		int iCount = getDownloadCount(activity);
		// A stored count of 0 returns null rather than an empty list, before the cache is looked
		// at.
		if(iCount==0)
			return null;
		// A non-empty cache is returned without rereading storage, so slots written after the
		// first load are not picked up here.
		if(downloadList.size()>0) return downloadList;
		
		String sString;
		if(iCount > 0){
			// Reads slots 1..count, and the first empty slot ends the load, so a slot blanked in
			// the middle hides every later one. Each slot is parsed into six fields;
			// "BookName:A|BookUrl:u|" gives BookName "A", BookUrl "u" and null for the four absent
			// tokens.
			for (int i = 0; i < iCount; i++) {				
				sString = getDownloadString(activity,i + 1);
				if (sString.length() > 0) {
					InsertDataToDownloadList(activity,
							getValidData("BookName:", sString),
							getValidData("BookUrl:", sString),
							getValidData("Bookstyle:", sString),
							getValidData("BookAuthor:", sString),
							getValidData("BookIntroduce:", sString),
							getValidData("BookIconUrl:", sString));
				} else {
					break;
				}
			}
		}
		return downloadList;
	}
	/**
	 * Writes "" into slot iValue and lowers the count by one without shifting later slots. An
	 * iValue above the count is ignored, while iValue 0 blanks the key "downloadIndex0", which no
	 * loader reads.
	 */
	public static void emptyDownloadData(Activity activity,int iValue)
	{
		int iCountValue = getDownloadCount(activity);
		if(iValue>iCountValue) return;//要删除项不存在,		

		String sKey = "downloadIndex" + String.valueOf(iValue);	
	    SharedPreferences.Editor bookeditor = downloadPrefences.edit();  
	    bookeditor.putString(sKey, "");
		bookeditor.commit();			
		iCountValue--;//计数减1
		setDownloadCount(activity,iCountValue);
	}
	
	/**
	 * row is the list's 0-based row, stored in slot row+1. Shifts entries down from that slot,
	 * taking slot i from slot i+1. With a count of 3 and row 1, slot 2 gets slot 3 and slot 3 gets
	 * the absent slot 4, which reads as "". The count then becomes 2.
	 */
	public static void doDelDownload(Activity activity,int row){
		int iCount = getDownloadCount(activity);
		int index = row + 1;
		
		if(iCount==1){
			// With one entry, this drops the stored count from 1 to 0, so the loaders see no
			// entries even though slot 1 keeps its string.
			emptyDownloadData(activity,0);
		}else{
			for(int i=index;i<=iCount;i++){			
				String sString = getDownloadString(activity,i + 1);
				setDownloadString(activity,i, sString);			
			}
			if(index==iCount){
				setDownloadString(activity,index, "");
			}
			iCount--;
			if(iCount>0)
				setDownloadCount(activity,iCount);
			else
				setDownloadCount(activity,0);
		}
	}
	
	/**
	 * The match is on the whole stored slot string, not on a parsed field.
	 */
	public static boolean IsExistDownloadValue(Activity activity,String sValue){//判断数据是否已经存在
		int iCountValue = getDownloadCount(activity);
		for(int i=0;i<iCountValue;i++){
			String sValueTemp = getDownloadString(activity,i + 1);
			if (sValueTemp.equals(sValue))
				return true;
		}
		return false;
	}
	/**
	 * Appends sValue as slot count+1 and returns true, or returns false without writing when an
	 * identical string is already stored. With a count of 2, the count becomes 3 and slot 3 gets
	 * sValue. The count is written before the slot, and downloadList is not updated.
	 */
	public static boolean InsertDownloadValueToXML(Activity activity,String sValue){
		int iCountValue = getDownloadCount(activity);
		if (IsExistDownloadValue(activity,sValue))
			return false;
		iCountValue++;
		setDownloadCount(activity,iCountValue);
		setDownloadString(activity,iCountValue, sValue);			
		return true;
	}
	
	//已下载列表
	public static SharedPreferences finishDownloadPrefences;
	/**
	 * The finished list uses the same layout as the download list, in the "finishDownload" file
	 * with count key "finishDownloadIndex"; these getters bind finishDownloadPrefences for the
	 * setters below.
	 */
	public static int getFinishDownloadCount(Activity activity){
		finishDownloadPrefences = activity.getSharedPreferences("finishDownload", Context.MODE_PRIVATE);
		return finishDownloadPrefences.getInt("finishDownloadIndex", 0);
	}
	public static void setFinishDownloadCount(Activity activity,int i){
	    SharedPreferences.Editor bookeditor = finishDownloadPrefences.edit();  
	    bookeditor.putInt("finishDownloadIndex", i);
	    bookeditor.commit();	              
	}
	public static String getFinishDownloadString(Activity activity,int index){
		String sKey = "finishDownloadIndex" + String.valueOf(index);	
		finishDownloadPrefences = activity.getSharedPreferences("finishDownload", Context.MODE_PRIVATE);
		return finishDownloadPrefences.getString(sKey,"");
	}
	public static void setFinishDownloadString(Activity activity,int index,String sEntry){
		String sKey = "finishDownloadIndex" + String.valueOf(index);
	    SharedPreferences.Editor bookeditor = finishDownloadPrefences.edit();  
	    bookeditor.putString(sKey, sEntry);
	    bookeditor.commit();								
	}
	
	public static List<Map<String, Object>> finishDownloadList=null;	
	public static void  InsertDataToFinishDownloadList(String sBookName,String sBookUrl,String sBookstyle,String sAuthor,String sIntroduce,String sIconUrl)
	{
		if(finishDownloadList==null)
			finishDownloadList = new ArrayList<Map<String, Object>>();				
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("BookName",sBookName); 
		item.put("BookUrl",sBookUrl);
		item.put("Bookstyle",sBookstyle);
		item.put("BookAuthor",sAuthor);
		item.put("BookIntroduce",sIntroduce);
		item.put("BookIconUrl", sIconUrl);
		finishDownloadList.add(item);
	}
	public static List<Map<String, Object>> LoadFinishDownloadList(Activity activity)
	{
		if(finishDownloadList==null)
			finishDownloadList = new ArrayList<Map<String, Object>>();	
		int iCount = getFinishDownloadCount(activity);
		// Unlike LoadDownloadList, a count of 0 gives the cached or a new empty list, never null.
		if(finishDownloadList.size()>0) return finishDownloadList;
		
		String sString;
		if(iCount > 0){
			for (int i = 0; i < iCount; i++) {				
				sString = getFinishDownloadString(activity,i + 1);
				if (sString.length() > 0) {
					InsertDataToFinishDownloadList(
							getValidData("BookName:", sString),
							getValidData("BookUrl:", sString),
							getValidData("Bookstyle:", sString),
							getValidData("BookAuthor:", sString),
							getValidData("BookIntroduce:", sString),
							getValidData("BookIconUrl:", sString));
				} else {
					break;
				}
			}
		}
		return finishDownloadList;
	}
	public static void emptyFinishDownloadData(Activity activity,int iValue)
	{
		int iCountValue = getFinishDownloadCount(activity);
		if(iValue>iCountValue) return;//要删除项不存在,		

		String sKey = "finishDownloadIndex" + String.valueOf(iValue);	
	    SharedPreferences.Editor bookeditor = finishDownloadPrefences.edit();  
	    bookeditor.putString(sKey, "");
		bookeditor.commit();			
		iCountValue--;//计数减1
		setFinishDownloadCount(activity,iCountValue);
	}
	
	public static void doDelFinishDownload(Activity activity,int row){
		int iCount = getFinishDownloadCount(activity);
		int index = row + 1;	// 存储从1开始
		
		if(iCount==1){
			// Count 1: this blanks key "finishDownloadIndex0" and sets the count to 0, leaving
			// slot 1's string stored past the count.
			emptyFinishDownloadData(activity,0);
		}else{
			for(int i=index;i<=iCount;i++){			
				String sString = getFinishDownloadString(activity,i + 1);
				setFinishDownloadString(activity,i, sString);			
			}
			if(index==iCount){
				setFinishDownloadString(activity,index, "");
			}
			iCount--;
			if(iCount>0)
				setFinishDownloadCount(activity,iCount);
			else
				setFinishDownloadCount(activity,0);
		}
		// remove(int) throws IndexOutOfBoundsException when row is not below the cache size.
		if(finishDownloadList!=null)
			finishDownloadList.remove(row);
	}
	
	public static boolean IsExistFinishDownloadValue(Activity activity,String sValue){//判断数据是否已经存在
		int iCountValue = getFinishDownloadCount(activity);
		for(int i=0;i<iCountValue;i++){
			String sValueTemp = getFinishDownloadString(activity,i + 1);
			if (sValueTemp.equals(sValue))
				return true;
		}
		return false;
	}
	/**
	 * Same append-unless-duplicate rule as InsertDownloadValueToXML, applied to the finished list;
	 * finishDownloadList is not updated.
	 */
	public static boolean InsertFinishDownloadValueToXML(Activity activity,String sValue){
		int iCountValue = getFinishDownloadCount(activity);
		if (IsExistFinishDownloadValue(activity,sValue))
			return false;
		iCountValue++;
		setFinishDownloadCount(activity,iCountValue);
		setFinishDownloadString(activity,iCountValue, sValue);			
		return true;
	}
	
//收藏列表	
	public static SharedPreferences bookPreferences;
	/**
	 * Binds bookPreferences to the "favorite" file. setFavoriteCount and setPrefenceString write
	 * through that field, so after getBookInfoPreference or setBookInfoPreference rebinds it, a
	 * favorite getter must run before those setters.
	 */
	public static int getFavoriteCount(Activity activity){
		bookPreferences = activity.getSharedPreferences("favorite", Context.MODE_PRIVATE);
		return bookPreferences.getInt("favoriteIndex", 0);
	}
	public static void setFavoriteCount(Activity activity,int i){
	    SharedPreferences.Editor bookeditor = bookPreferences.edit();  
	    bookeditor.putInt("favoriteIndex", i);
	    bookeditor.commit();	              
	}
	/**
	 * sBookUrl must be non-null; it is compared with the whole string in each slot 1..count.
	 */
	public static boolean IsFavoriteExistUrl(Activity activity,String sBookUrl){//判断是否存在
		int iCount = getFavoriteCount(activity);
	
		for(int i=0;i<iCount;i++){			
			String sString=getPrefenceString(activity,i+1);
			if(sBookUrl.equals(sString))
				return true;
		}
		return false;
	}
	/**
	 * Opens the file named sPreferenceName and reads the key of the same name, the
	 * "section=..|start=..|" string setBookInfoPreference writes, or "" if unset. bookPreferences
	 * is left bound to that file.
	 */
	public static String getBookInfoPreference(Activity activity,String sPreferenceName){
		bookPreferences = activity.getSharedPreferences(sPreferenceName, Context.MODE_PRIVATE);
		return bookPreferences.getString(sPreferenceName, "");
	}
	public static String getPrefenceString(Activity activity,int index){
		String sKey = "favoriteIndex" + String.valueOf(index);	
		bookPreferences = activity.getSharedPreferences("favorite", Context.MODE_PRIVATE);
		return bookPreferences.getString(sKey,"");
	}
	public static void setPrefenceString(Activity activity,int index,String sEntry){
		String sKey = "favoriteIndex" + String.valueOf(index);
	    SharedPreferences.Editor bookeditor = bookPreferences.edit();  
	    bookeditor.putString(sKey, sEntry);
	    bookeditor.commit();								
	}
	
	/**
	 * index is taken as the 1-based slot: each slot from index to count-1 takes the next slot's
	 * string, then the count drops by one. With count 3 and index 1, slot 1 gets slot 2, slot 2
	 * gets slot 3, the count becomes 2, and slot 3 stays stored past the count. A count of 1
	 * clears the whole "favorite" file instead.
	 */
	public static void doDelFavorite(Activity activity,int index){
		int iCountValue = getFavoriteCount(activity);
		if(iCountValue==1){
			emptyPrefenceData(activity,"favorite");
		}else{
			for(int i=index;i<iCountValue;i++){			
				String sString=getPrefenceString(activity,i + 1);
				setPrefenceString(activity,i, sString);			
			}
			if(index==iCountValue){
				setPrefenceString(activity,index, "");
			}
			iCountValue--;
			if(iCountValue>0)
				setFavoriteCount(activity,iCountValue);
			else
				setFavoriteCount(activity,0);
		}
		// Rebinds bookPreferences to "favorite"; the returned count is discarded.
		getFavoriteCount(activity);
	}
	
	/**
	 * Same "favorite" file as getFavoriteCount, through a separate field; the Et methods and the
	 * others share storage.
	 */
	public static int getFavoriteCountEt(Activity activity){
		favoritePrefences = activity.getSharedPreferences("favorite", Context.MODE_PRIVATE);
		return favoritePrefences.getInt("favoriteIndex", 0);
	}
	
	public static void setFavoriteCountEt(Activity activity,int i){
	    SharedPreferences.Editor bookeditor = favoritePrefences.edit();  
	    bookeditor.putInt("favoriteIndex", i);
	    bookeditor.commit();	              
	}
	
	public static String getFavoriteStringEt(Activity activity,int index){
		String sKey = "favoriteIndex" + String.valueOf(index);	
		favoritePrefences = activity.getSharedPreferences("favorite", Context.MODE_PRIVATE);
		return favoritePrefences.getString(sKey,"");
	}
	
	/**
	 * Same check as IsFavoriteExistUrl, read through favoritePrefences; sBookUrl must be non-null.
	 */
	public static boolean IsFavoriteExistUrlEt(Activity activity,String sBookUrl){//判断是否存在
		int iCount = getFavoriteCountEt(activity);
	
		for(int i=0;i<iCount;i++){			
			String sString=getFavoriteStringEt(activity,i+1);
			if(sBookUrl.equals(sString))
				return true;
		}
		return false;
	}
	
	public static void setFavoriteStringEt(Activity activity,int index,String sEntry){
		String sKey = "favoriteIndex" + String.valueOf(index);
	    SharedPreferences.Editor bookeditor = favoritePrefences.edit();  
	    bookeditor.putString(sKey, sEntry);
	    bookeditor.commit();								
	}
	
	/**
	 * Row cache for the favorites; DoDelFavoriteDataEt removes rows from it, while doDelFavorite
	 * leaves it as is.
	 */
	public static List<Map<String, Object>> favoriteList=null;	
	public static void  InsertDataToFavoriteListEt(Activity activity,String sBookName,String sBookUrl,String sBookstyle,String sAuthor,String sIntroduce,String sIconUrl)
	{
		if(favoriteList==null)
			favoriteList = new ArrayList<Map<String, Object>>();				
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("BookName",sBookName); 
		item.put("BookUrl",sBookUrl);
		item.put("Bookstyle",sBookstyle);
		item.put("BookAuthor",sAuthor);
		item.put("BookIntroduce",sIntroduce);
		item.put("BookIconUrl", sIconUrl);
		favoriteList.add(item);
	}
	
	public static List<Map<String, Object>> LoadFavoriteListEt(Activity activity)
	{
		if(favoriteList==null)
			favoriteList = new ArrayList<Map<String, Object>>();	
		int iCount = getFavoriteCountEt(activity);
		// Same null-on-zero and cached-return rules as LoadDownloadList, here for favorites.
		if(iCount==0)
			return null;
		if(favoriteList.size()>0) return favoriteList;
		
		String sString;
		if(iCount > 0){
			for (int i = 0; i < iCount; i++) {				
				sString = getFavoriteStringEt(activity,i + 1);
				if (sString.length() > 0) {
					InsertDataToFavoriteListEt(activity,
							getValidData("BookName:", sString),
							getValidData("BookUrl:", sString),
							getValidData("Bookstyle:", sString),
							getValidData("BookAuthor:", sString),
							getValidData("BookIntroduce:", sString),
							getValidData("BookIconUrl:", sString));
				} else {
					break;
				}
			}
		}

		return favoriteList;
	}
	
	/**
	 * iValue is the 0-based row; a row at or past the count returns without change. Otherwise slot
	 * i takes slot i+1 for i from iValue+1 to count-1, the count drops by one and the cached row
	 * is removed. With count 3 and iValue 0, slot 1 gets slot 2, slot 2 gets slot 3 and the count
	 * becomes 2. With iValue 2, no slot moves and only the count shrinks.
	 */
	public static void DoDelFavoriteDataEt(Activity activity,int iValue)
	{
		int iCountValue = getFavoriteCountEt(activity);
		if(iValue+1>iCountValue) return;//要删除项不存在,		
		if(iCountValue==1)
			EmptyFavoriteDataEt(activity);
		else{
			for(int i=iValue+1;i<iCountValue;i++){			
				String sString=getFavoriteStringEt(activity,i+1);
				setFavoriteStringEt(activity,i,sString);			
			}
			if(iValue==iCountValue){
				setFavoriteStringEt(activity,iValue, "");
			}			
		}
		// Runs on both branches. After EmptyFavoriteDataEt this writes 0 back into the cleared
		// file.
		setFavoriteCountEt(activity,iCountValue-1);
		if(favoriteList!=null&&iValue<favoriteList.size())
			favoriteList.remove(iValue);
	}
	
	/**
	 * Clears every key in "favorite" and in "favoriteindex"; favoriteList keeps its rows.
	 */
	public static void EmptyFavoriteDataEt(Activity activity){
		emptyPrefenceData(activity,"favorite");
	}
	
	
//历史列表
	public static SharedPreferences historyPrefences;
	/**
	 * History uses the "history" file, with count key "historyIndex" and slots "historyIndex<n>";
	 * these getters bind historyPrefences for the setters.
	 */
	public static int getHistoryCount(Activity activity){
		historyPrefences = activity.getSharedPreferences("history", Context.MODE_PRIVATE);
		return historyPrefences.getInt("historyIndex", 0);
	}
	
	public static void setHistoryCount(Activity activity,int i){
	    SharedPreferences.Editor bookeditor = historyPrefences.edit();  
	    bookeditor.putInt("historyIndex", i);
	    bookeditor.commit();	              
	}
	
	public static String getHistoryPrefenceString(Activity activity,int index){
		String sKey = "historyIndex" + String.valueOf(index);	
		historyPrefences = activity.getSharedPreferences("history", Context.MODE_PRIVATE);
		return historyPrefences.getString(sKey,"");
	}
	
	public static void setHistoryPrefenceString(Activity activity,int index,String sEntry){
		String sKey = "historyIndex" + String.valueOf(index);
	    SharedPreferences.Editor bookeditor = historyPrefences.edit();  
	    bookeditor.putString(sKey, sEntry);
	    bookeditor.commit();								
	}
	
	public static int mHistoryIndex = 0;
	
	/**
	 * sBookUrl must be non-null.
	 */
	public static boolean IsExistHistoryUrl(Activity activity,String sBookUrl){//判断是否存在
		int iCount = getHistoryCount(activity);
		for(int i=0;i<iCount;i++){			
			String sString = getHistoryPrefenceString(activity,i+1);
			if(sBookUrl.equals(sString))
				return true;
		}
		return false;
	}
	
	public static shareData BookShareData = new shareData();
	public static RecommandDownTask downTask = null;
	/**
	 * Blocking HTTP fetch and decode, so it must be called off the Android main thread. Returns
	 * null for a malformed URL, an I/O failure, or data BitmapFactory cannot decode.
	 */
	public static final Bitmap returnBitMap(String url) { // 从网址获取图片
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static List<Map<String, Object>> historyList=null;	
	public static void  InsertDataToHistoryListEt(Activity activity,String sBookName,String sBookUrl,String sBookstyle,String sAuthor,String sIntroduce,String sIconUrl)
	{
		if(historyList==null)
			historyList = new ArrayList<Map<String, Object>>();				
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("BookName",sBookName); 
		item.put("BookUrl",sBookUrl);
		item.put("Bookstyle",sBookstyle);
		item.put("BookAuthor",sAuthor);
		item.put("BookIntroduce",sIntroduce);
		item.put("BookIconUrl", sIconUrl);
		historyList.add(item);
	}
	
	
	public static List<Map<String, Object>> LoadHistoryListEt(Activity activity)
	{
		if(historyList==null)
			historyList = new ArrayList<Map<String, Object>>();	
		int iCount = getHistoryCount(activity);
		// Null on a zero count; a non-empty cache is returned without rereading storage.
		if(iCount==0)
			return null;
		if(historyList.size()>0) return historyList;
		
		String sString;
		if(iCount > 0){
			for (int i = 0; i < iCount; i++) {				
				sString = getHistoryPrefenceString(activity,i + 1);
				// Empty slots do not stop this loop: each still adds a row whose six values are
				// all null, since getValidData finds no token in "".
				InsertDataToHistoryListEt(activity,
							getValidData("BookName:", sString),
							getValidData("BookUrl:", sString),
							getValidData("Bookstyle:", sString),
							getValidData("BookAuthor:", sString),
							getValidData("BookIntroduce:", sString),
							getValidData("BookIconUrl:", sString));
			}
		}
		return historyList;
	}
	
	/**
	 * row is 0-based and stored at row+1, with the same shifting as doDelFavorite. With count 3
	 * and row 0, slot 1 gets slot 2, slot 2 gets slot 3 and the count becomes 2. historyList is
	 * not changed.
	 */
	public static void doDelHistory(Activity activity,int row){
		int iCount = getHistoryCount(activity);
		int index = row + 1;	// 存储从1开始
		
		if(iCount==1){
			emptyPrefenceData(activity,"history");
		}else{
			for(int i=index;i<iCount;i++){			
				String sString=getHistoryPrefenceString(activity,i + 1);
				setHistoryPrefenceString(activity,i, sString);			
			}
			if(index==iCount){
				setHistoryPrefenceString(activity,index, "");
			}
			iCount--;
			if(iCount>0)
				setHistoryCount(activity,iCount);
			else
				setHistoryCount(activity,0);
		}
	}
	
	/**
	 * Clears "history" and "historyindex"; historyList keeps its rows.
	 */
	public static void EmptyHistoryDataEt(Activity activity){
		emptyPrefenceData(activity,"history");
	}
	
	/**
	 * Saves progress as "section=3|start=120|" for iSection 3 and iStartPlay 120, in a file named
	 * sPreferenceName under a key of the same name. This rebinds bookPreferences to that file, so
	 * the favorite setters need a favorite getter first.
	 */
	public static void setBookInfoPreference(Activity activity,String sPreferenceName, int iSection, int iStartPlay){
			String strValue;
			strValue ="section="+String.valueOf(iSection)+"|start="+String.valueOf(iStartPlay)+"|";
		    bookPreferences = activity.getSharedPreferences(sPreferenceName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor bookeditor = bookPreferences.edit();  
		    bookeditor.putString(sPreferenceName, strValue);
		    bookeditor.commit();	                
	} 
	
	/**
	 * iValue goes to doDelFavorite as a 1-based slot but to doDelHistory as a 0-based row; any
	 * other name does nothing.
	 */
	public static void delPrefenceString(Activity activity,int iValue,String PreferenceName)
	{
		if(PreferenceName.equals("favorite")){
			doDelFavorite(activity,iValue);
		}else if(PreferenceName.equals("history")){
			doDelHistory(activity,iValue);
		}
	}
	
	/**
	 * Clears every key in the file PrefenceName and in a second file named PrefenceName+"index",
	 * such as "history" and "historyindex".
	 */
	public static void emptyPrefenceData(Activity activity,String PrefenceName)
	{
		String index=PrefenceName+"index";
		SharedPreferences sharedPreferences = activity.getSharedPreferences(PrefenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();	
		SharedPreferences indexPrefences=activity.getSharedPreferences(index, Context.MODE_PRIVATE);
		SharedPreferences.Editor indexEditor=indexPrefences.edit();
		indexEditor.clear();
		indexEditor.commit();
	}
	
	
	//函数名：getValidData 
	//作用：返回有效字符
	public static String getValidData(String sToken, String sCurSentence) {
		int iStartToken, iLastSpar, iStartPos;
		String sValid = null;
		if (sCurSentence == null)
			return sValid;
		if (sToken == null)
			return sValid;
		// Returns the text between the first occurrence of sToken and the first "|" at or after
		// it. It returns null when either argument is null, the token is absent, or no "|"
		// follows. For "BookName:A|BookUrl:u|" and "BookUrl:", the token starts at 11, the value
		// at 19 and the bar at 20, giving "u".
		iStartToken = sCurSentence.indexOf(sToken);
		if (iStartToken >= 0) {
			iStartPos = iStartToken + sToken.length();
			iLastSpar = sCurSentence.indexOf("|", iStartToken);
			if (iLastSpar > 0){
				sValid = sCurSentence.substring(iStartPos, iLastSpar);
			}
		}
		return sValid;
	}
	
	public static String formatPrefenceData(){//格式化书籍信息
		String bookName,bookUrl,author,content,value,image;
		bookName="bookName-"+sCurBookName;
		bookUrl="bookUrl-"+sCurBookUrl;
		author="bookAuthor-"+sAuthor;
		content="bookContent-"+sContent;
		image="bookImage-"+sImage;
		value="bookValue-"+sValue;
		// Joins the six current-book fields as
		// "bookName-<name>|bookUrl-<url>|bookAuthor-…|bookContent-…|bookImage-…|bookValue-…|"; an
		// unset field appears as the text "null", as in "bookName-null|".
		String sString = bookName+"|"+bookUrl+"|"+author+"|"+content+"|"+image+"|"+value+"|";	
		return sString;
	}

	public static void InitUtil(Activity activity){
		return ;
	}
	
	public static List<Map<String, Object>>  getHistoryBookNameList(final Activity activity,final Handler handler){
	
		return null;
	}
	
	// 获取列表函数 
	public static List<Map<String, Object>>  getBookNameList(final Activity activity,final Handler handler,final boolean StaticList){
		
		return null;
	}
	
	
	
}
