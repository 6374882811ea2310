/*
 * Holds one list row's child views, stored as the row's tag so recycled rows skip findViewById.
 */
package cn.evvetia.blc.radio.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public ViewGroup content;
    public ImageView cover;
    public TextView intro;
    public TextView status;
    public TextView title;

    public ImageView islike;
}
