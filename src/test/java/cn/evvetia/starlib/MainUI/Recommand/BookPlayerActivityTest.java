/*
 * Robolectric test of the audio chapter player. It reaches BookPlayerActivity through the detail
 * screen and lets the shadow media player play two registered streams. It then checks the time
 * labels, the play and seek buttons, the switch to the next chapter at the end, and the position
 * kept per chapter in shared preferences. A worker thread starts playback, so checks poll, and
 * taps idle the main looper so each seek finishes before the next. Main looper time is advanced by
 * hand with idleFor, which moves the shadow player's position.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.evvetia.starlib.MainUI.Fragment.audioBook.eOnlineChapterActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class BookPlayerActivityTest {
    /**
     * Prefix of the chapter files: appending 1 or 2 and ".mp3" gives the two streams of record
     * 1001.
     */
    private static final String MP3 = "http://audio-library.example/Upload/Audio/1001_0";

    @Before
    public void setUp() {
        TestSupport.startLibrary();
        eOnlineChapterActivity.mBookList = null;
        // Chapter i lasts 60000 * i ms, so chapter 1 runs one minute and chapter 2 two; the second
        // MediaInfo argument is the preparation delay, 0 here.
        for (int i = 1; i <= 2; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3 + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000 * i, 0));
        }
    }

    private static boolean playing(BookPlayerActivity player, String url) {
        // True only when the player exists, is playing, and its data source is exactly the given
        // URL, so it tells which chapter is on.
        return player.BookPlayer != null && player.BookPlayer.isPlaying()
                && DataSource.toDataSource(url).equals(shadowOf(player.BookPlayer).getDataSource());
    }

    /**
     * Opens the player until its worker thread plays the stream. The screen is not resumed: its
     * onResume starts the player again, which the shadow player takes for a restart from the last seek.
     */
    private static ActivityController<BookPlayerActivity> open(Intent intent) {
        ActivityController<BookPlayerActivity> controller = Robolectric.buildActivity(BookPlayerActivity.class, intent).create();
        // The chapter opened from row 1 must be the first stream; create alone is enough for the
        // worker to start it.
        assertTrue(TestSupport.waitFor(() -> playing(controller.get(), MP3 + "1.mp3"), 10000));
        return controller;
    }

    /** A user's tap; the player's seek completes on the main looper before the next one. */
    private static void tap(BookPlayerActivity player, int id) {
        player.findViewById(id).performClick();
        // Idling runs what the click posted, so the next tap sees the finished seek.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAChapterAndKeepsItsPosition() {
        BookChapterActivity detail = BookChapterActivityTest.open(
                BookChapterActivityTest.book("故乡", BookChapterActivityTest.AUDIO + "1001", "sound", "鲁迅"), 3);
        shadowOf((ListView) detail.findViewById(R.id.main_layout_id)).performItemClick(1);
        Intent intent = shadowOf(detail).getNextStartedActivity();

        ActivityController<BookPlayerActivity> controller = open(intent);
        BookPlayerActivity player = controller.get();
        TextView end = player.findViewById(R.id.player_start_end);
        // The end label shows chapter 1's 60000 ms duration as minutes and seconds.
        assertTrue(TestSupport.waitFor(() -> "01:00".equals(end.getText().toString()), 5000));

        tap(player, R.id.player_on);
        assertFalse(player.BookPlayer.isPlaying());
        tap(player, R.id.player_on);
        assertTrue(player.BookPlayer.isPlaying());

        tap(player, R.id.player_fwd);
        tap(player, R.id.player_fwd);
        tap(player, R.id.player_back);
        assertEquals(20000, player.BookPlayer.getCurrentPosition());
        // Five seconds of looper time move playback from 20000 to 25000 ms, which the progress bar
        // and the start label then show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ProgressBar progress = player.findViewById(R.id.pb_playerProgress);
        assertTrue(TestSupport.waitFor(() -> progress.getProgress() == 25000, 5000));
        assertEquals("00:25", ((TextView) player.findViewById(R.id.player_start_time)).getText().toString());

        // The chapter's end plays the next one from its own start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        // 25 s plus 35 s reaches chapter 1's 60 s end, so completion switches to the second
        // stream.
        assertTrue(TestSupport.waitFor(() -> playing(player, MP3 + "2.mp3"), 10000));
        assertEquals(detail.mBookList.get(2).get("Title"), ((TextView) player.findViewById(R.id.tv_title)).getText());
        assertTrue(player.BookPlayer.getCurrentPosition() < 1000);
        // player_last goes back to chapter 1.
        tap(player, R.id.player_last);
        assertTrue(TestSupport.waitFor(() -> playing(player, MP3 + "1.mp3"), 10000));
        tap(player, R.id.player_fwd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One forward tap and 2 s of playback leave the progress at 22000 ms.
        assertTrue(TestSupport.waitFor(() -> progress.getProgress() == 22000, 5000));
        // Destroying the screen releases the player, whose shadow state becomes END, and stores
        // its position.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.BookPlayer).getState());

        // The position is kept in a preferences file named after the book and chapter title, under
        // lastPos.
        String chapter = "故乡_" + detail.mBookList.get(1).get("Title");
        int saved = player.getSharedPreferences(chapter, Context.MODE_PRIVATE).getInt("lastPos", 0);
        assertEquals(22000, saved);
        // Opening the same chapter again seeks to the stored 22000 ms and shows it as 00:22.
        BookPlayerActivity again = open(intent).get();
        assertTrue(TestSupport.waitFor(() -> again.BookPlayer.getCurrentPosition() == saved, 5000));
        TextView time = again.findViewById(R.id.player_start_time);
        assertTrue(TestSupport.waitFor(() -> "00:22".equals(time.getText().toString()), 5000));
        again.finish();
    }
}
