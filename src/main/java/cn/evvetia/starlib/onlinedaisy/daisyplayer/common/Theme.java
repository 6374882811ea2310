/*
 * Maps the current bgColor setting to window, title-bar and text colors. Only the blue-yellow
 * scheme gets blue backgrounds. The two black schemes share black and gray backgrounds and differ
 * only in text color.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.common;

import android.graphics.Color;

public class Theme {
	// setting SharedPreferences key
	public static final String PREFERENCES_KEY_THEME = "keyTheme";

	// theme define
	private static final int BACKGROUND_COLOR_BLUE_YELLO = 0;
	private static final int BACKGROUND_COLOR_BLACK_YELLO = 1;
	private static final int BACKGROUND_COLOR_BLACK_WHITE = 2;

	// default background color
	public static final int DEFAULT_BACKGROUND_COLOR = BACKGROUND_COLOR_BLACK_WHITE;

	// current background color
	public static int bgColor = DEFAULT_BACKGROUND_COLOR;

	/**
	 * Example: bgColor 1 or 2 gives Color.BLACK; only 0 gives Color.BLUE.
	 */
	public static int getWindowBackgroundColor() {
		if (bgColor != BACKGROUND_COLOR_BLUE_YELLO) {
			return Color.BLACK;
		} else {
			return Color.BLUE;
		}
	}

	public static int getTitleBackgroundColor() {
		if (bgColor != BACKGROUND_COLOR_BLUE_YELLO) {
			return Color.rgb(80, 80, 80);
		} else {
			return Color.rgb(0, 0, 150);
		}
	}

	/**
	 * bgColor 0 or 1 gives yellow text; 2, or any other value, gives white.
	 */
	public static int getForegroundColor() {
		if (bgColor == BACKGROUND_COLOR_BLUE_YELLO
				|| bgColor == BACKGROUND_COLOR_BLACK_YELLO) {
			return Color.YELLOW;
		} else {
			return Color.WHITE;
		}
	}

}
