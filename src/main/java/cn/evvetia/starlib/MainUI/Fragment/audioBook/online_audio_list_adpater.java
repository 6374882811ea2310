/*
 * Adapts a list of book maps to rows showing a cover bitmap, name, author, click count and
 * abstract. setListData has to run before the ListView asks for the count. Each map must hold
 * "value", "key", "Author", "BrowseCount" and "Abstract" entries, because toString is called on
 * each of them, plus an "icon" that is a Bitmap or null.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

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

public class online_audio_list_adpater extends BaseAdapter {
	private Activity _activity;
	
	List<Map<String, Object>> list = null;

	public online_audio_list_adpater(
					Activity activity){
		_activity = activity;
	}

	public void setListData( List<Map<String, Object>> list ){
		this.list = list;
	}

	public final class BookViewHolder{
		public ImageView image;
		public TextView bookName;
		public TextView author;
		public TextView BrowseCount;
		public TextView Abstract;
	}

	@Override
	public int getCount() {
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
		LayoutInflater inflater = _activity.getLayoutInflater();
		String name = null;
		String sAuthor = null;
		String sBrowseCount = null;
		String sAbstract = null;

		BookViewHolder holder = new BookViewHolder();
		// Inflates a new row on every call, ignoring the recycled view, so the holder is only
		// attached as a tag.
		convertView = inflater.inflate(R.layout.audio_category_adapter, null);
		holder.image = convertView.findViewById(R.id.icon);
		holder.bookName = convertView.findViewById(R.id.bookname);
		holder.author = convertView.findViewById(R.id.author);
		holder.BrowseCount = convertView.findViewById(R.id.BrowseCount);
		holder.Abstract = convertView.findViewById(R.id.Abstract);
		convertView.setTag(holder);

		list.get(position).get("value").toString();
		name = list.get(position).get("key").toString();
		// A name over 10 characters breaks after the 10th: "ABCDEFGHIJKLM" becomes "ABCDEFGHIJ",
		// a line break, then "KLM".
		if(name.length() > 10)
		{
			name = name.substring(0, 10)+"\n"+name.substring(10, name.length());
		}

		sAuthor = list.get(position).get("Author").toString();
		sBrowseCount = list.get(position).get("BrowseCount").toString();
		sAbstract = list.get(position).get("Abstract").toString();
		// An abstract over 20 characters keeps its first 20 and gains "...". For example, 25
		// characters are shown as 23.
		if(sAbstract.length() > 20)
		{
			sAbstract = sAbstract.substring(0, 20)+"...";
		}

		// The "icon" value is cast to Bitmap, so any other type throws ClassCastException. A null
		// clears the image.
		holder.image.setImageBitmap((Bitmap) list.get(position).get("icon"));
		holder.bookName.setText(name);
		holder.author.setText("作者:"+sAuthor);
		holder.BrowseCount.setText("点击数:"+sBrowseCount);
		holder.Abstract.setText("点击数:"+sAbstract);
		return convertView;
	}
}
