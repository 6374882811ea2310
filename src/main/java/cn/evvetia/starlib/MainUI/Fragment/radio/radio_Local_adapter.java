/*
 * Lists the strings of the array resource itemArrayId, one per main_layout_item row, each shown in
 * that row's main_layout_textview; the array is read once, in the constructor.
 */
package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cn.evvetia.starlib.radiowork.R;

/**
 * One text row per entry of a string array (the radio regions).
 */
public class radio_Local_adapter extends ArrayAdapter<String> {
    public radio_Local_adapter(Activity activity, int itemArrayId) {
        super(activity, R.layout.main_layout_item, R.id.main_layout_textview, activity.getResources().getStringArray(itemArrayId));
    }
}
