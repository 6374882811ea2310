/*
 * Text view inflated from XML that uses the shared normal font and a fixed 25dp size.
 */
package cn.evvetia.starlib.onlinereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import cn.evvetia.starlib.onlinereader.utility.G;

public class MyTV extends AppCompatTextView {

	public MyTV(Context c, AttributeSet attrs) {
		super(c, attrs);
		// This is set after super, so it overrides any textSize given in the layout.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.0F);
		setTypeface(G.normalType);
	}
}
