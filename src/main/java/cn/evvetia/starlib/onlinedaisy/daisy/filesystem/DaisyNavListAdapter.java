/*
 * List adapter for a navigation menu whose rows pair a title from one string-array resource with
 * an icon from a parallel array resource. The constructor reads both arrays once. getView then
 * builds each row from the title and the icon at the same position.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;

public class DaisyNavListAdapter extends BaseAdapter {
	
	private Context context;
	private TypedArray pics = null; 
	private int len = 0;
	private int[] picArray = null;

	private String[] itemTitle =  null;

	public DaisyNavListAdapter(Context context) {
		super();
		this.context = context;
		itemTitle = context.getResources().getStringArray(R.array.daisy_nav_titile111);
		pics = context.getResources().obtainTypedArray(R.array.myArray111);
		len = pics.length();
		picArray = new int[len];
		for (int i = 0; i < len; i++) {
			// Resource IDs are copied into picArray before the TypedArray is recycled, because a
			// recycled TypedArray may not be read. An entry without a resource reads as 0.
			picArray[i] = pics.getResourceId(i, 0);
			Log.i("pic", "" + picArray[i]);
		}

		pics.recycle();
	}

	public final class ListItemView { // 自定义控件集合
		public ImageView opt_imgs;
		public TextView options;
	}

	/**
	 * The row count comes from the titles, so the icon array must have at least as many entries,
	 * or getView fails with an index out of range.
	 */
	public int getCount() {
		return itemTitle.length;
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0 and no item object, so click handlers can only tell rows apart by
	 * position.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = new ListItemView();
		convertView = LayoutInflater.from(context).inflate(	R.layout.daisy_text_item, null);
		listItemView.options = convertView.findViewById(R.id.textcontent);
		listItemView.options.setText(itemTitle[position]);
		
		convertView.findViewById(R.id.list_item_image);
		listItemView.opt_imgs = convertView.findViewById(R.id.list_item_image);
		listItemView.opt_imgs.setImageResource(picArray[position]);
		return convertView;
	}

}
