/*
 * Shows the rows of a list of maps in one of three layouts chosen by mDirRank: root rows with a
 * book icon and a ">" marker, book rows with a scaled cover and an author, and chapter rows with a
 * title and ">". Callers hand over rows with setListData and the layout with setDirRank, and
 * getView reads both each time a row is drawn. mHandler clears the download state when a
 * DOWNLOAD_COMPLETE message arrives. searchLocalFile tells whether a file of a given name is in
 * the download folder for the selected category.
 */
package cn.evvetia.starlib.onlinereader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EBook_onlinelistAdapter extends BaseAdapter{
	

	/**
	 * Values for mDirRank; for any other value getView returns convertView as it was passed in.
	 */
	public final static int ONLINE_ROOT = 0 ;
	public final static int ONLINE_SHOW_BOOKNAME = 1 ;
	public final static int ONLINE_SHOW_CHAPTER = 2 ;
	public EBook_MyAsyncTask asyncTask;
	public static final int DOWNLOAD_COMPLETE = 6;
	/**
	 * Each row map needs a non-null "key"; book rows also read "image" (a Bitmap or null) and a
	 * non-null "author".
	 */
	List<Map<String ,Object>> myData = null ;
	List<Map<String,Object>> myList =null;
	public int mDirRank = 0 ;
	JSONArray jArray = null ;
	EBook_onlineDirActivity activity ;
	/**
	 * -1 means no position; the constructor and the DOWNLOAD_COMPLETE case both reset it to -1.
	 */
	int mPosition = -1;
	String mKey,mDir, mIndex ;
	/**
	 * searchLocalFile appends EBook_ClassifyActivity.select_url to this folder.
	 */
	private static final String ebook_download_path = "/mnt/sdcard/ebookReader/online/";
	private List<View> viewList;
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that builds the
	 * adapter; message codes other than DOWNLOAD_COMPLETE are ignored.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DOWNLOAD_COMPLETE:
				asyncTask=null;
				mPosition = -1;
				break;
			}
		}
		
	};
	public EBook_onlinelistAdapter(EBook_onlineDirActivity context){
		activity = context ;
		mPosition = -1;
		viewList = new ArrayList<View>();
	}
	
	/**
	 * The list is kept by reference, and getCount and getItem use it directly, so it must be set
	 * before the list asks for rows.
	 */
	void setListData(List<Map<String ,Object>> data){
		myData = data ;
	}

	void setDirRank(int rank){
		mDirRank = rank ;
	}
	@Override
	public int getCount() {
		// Has no null check, unlike getView, so it needs setListData to have been called with a
		// list.
		return myData.size();
	}

	@Override
	public Object getItem(int position) {	
		return myData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(myData ==null){
			return null ;
		}
		
		if(mDirRank==ONLINE_ROOT){
			String key = myData.get(position).get("key").toString();
			BookViewHolder holder = new BookViewHolder();
			// A new row is inflated on every call and convertView is never reused, so the holder
			// tag is set but never read back here.
			convertView = activity.getLayoutInflater().inflate(R.layout.ebook_list_style, null);
			holder.title = convertView.findViewById(R.id.label);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.status = convertView.findViewById(R.id.status);
			convertView.setTag(holder);
			holder.image.setImageResource(R.drawable.book);
			holder.title.setText(key);
			holder.status.setText(">");
		}else if(mDirRank==ONLINE_SHOW_BOOKNAME){
			String key = myData.get(position).get("key").toString();
			Bitmap image = (Bitmap)myData.get(position).get("image");
			String author = (myData.get(position).get("author")).toString();
			ShowBookViewHolder holder = new ShowBookViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.ebook_list_bookname, null);
			holder.bookname = convertView.findViewById(R.id.bookname);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			convertView.setTag(holder);
			if(image != null){
				// The cover is scaled by activity.zoomImg to 350 by 350; with a null image the
				// layout's own icon stays.
				image = activity.zoomImg(image, 350, 350);
				holder.image.setImageBitmap(image);
			}
			holder.bookname.setText(key);
			holder.author.setText(author);
			// Only rank-1 rows are kept in viewList, one per position: a row drawn again
			// replaces its earlier view.
			while (this.viewList.size() <= position)
				this.viewList.add(null);
			this.viewList.set(position, convertView);
		}else if(mDirRank==ONLINE_SHOW_CHAPTER){
			String key = myData.get(position).get("key").toString();
			BookViewHolder holder = new BookViewHolder();
			// Chapter rows use the same layout as root rows but leave the icon unset.
			convertView = activity.getLayoutInflater().inflate(R.layout.ebook_list_style, null);
			holder.title = convertView.findViewById(R.id.label);
			holder.status = convertView.findViewById(R.id.status);
			convertView.setTag(holder);
			holder.title.setText(key);
			holder.status.setText(">");
		}
		return convertView;
	}

	public final class ShowBookViewHolder{  
        public TextView bookname;
        public TextView author;
        public ImageView image;
        public AlwaysMarqueeTextView content;
    }  
	
	public final class BookViewHolder{  
        public TextView title;
        public ImageView image;
        public TextView status;
    }
	/**
	 * Compares the last path segment of each entry with text exactly, e.g.
	 * ".../online/abc/book.txt" gives "book.txt". A missing folder makes listFiles return null,
	 * which is treated as empty, so the result is false.
	 */
	public boolean searchLocalFile(String text){
		File folder = new File(ebook_download_path+EBook_ClassifyActivity.select_url);
		File[] listOfFiles = folder.listFiles();
		int length = 0;
		if(listOfFiles != null){
			length = listOfFiles.length; 
		}
		if(length > 0){
			for (int i = 0; i < length; i++) {
				String fileName = listOfFiles[i].getPath();
				int idx = fileName.lastIndexOf("/");
				fileName = fileName.substring(idx + 1, fileName.length());
				if(fileName.equals(text)){
					return true;
				}
			}
		}
		return false;
	}
}
