/*
 * Chained setters collect the style settings in fields, and show() builds the whole dialog from
 * them. The dialog is a vertical panel with a rounded background, holding an indeterminate
 * ProgressBar tinted with mLoadingColor and the hint text when there is one. Each show creates a
 * new Dialog and keeps it in mDialog; dismiss closes that dialog and forgets it.
 */
package cn.evvetia.starlib.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinning wheel above a hint text on a rounded panel. The setters return
 * this, so they chain; the dialog is built by show().
 */
public class ZLoadingDialog {
	private final Context mContext;
	private Z_TYPE mType = Z_TYPE.SEARCH_PATH;
	private int mLoadingColor = Color.WHITE;
	private String mHintText = "";
	private int mHintTextColor = Color.WHITE;
	private int mDialogBackgroundColor = Color.parseColor("#cc111111");
	private Dialog mDialog;

	public ZLoadingDialog(Context context) {
		mContext = context;
	}

	public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
		mType = type;
		return this;
	}

	public ZLoadingDialog setLoadingColor(int color) {
		mLoadingColor = color;
		return this;
	}

	public ZLoadingDialog setHintText(String text) {
		mHintText = text;
		return this;
	}

	public ZLoadingDialog setHintTextColor(int color) {
		mHintTextColor = color;
		return this;
	}

	public ZLoadingDialog setDialogBackgroundColor(int color) {
		mDialogBackgroundColor = color;
		return this;
	}

	public Dialog show() {
		// Sizes are given in dp and converted with the screen density, so 20 dp of padding is 40
		// px at density 2.0.
		int pad = dp(20);
		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(mDialogBackgroundColor);
		bg.setCornerRadius(dp(8));
		panel.setBackground(bg);

		ProgressBar wheel = new ProgressBar(mContext);
		wheel.setIndeterminate(true);
		// setIndeterminateTintList needs API 21.
		wheel.setIndeterminateTintList(ColorStateList.valueOf(mLoadingColor));
		panel.addView(wheel);

		// A null or empty hint adds no text view, so the panel holds only the wheel.
		if (mHintText != null && !mHintText.isEmpty()) {
			TextView hint = new TextView(mContext);
			hint.setText(mHintText);
			hint.setTextColor(mHintTextColor);
			hint.setPadding(0, pad / 2, 0, 0);
			panel.addView(hint);
		}

		mDialog = new Dialog(mContext);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		mDialog.setContentView(panel);
		if (mDialog.getWindow() != null)
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.show();
		return mDialog;
	}

	public void dismiss() {
		// Does nothing when no dialog from this builder is open; clearing mDialog makes a second
		// call do nothing too.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private int dp(int value) {
		// applyDimension returns a float and the cast truncates it, so 20 dp at density 1.33 gives
		// 26 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
