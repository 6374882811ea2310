/*
 * Breaks text by hand. setText keeps the caller's text in mRawText, asks autoSplit for a copy with
 * '\n' inserted at the current content width, and passes that copy to TextView. onSizeChanged
 * splits mRawText again when the width changes. mSplitText lets setText recognise its own output,
 * so that output is passed through rather than split a second time.
 */
package cn.evvetia.starlib.daisyWork;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the DAISY text with each line filled to the view's width. The standard line breaking
 * moves a whole Latin word to the next line, which leaves gaps in mixed Chinese and Latin text;
 * here a line breaks at the first character that no longer fits. The breaks are inserted as
 * '\n' into a copy of the text, so spans set by the caller (the highlight) move with their
 * characters. Until the view has a width the text is shown unbroken; it is broken again when the
 * width changes.
 */
public class AutoSplitTextView extends TextView {
	/** The text as the caller gave it, without the inserted breaks. */
	private CharSequence mRawText;
	/** The last broken text handed to TextView, to tell it apart when TextView sets it again. */
	private String mSplitText;

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null)
			text = "";
		// TextView sets its own text again (e.g. in setMovementMethod): that text is already broken.
		if (mSplitText != null && mSplitText.equals(text.toString())) {
			super.setText(text, type);
			return;
		}
		mRawText = text;
		CharSequence split = autoSplit(text);
		mSplitText = split.toString();
		super.setText(split, type);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw && mRawText != null) {
			// Not during layout: break the text again on the next turn of the loop.
			post(new Runnable() {
				@Override
				public void run() {
					// Cleared so the raw text cannot match the last broken text, which would pass
					// it through; it is then split for the new width.
					mSplitText = null;
					setText(mRawText);
				}
			});
		}
	}

	private CharSequence autoSplit(CharSequence raw) {
		// Padding is left out. Before layout getWidth is 0, so avail is not positive and the text
		// comes back unchanged.
		float avail = getWidth() - getPaddingLeft() - getPaddingRight();
		if (avail <= 0 || raw.length() == 0)
			return raw;
		TextPaint paint = getPaint();
		SpannableStringBuilder out = new SpannableStringBuilder(raw);
		float lineWidth = 0;
		int i = 0;
		while (i < out.length()) {
			char c = out.charAt(i);
			// A line break already in the text restarts the width count.
			if (c == '\n') {
				lineWidth = 0;
				i++;
				continue;
			}
			// A surrogate pair is one character on screen and is never split.
			int end = (Character.isHighSurrogate(c) && i + 1 < out.length()) ? i + 2 : i + 1;
			float w = paint.measureText(out, i, end);
			// lineWidth > 0 keeps at least one character on each line, so a character wider than
			// the line stands alone instead of looping forever. With avail 100 and widths 40, 40,
			// 40, the third character would reach 120, so a break goes before it.
			if (lineWidth > 0 && lineWidth + w > avail) {
				out.insert(i, "\n");
				// Steps over the inserted '\n'; the same character is then measured again at the
				// start of the new line.
				i++;
				lineWidth = 0;
				continue;
			}
			lineWidth += w;
			i = end;
		}
		// When no break was inserted the caller's own object is returned.
		return TextUtils.equals(out, raw) ? raw : out;
	}
}
