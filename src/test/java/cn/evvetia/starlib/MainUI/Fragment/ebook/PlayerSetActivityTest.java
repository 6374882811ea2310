/*
 * Checks that PlayerSetActivity's brightness, volume, pitch and speed SeekBars apply each change
 * at once and keep it for the next instance of the screen. Pitch and speed changes are spoken
 * through the speech engine that HomeActivity creates, so the static tts is cleared and
 * HomeActivity is set up first. The spoken text is read back from the shadow of the last
 * TextToSpeech made.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerSetActivityTest {
    @Test
    public void settingsAreKeptAndApplied() {
        HomeActivity.tts = null;
        Robolectric.buildActivity(HomeActivity.class).setup();   // makes the app's speech engine
        PlayerSetActivity first = Robolectric.buildActivity(PlayerSetActivity.class).setup().get();
        // With nothing stored yet, the speed bar starts at 50.
        assertEquals(50, ((SeekBar) first.findViewById(R.id.pb_speed)).getProgress());
        ((SeekBar) first.findViewById(R.id.pb_light)).setProgress(30);
        ((SeekBar) first.findViewById(R.id.pb_sound)).setProgress(7);
        ((SeekBar) first.findViewById(R.id.pb_pitch)).setProgress(12);
        // Moving the pitch bar to 12 speaks "当前语调为12", which the shadow records as the last text
        // passed to synthesizeToFile.
        assertEquals("当前语调为12", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText());
        ((SeekBar) first.findViewById(R.id.pb_speed)).setProgress(8);
        assertEquals("当前语速为8", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText());

        // Brightness progress 30 becomes a window screenBrightness of 0.3, that is, the progress
        // divided by 100.
        assertEquals(0.3f, first.getWindow().getAttributes().screenBrightness, 0.001f);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume progress is set as the music stream volume unchanged: 7 stays 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Pitch is stored under the "pitch" key and read back through Util.getSysSetPreferences.
        assertEquals(12, Util.getSysSetPreferences(first, "pitch"));

        // A fresh instance must show all four stored values, which proves they were saved and not
        // just held by the first screen.
        PlayerSetActivity again = Robolectric.buildActivity(PlayerSetActivity.class).setup().get();
        assertEquals(30, ((SeekBar) again.findViewById(R.id.pb_light)).getProgress());
        assertEquals(7, ((SeekBar) again.findViewById(R.id.pb_sound)).getProgress());
        assertEquals(12, ((SeekBar) again.findViewById(R.id.pb_pitch)).getProgress());
        assertEquals(8, ((SeekBar) again.findViewById(R.id.pb_speed)).getProgress());
    }
}
