/*
 * Builds one row for each map in the list, showing the map's "BookName" in a marquee text view
 * next to a delete icon. Tapping the icon posts MSG_DELETE_UPDATE to the handler given to the
 * constructor, with the row index in arg1. setListData keeps only the reference, so callers change
 * the list and then refresh the ListView.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.evvetia.starlib.onlinereader.AlwaysMarqueeTextView;
import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class BookDownloadAdapter extends BaseAdapter {
    private List<Map<String, Object>> list = null;
    /**
     * This field is static, so getView in every instance inflates through the activity passed to
     * the most recent constructor call.
     */
    public static Activity activity = null;
    private Handler mHandler = null;
    /**
     * Sent with the row position in arg1 when a row's delete icon is tapped.
     */
    public final static int MSG_DELETE_UPDATE = 11;
    

    public BookDownloadAdapter(Activity activity, Handler handler) {
        BookDownloadAdapter.activity = activity;
        mHandler = handler;
    }

    public void setListData(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // With no list set, or a null one, the view shows no rows.
        if (list == null)
            return 0;
        else
            return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list == null)
            return null;
        else
            return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        BookViewHolder viewHolder = new BookViewHolder();

        // A new row is inflated on every call and convertView is never reused, so the holder is
        // not stored as a tag.
        convertView = inflater.inflate(R.layout.book_download_adapter, null);
        viewHolder.image = convertView.findViewById(R.id.del_icon);

        // The row index goes on the icon so that the click listener can report which row was
        // tapped.
        viewHolder.image.setTag(position);
        viewHolder.bookName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.book_name);
        // Each map needs a non-null "BookName", or toString throws.
        String bookName = list.get(position).get("BookName").toString();
        viewHolder.bookName.setMarqueeText(bookName);

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = MSG_DELETE_UPDATE;
                msg.arg1 = (Integer)v.getTag();
                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    public final class BookViewHolder {
        public ImageView image;
        public AlwaysMarqueeTextView bookName;
    }
}
