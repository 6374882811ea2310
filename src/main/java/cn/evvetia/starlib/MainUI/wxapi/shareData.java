/*
 * A plain holder for the book being shared. The strings start empty rather than null, so readers
 * can append them without checks.
 */
package cn.evvetia.starlib.MainUI.wxapi;

import android.graphics.Bitmap;

/**
 * The book being shared: set by the detail screens, read by showBottomDialog.
 */
public class shareData {
	public String sBookName = "";
	public String sAuthor = "";
	public String sIntroduce = "";
	public String BookUrl = "";
	/** The cover, scaled; null until it has been fetched. */
	public Bitmap bmp = null;
}
