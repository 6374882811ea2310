/*
 * Wraps the system Vibrator for single pulses, with the pulse length chosen by the caller.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibration cues of the braille reader: a long pulse for a raised dot, a short one for a flat dot.
 */
public class VibrateUtil {

	/**
	 * Vibrates once for ms milliseconds; a device without a vibrator does nothing.
	 */
	public static void Vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) {
			return;
		}
		// API 26 and later take a VibrationEffect at the default strength; older releases use the
		// plain duration call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(ms);
		}
	}
}
