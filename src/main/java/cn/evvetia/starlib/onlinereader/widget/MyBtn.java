/*
 * Button that styles itself from code in its XML-inflation constructor: centered text, a color
 * state list, the btn background, the shared font and click sounds.
 */
package cn.evvetia.starlib.onlinereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import cn.evvetia.starlib.onlinereader.R;
import cn.evvetia.starlib.onlinereader.utility.G;

public class MyBtn extends AppCompatButton {

	public MyBtn(Context c, AttributeSet attrs) {
		super(c, attrs);

		setTextColor(c.getResources().getColorStateList(R.color.btn_text));

		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.btn);

		setTypeface(G.normalType);

		setSoundEffectsEnabled(true);

		// An inflating context that implements OnClickListener receives every click, so no
		// per-button wiring is needed.
		if (c instanceof OnClickListener) {
			setOnClickListener((OnClickListener) c);
		}
	}
}
