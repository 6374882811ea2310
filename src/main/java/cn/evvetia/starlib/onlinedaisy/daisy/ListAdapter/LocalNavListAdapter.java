/*
 * Builds a two-part navigation list in which category names come first and the books follow. A
 * position below the category count is a category, and any later position indexes the book array
 * after that count is subtracted. When both arrays are null or empty, a single "no book" row
 * stands in. Category rows show a visible arrow image and book rows a ">" marker in the status
 * text. getItemId reports 0 for category rows and 1 for the others so callers can tell the kinds
 * apart. Both arrays can be replaced through setters, after which the host must refresh the list.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;

/**
 * 
 * The Class LocalNavListAdapter.
 *
 */
public class LocalNavListAdapter extends BaseAdapter {

	/** The daisy categories. */
	private String[] daisyCategories = null;

	private BookInfo[] daisyBooks = null;

	private boolean isFileMoveState = false;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new list view adapter.
	 *
	 * @param context
	 *            the context
	 * @param daisyCategories
	 *            the category names
	 * @param daisyBooks
	 *            the books
	 */
	public LocalNavListAdapter(Context context, String[] daisyCategories,
			BookInfo[] daisyBooks) {
		this.context = context;
		this.daisyCategories = daisyCategories;
		this.daisyBooks = daisyBooks;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {

		// 没有分类也没有书籍时显示一条提示
		if (daisyBooks == null || daisyBooks.length == 0) {
			if (daisyCategories == null || daisyCategories.length == 0) {
				return 1;
			}
		}

		// Reaching here means at least one array has entries, so a null book array leaves just the
		// categories: 4 categories give 4 rows.
		if (daisyBooks == null) {
			return daisyCategories.length;
		}

		// A null category array here means the books are non-empty, so the list is books only.
		if (daisyCategories == null) {
			return daisyBooks.length;
		}

		// With 2 categories and 3 books this gives 5 rows.
		return daisyBooks.length + daisyCategories.length;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Counting a null category array as 0 lets a book-only list index books straight from
		// position 0.
		int categoryCount = daisyCategories == null ? 0 : daisyCategories.length;

		if (position < categoryCount) {
			return daisyCategories[position];
		}

		// The placeholder row has no book behind it.
		if (daisyBooks == null || position - categoryCount >= daisyBooks.length) {
			return null;
		}
		// With 2 categories, position 3 maps to daisyBooks[1].
		return daisyBooks[position - categoryCount];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {

		// 0 marks a category row, and 1 marks a book row or the placeholder row, which sits at
		// position 0 with no categories.
		if (position < (daisyCategories == null ? 0 : daisyCategories.length)) {
			return 0;
		}
		return 1;
	}

	/**
	 * The Class ListItemView.
	 */
	public final class ListItemView {

		/** The descript view. */
		public TextView bookname;

		public TextView nextArrow;

		/** The arrow image. */
		public ImageView image;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The placeholder is handled first because the general path below would index daisyBooks,
		// which is null or empty in this case.
		if (daisyBooks == null || daisyBooks.length == 0) {
			if (daisyCategories == null || daisyCategories.length == 0) {
				ListItemView listItemView = new ListItemView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.daisy_list_item, null);
				listItemView.bookname = (TextView) convertView
						.findViewById(R.id.textcontent);
				listItemView.bookname.setText(context.getResources().getString(
						R.string.daisy_nonebook));
				listItemView.bookname.setTextColor(Color.BLACK);

				return convertView;
			}

		}

		int categoryCount = daisyCategories == null ? 0 : daisyCategories.length;

		// 3 marks a category row and 1 a book row, and only the value 3 is tested below.
		final int rowKind;
		if (position < categoryCount) {
			rowKind = 3;

		} else {
			rowKind = 1;

		}

		ListItemView listItemView = new ListItemView();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.daisy_list_item, null);
		listItemView.bookname = (TextView) convertView
				.findViewById(R.id.textcontent);

		// bookName 代表的是分类的数据
		if (rowKind == 3) {
			listItemView.bookname.setText(daisyCategories[position]);
			listItemView.bookname.setTextColor(Color.BLACK);
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.list_item_arrow_image);
			listItemView.image.setVisibility(View.VISIBLE);

		} else { // bookName代表的是DaisyBook的数据
			// Book rows put their ">" marker in the status text view instead of using the arrow
			// image that category rows show.
			listItemView.nextArrow = (TextView) convertView
					.findViewById(R.id.status);
			listItemView.bookname
					.setText(daisyBooks[position - categoryCount]
							.getBookName());
			listItemView.nextArrow.setText(">");
			listItemView.bookname.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public String[] getDaisyCategories() {
		return daisyCategories;
	}

	public void setDaisyCategories(String[] daisyCategories) {
		this.daisyCategories = daisyCategories;
	}

	public BookInfo[] getDaisyBooks() {
		return daisyBooks;
	}

	public void setDaisyBooks(BookInfo[] daisyBooks) {
		this.daisyBooks = daisyBooks;
	}

	public boolean isFileMoveState() {
		return isFileMoveState;
	}

	public void setFileMoveState(boolean isFileMoveState) {
		this.isFileMoveState = isFileMoveState;
	}
}
