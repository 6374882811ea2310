/*
 * Adapts a fixed list of maps, given in the constructor, to rows with a folder icon, the map's
 * "key" text and an arrow. getView reuses the recycled row and its BookViewHolder tag, so views
 * are inflated only for new rows.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class online_daisy_adapter extends BaseAdapter {
	Activity _activity = null;
	List<Map<String, Object>> myData = null;	

	public online_daisy_adapter( Activity activity,  List<Map<String, Object>> myData ){
		this.myData = myData;
		_activity = activity;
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
	
	public final class BookViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView status;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookViewHolder holder = null;

		if( myData == null ){
			return null;
		}

		// A null view means no recycled row: one is inflated with the parent for layout params and
		// tagged with its holder. Otherwise the tagged holder is reused, and the icons and text
		// are reset below for the new position.
		if (view == null) {	
			holder = new BookViewHolder();			
			view = _activity.getLayoutInflater().inflate(R.layout.list_style, parent, false);
			holder.image = view.findViewById(R.id.image);
			holder.title = view.findViewById(R.id.label);
			holder.status = view.findViewById(R.id.status);
			view.setTag(holder);			 
		}
		else {
			holder = (BookViewHolder) view.getTag();
		}

		holder.image.setImageResource(R.drawable.daisy_dir);		
		holder.status.setImageResource(R.drawable.list_item_arrow);
		holder.title.setText(myData.get(position).get("key").toString());
		return view;
	}
}
