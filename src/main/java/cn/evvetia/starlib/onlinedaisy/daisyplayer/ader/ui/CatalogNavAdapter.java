/*
 * Turns a list of DaisyItem entries into catalog_nav_item rows for a list widget. setNavList must
 * supply the list before the widget asks for rows, because getCount and getView read mNavList
 * directly. Page-number items get a "第…页" label; every other item shows its text unchanged.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.DaisyItem;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.DaisyItemType;

import java.util.List;

public class CatalogNavAdapter extends BaseAdapter
{
	
	private LayoutInflater mInflater;
	private List<DaisyItem> mNavList;
	
	public CatalogNavAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}
	
	public void setNavList(List<DaisyItem> list)
	{
		mNavList = list;
	}
	

	public int getCount() {
		return mNavList.size();
	}

	
	/**
	 * Positions that are negative or past the end return null instead of throwing.
	 */
	public Object getItem(int position) {
		if(position >= mNavList.size()||position <0)
		{
			return null;
		}
		else
			return mNavList.get(position);
	}

	
	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View curView = null;
		
		// A recycled row already carries its ViewHolder in its tag, so navTitle is looked up only
		// once per inflated view.
		if (convertView == null)
		{
			holder = new ViewHolder();
			curView = mInflater.inflate(R.layout.catalog_nav_item, null);
			holder.NavTitle = curView.findViewById(R.id.navTitle);
			curView.setTag(holder);
		}
		else
		{
			curView = convertView;
			holder = (ViewHolder)curView.getTag();
		}
		// Example: a PAGENUMBER item with text "12" is shown as "第12页".
		if(mNavList.get(position).getType() == DaisyItemType.PAGENUMBER)
			holder.NavTitle.setText("第"+mNavList.get(position).getText()+"页");
		else
			holder.NavTitle.setText(mNavList.get(position).getText());
		return  curView;
	}
	
    public final class ViewHolder{        
        public TextView NavTitle;  
    }
    
   

}
