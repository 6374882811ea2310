/*
 * Binds heading maps to main_layout_item rows, putting each map's "Content" value into
 * main_layout_textview.
 */
package cn.evvetia.starlib.daisyWork.popCaption;

import android.content.Context;
import android.widget.SimpleAdapter;

import cn.evvetia.starlib.onlinedaisy.R;

import java.util.List;
import java.util.Map;

/**
 * The DAISY player's heading menu: one row per map, showing its "Content".
 */
public class PopMenuAdapter extends SimpleAdapter {
    public PopMenuAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list, R.layout.main_layout_item, new String[]{"Content"}, new int[]{R.id.main_layout_textview});
    }
}
