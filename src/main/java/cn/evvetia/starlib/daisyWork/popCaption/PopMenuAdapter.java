package cn.evvetia.starlib.daisyWork.popCaption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;

import java.util.List;
import java.util.Map;

/**
 * The DAISY player's heading menu: one row per map, showing its "Content".
 */
public class PopMenuAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public PopMenuAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_layout_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.main_layout_textview);
		title.setText(list.get(position).get("Content").toString());
		return convertView;
	}
}
