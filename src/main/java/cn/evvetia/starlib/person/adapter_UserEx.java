/*
 * Loads the string array named by the resource id once, at construction, and shows each string in
 * main_layout_textview of a main_layout_item row.
 */
package cn.evvetia.starlib.person;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.evvetia.starlib.radiowork.R;

/**
 * One text row per entry of a string array (the user centre menus).
 */
public class adapter_UserEx extends ArrayAdapter<String> {
    public adapter_UserEx(Context context, int ItemArrayId) {
        super(context, R.layout.main_layout_item, R.id.main_layout_textview, context.getResources().getStringArray(ItemArrayId));
    }
}
