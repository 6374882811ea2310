/*
 * Base list adapter backed by a shared ArrayList; subclasses supply getView, and each setList call
 * refreshes attached views.
 */
package cn.evvetia.starlib.onlinereader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;

	@Override
	public int getCount() {
		// A null list reads as empty, so a view can bind before setList is called.
		return (mList != null ? mList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (mList == null ? null : mList.get(position));
	}

	public void setList(ArrayList<T> objects) {
		mList = objects;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(T[] objects) {
		ArrayList<T> list = null;
		// Copies the array's elements into a new list; a null array throws NullPointerException
		// here.
		list = new ArrayList<T>(objects.length);

		for (T x : objects) {
			list.add(x);
		}

		setList(list);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
