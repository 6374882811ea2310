/*
 * Builds a plain-text summary of the book held in the static Util.BookShareData and hands it to an
 * ACTION_SEND chooser. The title in book-title brackets always comes first; the author,
 * introduction and link follow, each only when non-empty.
 */
package cn.evvetia.starlib.MainUI.Recommand.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.MainUI.wxapi.shareData;

/**
 * Shares the book in Util.BookShareData as text (name, author, introduction, link) through the
 * system's share sheet, which lists the apps that can take it.
 */
public class showBottomDialog {

	public showBottomDialog() {
	}

	public void BottomDialog(Context context, Activity activity) {
		shareData data = Util.BookShareData;
		StringBuilder text = new StringBuilder();
		// valueOf turns a null field into "", so a missing name still gives "《》" and null parts
		// fail the empty checks below.
		text.append("《").append(valueOf(data.sBookName)).append("》");
		if (!valueOf(data.sAuthor).isEmpty())
			text.append(" 作者：").append(data.sAuthor);
		if (!valueOf(data.sIntroduce).isEmpty())
			text.append("\n").append(data.sIntroduce);
		if (!valueOf(data.BookUrl).isEmpty())
			text.append("\n").append(data.BookUrl);

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, valueOf(data.sBookName));
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		// createChooser shows the picker every time, even when a default app for text has been
		// set.
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}

	private static String valueOf(String s) {
		return s == null ? "" : s;
	}
}
