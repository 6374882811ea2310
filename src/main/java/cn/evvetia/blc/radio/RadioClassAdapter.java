package cn.evvetia.blc.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Radio categories: one row per map, showing its "name".
 */
public class RadioClassAdapter extends BaseAdapter {
    private Activity activity;
    private List<Map<String, Object>> list;

    public RadioClassAdapter(Activity activity, List<Map<String, Object>> list) {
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
            convertView = activity.getLayoutInflater().inflate(R.layout.provice_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.province_id);
        name.setText(list.get(position).get("name").toString());
        return convertView;
    }
}
