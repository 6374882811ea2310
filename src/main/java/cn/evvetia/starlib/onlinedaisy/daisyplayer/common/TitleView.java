/*
 * A title bar that inflates title_layout into itself and shows one TextView. The text comes from
 * the optional title XML attribute at construction and from setTitle afterwards. setTitleTheme
 * swaps the default black text for dark gray on the head_common background.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvetia.starlib.onlinedaisy.R;

public class TitleView extends LinearLayout {

	private TextView textView_title;
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
                R.layout.title_layout, this);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);  
        String title = mTypedArray.getString(R.styleable.TitleLayout_title);
        textView_title = findViewById(R.id.textView_title_widget);
        // Without the attribute, the text defined in title_layout is kept.
        if(title!=null)
        {
        	textView_title.setText(title);
        }
		
		// Black is applied whatever the layout defines, and stays until setTitleTheme runs.
		textView_title.setTextColor(Color.BLACK);
	}
	
	public void setTitle(String title)
	{
		textView_title.setText(title);
	}
	
	public void setTitleTheme()
	{
		textView_title.setTextColor(Color.DKGRAY);
		textView_title.setBackgroundResource(R.drawable.head_common);
	}
	

}
