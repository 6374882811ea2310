/*
 * Feeds a list view with one row per locally stored book and shows each book's name in black. When
 * no book array is set, it shows a single row holding the "no book" string instead. The array can
 * be swapped through setBooks, and the host must refresh the list itself afterwards because
 * nothing here signals a change.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;

/**
 * 
 * The Class LocalBookListAdapter.
 *
 */
public class LocalBookListAdapter extends BaseAdapter {

	/** The books. */
	private BookInfo[] books = null;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new list view adapter.
	 *
	 * @param context
	 *            the context
	 * @param books
	 *            the books
	 * 
	 */
	public LocalBookListAdapter(Context context, BookInfo[] books) {
		this.context = context;
		this.books = books;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {

		// A null array still yields one row so the placeholder can be drawn, while an empty array
		// yields zero rows and no placeholder.
		if (books == null) {
			return 1;
		}
		return books.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		if (books == null) {
			return null;
		}
		// position must be below books.length, or the array access throws.
		return books[position];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * The Class ListItemView.
	 */
	public final class ListItemView {

		/** The descript view. */
		public TextView bookname;

		/** The button. */
		public Button button;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = new ListItemView();
		// The row view is inflated afresh on every call, so no text from an earlier row carries
		// over.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.daisy_list_item, null);
		listItemView.bookname = (TextView) convertView
				.findViewById(R.id.textcontent);
		listItemView.bookname.setTextColor(Color.BLACK);

		if (books == null) {
			// Placeholder text for the single row that getCount reports when books is null.
			listItemView.bookname.setText(context.getResources().getString(
					R.string.daisy_nonebook));
		} else {
			listItemView.bookname.setText(books[position].getBookName());
		}

		return convertView;
	}

	public BookInfo[] getBooks() {
		return books;
	}

	public void setBooks(BookInfo[] books) {
		this.books = books;
	}

}
