/*
 * Backs the DAISY home menu: row labels come from the daisy_arr string-array resource and icons
 * from a fixed four-entry table, matched by position. Rows are inflated fresh on every getView
 * call.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

public class daisyHomeAdapter extends BaseAdapter {
	private Context context = null;
	String[] arrList = null;
	int[] arrListRes = null;
	private Activity activity = null;
	
	public daisyHomeAdapter(Context context){
		this.context = context;
		// The context must be an Activity, since it is cast here and its layout inflater builds
		// the rows.
		activity = (Activity) context;
		Resources res = context.getResources();
		arrList = res.getStringArray(R.array.daisy_arr);
		// Rows 1 and 2 share the local_book icon; daisy_arr may hold at most four labels, or
		// getView indexes past this table.
		arrListRes = new int[] {R.drawable.last_read, R.drawable.local_book,
				 R.drawable.local_book, R.drawable.read_history};
	}

	@Override
	public int getCount() {
		return arrList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string, not a map.
		return arrList[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder = null;
		LayoutInflater factory = activity.getLayoutInflater();
		convertView = factory.inflate(R.layout.daisy_home_list_adapter, null);
		holder = new BookViewHolder();
		holder.icon = convertView.findViewById(R.id.icon);
		holder.name = convertView.findViewById(R.id.itemname);
		holder.icon.setImageResource(arrListRes[position]);
		holder.name.setText(arrList[position]);
		return convertView;
	}

	public final class BookViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
