/*
 * Supplies the three fixed rows of the radio home menu, each made of a label, an icon and a right
 * arrow.
 */
package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

public class radio_home_adapter extends BaseAdapter {

    private Activity context;
    private String[] list;
    private int[] iconList;
    public radio_home_adapter(Activity context) {
        this.context = context;
        // Index i of list and of iconList describes the same row, and the order matches the RADIO_
        // position constants in the home activities.
        list = new String[3];
        list[0] = "收藏电台";
        list[1] = "地区广播电台";
        list[2] = "分类广播电台";

        iconList = new int[3];
        iconList[0] = R.drawable.star;
        iconList[1] = R.drawable.local;
        iconList[2] = R.drawable.radio_class;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label; a position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the click handlers switch on position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so the holder only
        // groups the three views of this one row.
        BookViewHolder holder = new BookViewHolder();
        View layout = context.getLayoutInflater().inflate(R.layout.radio_home_adapter, null);
        //find view
        holder.title = layout.findViewById(R.id.tv_radio);
        holder.image = layout.findViewById(R.id.iv_icon);
        holder.status = layout.findViewById(R.id.iv_right);
        //load data
        holder.title.setText(list[position]);
        holder.image.setImageResource(iconList[position]);
        holder.status.setImageResource(R.drawable.right);
        return layout;
    }

    public final class BookViewHolder {
        public ImageView image;
        public TextView title;
        public ImageView status;
    }
}
