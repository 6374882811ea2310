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

	/** The itemTitle. */
	private BookInfo[] itemTitle = null;

	/** The content. */
	private Context content;

	/**
	 * Instantiates a new list view adapter.
	 *
	 * @param content
	 *            the content
	 * @param itemTitle
	 *            the list item title
	 * 
	 */
	public LocalBookListAdapter(Context content, BookInfo[] itemTitle) {
		this.content = content;
		this.itemTitle = itemTitle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {

		// A null array still reports one row so getView can show the "no book" text; an empty
		// array reports zero rows and shows nothing.
		if (itemTitle == null) {
			return 1;
		}
		return itemTitle.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// The placeholder row has no backing book, so it yields null.
		if (itemTitle == null) {
			return null;
		}
		return itemTitle[position];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int item) {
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

		// A fresh row is inflated on every call and the passed convertView is not reused.
		ListItemView listItemView = new ListItemView();
		convertView = LayoutInflater.from(content).inflate(
				R.layout.daisy_list_item, null);
		listItemView.bookname = (TextView) convertView
				.findViewById(R.id.textcontent);
		listItemView.bookname.setTextColor(Color.BLACK);

		if (itemTitle == null) {
			listItemView.bookname.setText(content.getResources().getString(
					R.string.daisy_nonebook));
		} else {
			listItemView.bookname.setText(itemTitle[position].getBookName());
		}

		return convertView;
	}

	public BookInfo[] getItemTitle() {
		return itemTitle;
	}

	/**
	 * The list shows the new array only after notifyDataSetChanged is called.
	 */
	public void setItemTitle(BookInfo[] itemTitle) {
		this.itemTitle = itemTitle;
	}

}
