/*
 * List adapter that shows the "name" value of each map in its row's label. SetList must be called
 * before the adapter is attached, because getCount and getItem read the list without a null check.
 * Every item id is 0.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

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

public class h5OnlineBookAdapter extends BaseAdapter {

    private Activity _activity;

    List<Map<String, Object>> list = null;

    public h5OnlineBookAdapter(Activity activity) {

        _activity = activity;

    }

    public void SetList(List<Map<String, Object>> data) {
        list = data;
    }

    public int getCount() {

        return list.size();

    }

    public Object getItem(int position) {

        return list.get(position);

    }

    public long getItemId(int position) {

        return 0;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = _activity.getLayoutInflater();
        // A new row is inflated for each position instead of reusing convertView. A holder is
        // attached as the row's tag, but only its label gets text.
        convertView = inflater.inflate(R.layout.book_h5_online_adapter, null);

        BookH5Holder holder = new BookH5Holder();

        holder.image = convertView.findViewById(R.id.icon);
        holder.theme = convertView.findViewById(R.id.label);

        convertView.setTag(holder);

        Map showitem = list.get(position);

        String showStr = showitem.get("name").toString();

        holder.theme.setText(showStr);
        return convertView;

    }

    public final class BookH5Holder {
        public ImageView image;
        public TextView theme;
    }
}
