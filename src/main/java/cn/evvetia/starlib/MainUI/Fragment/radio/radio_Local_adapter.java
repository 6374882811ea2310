package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

/**
 * One text row per entry of a string array (the radio regions).
 */
public class radio_Local_adapter extends BaseAdapter {
	private Activity activity = null;
	private String[] list;

	public radio_Local_adapter(Activity activity, int ItemArrayId) {
		this.activity = activity;
		list = activity.getResources().getStringArray(ItemArrayId);
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_layout_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.main_layout_textview);
		title.setText(list[position]);
		return convertView;
	}
}
