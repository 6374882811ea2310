/*
 * Binds each map's "menu" value to main_layout_textview in a main_layout_item row; other keys in
 * the map are ignored.
 */
package cn.evvetia.starlib.radiowork;

import android.app.Activity;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The main menu: one row per map, showing its "menu".
 */
public class menuListAdapter extends SimpleAdapter {
    public menuListAdapter(Activity activity, List<Map<String, Object>> list) {
        super(activity, list, R.layout.main_layout_item, new String[]{"menu"}, new int[]{R.id.main_layout_textview});
    }
}
