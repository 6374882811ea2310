/*
 * Switches a TextView between a three-line, ellipsized preview and its full text. The constructor
 * sets the folded state, and each click flips mExpanded and the line limit.
 */
package cn.evvetia.starlib.MainUI.Recommand.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A book introduction that shows its first few lines, ending in an ellipsis, and unfolds to the
 * whole text on a tap; a second tap folds it again.
 */
public class ExpandTextView extends TextView {
	/** Lines shown while folded. */
	private static final int FOLDED_LINES = 3;

	private boolean mExpanded = false;

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(FOLDED_LINES);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// Flipped before super.performClick, so a click listener already sees the new state and
		// line limit.
		mExpanded = !mExpanded;
		setMaxLines(mExpanded ? Integer.MAX_VALUE : FOLDED_LINES);
		return super.performClick();
	}
}
