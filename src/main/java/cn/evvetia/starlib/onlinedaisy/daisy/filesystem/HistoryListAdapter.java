/*
 * Backs the history list with an array of Daisy_BookHistory and renders each record as its book
 * name and update time. A null array stands for "no history". In that case the count is 1, getItem
 * returns null, and the single row shows placeholder text, so callers must null-check items.
 * setBooks replaces the array, and the caller must then call notifyDataSetChanged.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.Daisy_BookHistory;

public class HistoryListAdapter extends BaseAdapter {
	private Daisy_BookHistory[] books;
	private Context context;

	public HistoryListAdapter(Context context, Daisy_BookHistory[] histories) {
		this.context = context;
		books = histories;
	}

	@Override
	public int getCount() {
		if (books == null) {
			// The count is 1 rather than 0 so that the placeholder row appears.
			return 1;
		} else {
			return books.length;
		}
	}

	@Override
	public Object getItem(int position) {
		if (books == null) {
			return null;
		} else {
			return books[position];
		}
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so callers identify rows by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused. The holder object
		// lives only for this call.
		ListItemView listItemView = new ListItemView();
		View item = LayoutInflater.from(context).inflate(
				R.layout.daisy_history_item, null);
		listItemView.bookName = (TextView) item
				.findViewById(R.id.daisy_history_name);
		listItemView.bookName.setTextColor(Color.BLACK);
		listItemView.time = (TextView) item
				.findViewById(R.id.daisy_history_time);
		// For the placeholder, only the name view gets text; the time view keeps its layout
		// default.
		if (books == null) {
			listItemView.bookName.setText("没有历史记录");
		} else {
			listItemView.bookName.setText(books[position].getBookName());
			listItemView.time.setText(books[position].getUpdateTime());
			listItemView.time.setTextColor(Color.BLACK);
		}
		return item;
	}

	public final class ListItemView {
		public TextView bookName;
		public TextView time;
	}

	public Daisy_BookHistory[] getBooks() {
		return books;
	}

	public void setBooks(Daisy_BookHistory[] books) {
		this.books = books;
	}
}
