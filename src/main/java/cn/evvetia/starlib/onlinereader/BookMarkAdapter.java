/*
 * Shows one book's chapter bookmarks in a list, filling each row with mark name, added time and
 * percent while hiding the chapter name. Rows are recycled: a new row caches its TextViews in a
 * ViewHolder stored as the view tag, and reused rows read it back instead of searching the layout
 * again.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BookMarkAdapter extends ArrayListAdapter<ChapterMark> {
	private LayoutInflater inflater;

	public BookMarkAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {

			view = inflater.inflate(R.layout.ebook_mark_list_item, null);
			holder = new ViewHolder();
			holder.textView_markName = view.findViewById(R.id.textView_ebook_markName);
			holder.textView_chapterName = view.findViewById(R.id.textView_ebook_chapterName);
			holder.textView_date = view.findViewById(R.id.textView_ebook_markDate);
			holder.textView_percent = view.findViewById(R.id.textView_ebook_markPercent);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		holder.textView_markName.setText(mList.get(position).getMarkName());
		// Hidden on every bind, recycled rows included, so the chapter name never shows.
		holder.textView_chapterName.setVisibility(View.GONE);
		holder.textView_date.setText(mList.get(position).getAddedTime());
		holder.textView_percent.setText(mList.get(position).getPercent());
		return view;
	}

	static class ViewHolder {
		TextView textView_markName;
		TextView textView_chapterName;
		TextView textView_date;
		TextView textView_percent;
	}
}
