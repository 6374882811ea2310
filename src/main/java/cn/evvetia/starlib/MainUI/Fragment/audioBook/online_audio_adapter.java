/*
 * Feeds a ListView from a list of maps, showing each map's "key" value with a fixed ">" marker.
 * setListData must be called before the list view asks for a count, since getCount dereferences
 * myData.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class online_audio_adapter extends BaseAdapter {
	List<Map<String, Object>> myData = null;	
	List<Map<String, Object>> myList = null;
	JSONArray jArray = null;
	String mDir;
	String mKey;
	String mIndex;
	int mPosition = -1;
	Activity _activity = null;
	private List<View> viewList; 
	
	public online_audio_adapter( Activity activity){
		_activity = activity;
		viewList = new ArrayList<View>();
	}

	public void setListData( List<Map<String, Object>> myData ){
		this.myData = myData;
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
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each map needs a non-null "key" entry, or toString throws.
		String key = myData.get(position).get("key").toString();
		
		BookViewHolder holder = new BookViewHolder();
		// A fresh row is inflated on every call, and the recycled view passed in is discarded.
		view = _activity.getLayoutInflater().inflate(R.layout.eaudio_list_adapter, null);
		holder.title = view.findViewById(R.id.label);
		holder.status = view.findViewById(R.id.status);
		view.setTag(holder);
		 
		holder.title.setText(key);
		holder.status.setText(">");

		return view;
	}
	public final class BookViewHolder {
		public TextView title;
		public TextView status;
	}
}
