/*
 * Adds nothing to ExpandTextView; its two-argument constructor is the one layout inflation calls
 * when a layout names this class.
 */
package cn.evvetia.starlib.onlinereader.share;

import android.content.Context;
import android.util.AttributeSet;

import cn.evvetia.starlib.MainUI.Recommand.share.ExpandTextView;

/**
 * The online book's abstract: folded to a few lines, unfolded by a tap, as ExpandTextView does.
 */
public class ExpandBriefText extends ExpandTextView {

	public ExpandBriefText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
