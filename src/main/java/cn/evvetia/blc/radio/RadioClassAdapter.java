/*
 * Binds a list of maps to provice_item rows, putting each map's "name" value into the province_id
 * view.
 */
package cn.evvetia.blc.radio;

import android.app.Activity;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Radio categories: one row per map, showing its "name".
 */
public class RadioClassAdapter extends SimpleAdapter {
    public RadioClassAdapter(Activity activity, List<Map<String, Object>> list) {
        super(activity, list, R.layout.provice_item, new String[]{"name"}, new int[]{R.id.province_id});
    }
}
