package cn.evvetia.starlib.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

/**
 * The user centre's menu: one text row per entry of a string array.
 */
public class adapter_UserEx extends BaseAdapter {

	private String[] list;
	private Context context;

	public adapter_UserEx(Context context, int ItemArrayId) {
		this.context = context;
		// 得到String数组的值；
		list = context.getResources().getStringArray(ItemArrayId);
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
			convertView = (LayoutInflater.from(context)).inflate(R.layout.main_layout_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.main_layout_textview);
		title.setText(list[position]);
		return convertView;
	}
}
