/*
 * Adapter for the online category list. onlinePageFragment hands it row maps through setListData,
 * and each row shows the map's "key" text with a book icon and a ">" marker.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.onlinereader.EBook_MyAsyncTask;
import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class online_list_Adapter extends BaseAdapter {
	public EBook_MyAsyncTask asyncTask;
	String mKey;
	String mDir;
	String mIndex;
	List<Map<String, Object>> myData = null;
	List<Map<String, Object>> myList = null;
	JSONArray jArray = null;

	public online_list_Adapter(Activity activity) {
		this._activity = activity;
		viewList = new ArrayList<View>();
	}

	/**
	 * Must be called before the list asks for rows, because myData starts null and getCount reads
	 * its size.
	 */
	public void setListData(List<Map<String, Object>> list) {
		 this.myData=list; 
	}


	@Override
	public int getCount() {
		return myData.size();
	}

	@Override
	public Object getItem(int position) {
		 
			return myData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so click handling relies on the position and getItemAtPosition.
		return 0;
	}
int mPosition=-1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title ="";
		 title = myData.get(position).get("key").toString();
		BookViewHolder holder = null;

		//每次都重新初始化view
		View v = this._activity.getLayoutInflater().inflate(R.layout.ebook_list_style, null);
		holder = new BookViewHolder();
		holder.title = (TextView) v.findViewById(R.id.label);
		holder.image = v.findViewById(R.id.icon);
		holder.status = v.findViewById(R.id.status);

		v.setTag(holder);

		holder.image.setImageResource(R.drawable.book);
		holder.title.setText(title);
		holder.status.setText(">");
		return v;
	}


	private List<View> viewList;
	private Activity _activity;

	public final class BookViewHolder {
		public TextView title;
		public ImageView image;
		public TextView status;
	}

}
