/*
 * Draws a line of text that scrolls leftward when it is longer than ten characters. A Timer
 * started in the constructor runs every 83 ms (1000 / 12) on its own thread, shifting mOffsetX by
 * mSpeed and posting a redraw that onDraw paints at that offset; detaching from the window cancels
 * it.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AlwaysMarqueeTextView extends TextView {
	private String mText = "您的设备已过期，请尽快续费！";
	private static final String TAG = "AlwaysMarqueeTextView";
	private static final int PFS = 12;

	private int mOffsetX = 0; // 移动因子
	private int mSpeed = 10; // 移动速度
	private Rect mRect = new Rect();
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;

	public AlwaysMarqueeTextView(Context context) {
		this(context, null);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTimerTask = new MyTimerTask();
		mTimer.schedule(mTimerTask, 0, 1000 / PFS);
	}

	private int mTextWidth;

	public void setMarqueeText(CharSequence text) {
		setText(text);
		mText = text.toString();
		TextPaint paint = getPaint();
		paint.getTextBounds(mText, 0, mText.length(), mRect);
		// Only these setters set mTextWidth, which decides when the scroll wraps; with plain
		// setText it stays 0.
		mTextWidth = mRect.width();
	}

	public void setMarqueeText(int textId) {
		setText(textId);
		mText = getText().toString();
		TextPaint paint = getPaint();
		paint.getTextBounds(mText, 0, mText.length(), mRect);
		mTextWidth = mRect.width();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mText = (String) getText().toString();

		TextPaint paint = getPaint();

		// 设置文本居中
		paint.setColor(getCurrentTextColor());
		paint.getTextBounds(mText, 0, mText.length(), mRect);
		mRect.right = getWidth();
		// Equals (-ascent - descent) / 2, so adding it to half the height centres the glyphs:
		// ascent -30 and descent 10 give 10, placing the text between h/2-20 and h/2+20.
		float baseline = (-paint.ascent() + paint.descent()) / 2.0F - paint.descent();
		if (mText.length() > 10) {
			canvas.drawText(mText, mOffsetX, getHeight() / 2 + baseline, paint);
		} else {
			canvas.drawText(mText, 0, getHeight() / 2 + baseline, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e(TAG, "killTimer");
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Wraps to the right edge once the text has moved past twice its width plus end
			// padding: with width 300, text width 100, padding 0 and speed 10 the offsets run -10,
			// -20 ... -210, then 290.
			if (mOffsetX < -mTextWidth * 2 - getPaddingEnd()) {
				mOffsetX = getWidth();
			}
			mOffsetX -= mSpeed;
			postInvalidate();
		}
	}
}
