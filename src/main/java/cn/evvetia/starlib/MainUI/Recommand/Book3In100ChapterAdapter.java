/*
 * List adapter for the chapter screen. Each row shows a book's name, author and shortened
 * introduction, plus its cover bitmap from the "icon" entry once setImgStatus(true) has been
 * called. setListData keeps the given list reference, so changes to that list appear on the next
 * redraw. getCount and getItem treat a null list as empty.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class Book3In100ChapterAdapter extends BaseAdapter{
	
	private List<Map<String, Object>> list = null;
	/**
	 * Static, so every instance inflates rows from the activity passed to the most recent
	 * constructor.
	 */
	public static Activity activity = null;
	private Handler mHandler = null;
	private boolean bImgFinish = false;
	
	public Book3In100ChapterAdapter(Activity c, Handler handler){
		activity = c;
		mHandler = handler;
	}
	public void setImgStatus(boolean bStatus) {
		bImgFinish = bStatus;
	}
	
	public void setListData(List<Map<String, Object>> data){
		list = data;
	}
	
	public int getCount() {
		return list == null?  0: list.size();
	}

	public Object getItem(int position) {
		return list == null?  null: list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	

	public View getView(int position, View view, ViewGroup parent) {
		
		// A new row view is inflated on each call; the recycled view passed in is not reused.
		LayoutInflater inflater= activity.getLayoutInflater(); 
		BookViewHolder holder = new BookViewHolder(); 

		view = inflater.inflate(R.layout.adapter_3in100_chapter, null);
		holder.image = view.findViewById(R.id.title_bookicon);
		holder.bookName = view.findViewById(R.id.tv_book_name);
		holder.author = view.findViewById(R.id.tv_book_author);
		holder.introduce = view.findViewById(R.id.tv_book_introduce);

		view.setTag(holder);

		Map<String, Object> map = list.get(position);                  
		String strIconURL = map.get("picUrl").toString();
		String strBookName = map.get("name").toString();
		String strAuthor = map.get("author").toString();
		String strIntroduce = map.get("introduce").toString();
		// Names longer than 10 characters are split over two lines. For example, "abcdefghijkl"
		// (12) becomes "abcdefghij\nkl".
		if(strBookName.length()> 10)
			strBookName = strBookName.substring(0, 10)+"\n"+strBookName.substring(10, strBookName.length());
		
		holder.bookName.setText(strBookName);
		holder.author.setText(strAuthor);
		// Introductions longer than 70 characters are cut to 70 and end with "...": an
		// 85-character text shows its first 70 characters plus the dots.
		if(strIntroduce.length() > 70)
			strIntroduce = strIntroduce.substring(0, 70)+"...";
		holder.introduce.setText(strIntroduce);
		
		if(bImgFinish == true) {
			Bitmap cover = (Bitmap)list.get(position).get("icon");
			holder.image.setImageBitmap(cover);
		}
		
		return view;
	}
	
	public final class BookViewHolder {
		public ImageView image;
		public TextView bookName;
		public TextView author;
		public TextView introduce;
	}
	
}
