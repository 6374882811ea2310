/*
 * Gives the external storage root as a path string for callers to build folder paths on.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.os.Environment;

/**
 * The root of the shared storage, where the DAISY folders live.
 */
public class SDpath {

	/**
	 * The storage root without a trailing slash, e.g. "/storage/emulated/0"; callers append
	 * "/daisyplayer/" and the like. Needs no Context, so static fields can use it.
	 */
	public static String getSDPath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Drops trailing slashes but keeps a lone "/": "/a//" becomes "/a".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
