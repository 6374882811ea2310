/*
 * A LinearLayout that inflates the shared title layout into itself and shows one title text. The
 * constructor reads the optional title attribute of the TitleLayout styleable from XML. Later code
 * can change the text with either setTitle overload, by string or by resource id.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 标题布局
 */
public class EBook_TitleView extends LinearLayout {

	private TextView textView_title;
	
	public EBook_TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);				

		LayoutInflater.from(context).inflate(R.layout.common_title_layout, this);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);
		String title = typedArray.getString(R.styleable.TitleLayout_title);
		
		textView_title = findViewById(R.id.textView_common_title_widget);
		
		// When the attribute is absent the layout's own text stays.
		if(title != null)
			textView_title.setText(title);
			
	}
	
	public void setTitle(String title)
	{
		textView_title.setText(title);
	}
	
	public void setTitle(int resId)
	{
		textView_title.setText(resId);
	}
}
