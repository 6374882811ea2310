/*
 * Shows a list of names, one text row each, reusing the row views that the list hands back.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Local books and folders: one row per name given by setList.
 */
public class EBook_TrackCategoryAdapter extends ArrayListAdapter<String> {
	private LayoutInflater inflater;

	public EBook_TrackCategoryAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates only when no recycled row is given; the text is set every time, since a reused
		// row still shows its old name.
		if (view == null) {
			view = inflater.inflate(R.layout.category_adapter, null);
		}
		TextView name = view.findViewById(R.id.text_category_common);
		name.setText(mList.get(position));
		return view;
	}
}
