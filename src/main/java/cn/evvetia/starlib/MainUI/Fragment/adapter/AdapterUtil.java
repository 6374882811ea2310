/*
 * Thin helpers for the book lists: fetching goes to Util.returnBitMap, and scaling uses
 * Bitmap.createScaledBitmap with filtering on.
 */
package cn.evvetia.starlib.MainUI.Fragment.adapter;

import android.graphics.Bitmap;

import cn.evvetia.starlib.MainUI.Recommand.Util;

/**
 * Cover helpers for the book lists: fetch a cover over http and scale it to the row's size.
 */
public class AdapterUtil {

	/**
	 * Downloads and decodes the image at url. Null when it cannot be fetched or decoded.
	 */
	public static Bitmap returnBitMap(String url) {
		return Util.returnBitMap(url);
	}

	/**
	 * Scales bm to exactly newWidth x newHeight; width and height are scaled separately.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// The aspect ratio is not kept: a 200x100 bitmap zoomed to 50x50 is squeezed horizontally.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
}
