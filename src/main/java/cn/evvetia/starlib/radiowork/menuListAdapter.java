package cn.evvetia.starlib.radiowork;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The main menu: one row per map, showing its "menu".
 */
public class menuListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Map<String, Object>> list;

    public menuListAdapter(Activity activity, List<Map<String, Object>> list) {
        this.activity = activity;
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
            convertView = activity.getLayoutInflater().inflate(R.layout.main_layout_item, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.main_layout_textview);
        title.setText(list.get(position).get("menu").toString());
        return convertView;
    }
}
