/*
 * Adapts a list of book maps into catalog rows, each inflated from book_catelog_adapter with a
 * cover bitmap, a title and an author. The caller supplies the data through SetList before the
 * adapter is attached. Rows are rebuilt from scratch on each getView call and read their values
 * straight from the map at that position.
 */
package cn.evvetia.starlib.MainUI.Fragment.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class BookCatelogAdapter extends BaseAdapter {
    private Activity _activity;
    List<Map<String, Object>> list = null;

    public BookCatelogAdapter(Activity activity) {
        this._activity = activity;
    }

    public void SetList(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Throws if SetList has not been called, since list starts null.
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

        LayoutInflater factory = _activity.getLayoutInflater();
        BookViewHolder holder = new BookViewHolder();

        convertView = factory.inflate(R.layout.book_catelog_adapter, null);

        holder.image = (ImageView) convertView
                .findViewById(R.id.icon);
        holder.bookName = (TextView) convertView
                .findViewById(R.id.label);
        holder.author = (TextView) convertView
                .findViewById(R.id.author);

        convertView.setTag(holder);

        // BookIconUrl, BookName and BookAuthor are read through toString, so each must be present
        // in the map or this row throws.
        String bookIcon = list.get(position).get("BookIconUrl").toString();
        String bookName = list.get(position).get("BookName").toString();
        // Titles over ten characters are split onto two lines: "ABCDEFGHIJKL" becomes
        // "ABCDEFGHIJ", a newline, then "KL".
        if(bookName.length()>10)
            bookName = bookName.substring(0, 10) + "\n" + bookName.substring(10, bookName.length());
        String author = list.get(position).get("BookAuthor").toString();
        // The cover comes from the map's "icon" entry, which must hold a Bitmap or be absent.
        Bitmap bitmap = (Bitmap) list.get(position).get("icon");
        holder.image.setImageBitmap(bitmap);
        holder.bookName.setText(bookName);
        holder.author.setText(author);

        return convertView;
    }

    public final class BookViewHolder {
        public ImageView image;
        public TextView bookName;
        public TextView author;
    }

    public final class Book3In100Holder {
        public ImageView image;
        public TextView theme;
    }

}
