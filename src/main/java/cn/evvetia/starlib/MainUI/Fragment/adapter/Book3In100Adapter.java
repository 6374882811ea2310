/*
 * Feeds a list widget from a list of maps, one row per map. Each row is inflated from
 * book_3in100_adapter and shows the map's "image" entry as a background drawable and its "name"
 * entry as text. SetList must be called before the widget asks for its count.
 */
package cn.evvetia.starlib.MainUI.Fragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class Book3In100Adapter extends BaseAdapter {

    private Activity _activity;
    List<Map<String, Object>> list = null;

    public Book3In100Adapter(Activity activity) {
        this._activity = activity;
    }

    public void SetList(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads list directly, so it throws while list is still null, before SetList has been
        // called.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Book3In100Holder holder = null;
        LayoutInflater factory = _activity.getLayoutInflater();
        // A new row is inflated on every call and the passed-in convertView is replaced, so the
        // holder set as its tag is not read back in this adapter.
        convertView = factory.inflate(R.layout.book_3in100_adapter, null);
        holder = new Book3In100Holder();
        holder.image = convertView.findViewById(R.id.icon);
        holder.theme = convertView.findViewById(R.id.label);
        convertView.setTag(holder);
        // The "image" value must be an Integer drawable resource id, and a missing "name" entry
        // throws on toString.
        holder.image.setBackgroundResource((Integer) list.get(position).get("image"));
        holder.theme.setText(list.get(position).get("name").toString());
        return convertView;
    }

    public final class Book3In100Holder {
        public ImageView image;
        public TextView theme;
    }

}
