/*
 * Holds a single process-wide TextToSpeech instance behind static calls. init creates it. speak,
 * stop and shutdown act on it only while it is non-null, so calls made before init or after
 * shutdown do nothing. shutdown clears the field, so init must run again before speech can resume.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

public class Daisy_TTSEngine {
	private static final String LOG_TAG = "TTSEngine";
	private static TextToSpeech TTS = null;

	public static void init(Context context) {
		// Each call creates a new engine and stores it in the field. The listener only logs a
		// successful start.
		TTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Log.i(LOG_TAG, "TTS　init success");
				}
			}
		});
	}

	public static void speak(String str) {
		if (TTS != null) {
			// QUEUE_FLUSH empties the queue, so each call cuts off whatever is still being
			// spoken.
			TTS.speak(str, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	public static void showToastAndSpeak(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();;
		speak(str);
	}

	public static void stop() {
		// stop is issued only while speech is in progress.
		if (TTS != null && TTS.isSpeaking()) {
			TTS.stop();
		}
	}

	public static void shutdown() {
		if (TTS != null) {
			TTS.shutdown();
			TTS = null;
		}
	}
}
