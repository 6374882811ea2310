/*
 * List adapter that shows each map's "BookName" value in a category_adapter row. SetList must be
 * called before the list view asks for getCount or getItem, since those two read the list without
 * a null check. Every item id is 0.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class local_list_Adapter extends BaseAdapter {
	List<Map<String, Object>> myData = null;
	Activity activity = null;
	
	public local_list_Adapter(Activity activity) {
		this.activity = activity;
	}
	
	public void SetList( List<Map<String, Object>> data ) {
		myData = data;
	}
	
	@Override
	public int getCount() {
		return myData.size();
	}

	@Override
	public Object getItem(int position) {
		return myData.get( position );
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call. When the list or the entry is null, the row is
		// returned with its text unset.
		final  View item = activity.getLayoutInflater().inflate(R.layout.category_adapter, null);
		TextView tv = item.findViewById( R.id.text_category_common );
		if ( myData != null ) {
			Map<String, Object> data = myData.get( position );
			if ( data != null ) {
				String bookName = data.get( "BookName" ).toString( );
				if ( tv != null ) {
					tv.setText( bookName );
				}
			}
		}

		return item;

	}

}
