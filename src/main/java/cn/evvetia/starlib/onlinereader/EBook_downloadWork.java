/*
 * Holds a book list, its helper classes and a Handler for a download step. setBooks must be called
 * before startDownload, which needs a non-empty list. startDownload starts at most one
 * DownloadThread for each instance. The thread resets progress to 0 and posts
 * LIST_DOWNLOAD_COMPLETE to the Handler.
 */
package cn.evvetia.starlib.onlinereader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class EBook_downloadWork {

	public static final int LIST_UI_PROGRESS = 5;
	public static final int LIST_DOWNLOAD_COMPLETE = 6;
	public static final int ONLINE_DIR_NUM = 3;
	
	public List<Map<String, Object>> mList;
	public EBook_ExecJsonClass mJsonClass;
	public EBook_ExecFileClass mFileClass;
	private DownloadThread thread = null;
	public float progress = 0;
	public Handler mHandler = null;
	
	public void setBooks(List<Map<String, Object>> mBooksList, EBook_ExecJsonClass jsonClass, 
			EBook_ExecFileClass fileClass, Handler handle){
		mList = mBooksList;
		mJsonClass = jsonClass;
		mFileClass = fileClass;
		mHandler = handle;
	}
	
	public boolean startDownload(){
		// An empty list returns false and starts no thread.
		if(mList.size() <= 0) return false;
		// A second call while a thread exists only returns true.
		if(thread == null){
			thread = new DownloadThread();
			thread.start();
		}
		
		return true;
	}
	
	public float getProgress(){
		return progress;
	}
	
	public class DownloadThread extends Thread{

		private static final String TAG = "My Thread ===> ";

		@Override
		public void run() {
			int size = 0;
			Log.d(TAG, "run");
			
			size = mList.size();
			progress = 0;
			Message msg = new Message();
			msg.what = LIST_DOWNLOAD_COMPLETE;
			mHandler.sendMessage(msg);
		}//end of run		
	}
}
