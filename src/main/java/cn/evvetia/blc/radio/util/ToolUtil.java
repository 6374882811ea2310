/*
 * Formats playback times for display; negative input counts as zero, so formatTime(-5) gives
 * "00:00".
 */
package cn.evvetia.blc.radio.util;

import java.util.Locale;

public class ToolUtil {
    /**
     * Milliseconds as "mm:ss", e.g. 65000 gives "01:05". Minutes are not wrapped at an hour.
     */
    public static String formatTime(int ms) {
        int totalSeconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
