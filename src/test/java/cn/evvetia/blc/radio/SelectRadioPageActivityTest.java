/*
 * Drives the radio screen under Robolectric. Setup opens the main menu, taps its third row and
 * builds the radio activity from the intent that tap started; the helpers chain later screens the
 * same way and wait for lists to fill. The tests then check the player's status text, the recents
 * and favourites tabs, the played-stations table, the shared player's listeners and the fragments
 * kept after recreation.
 */
package cn.evvetia.blc.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.blc.radio.fragment.FragmentPage4;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.MainActivity;

/** The radio screen of the old main menu: its tabs, the player it opens, favourites and recents. */
@RunWith(RobolectricTestRunner.class)
public class SelectRadioPageActivityTest {

    private SelectRadioPageActivity radio;

    @Before
    public void openFromTheOldMainMenu() {
        Context app = RuntimeEnvironment.getApplication();
        // Written with commit, which stores it at once, before MainActivity is built, so the value
        // is in place when its setup runs.
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.main_layout_id)).performItemClick(null, 2, 0);
        radio = next(main, SelectRadioPageActivity.class);
    }

    /** The next screen started, past the permission requests. */
    private static Intent started(Activity from) {
        Intent intent;
        // getNextStartedActivity removes what it returns, so each call sees only screens started
        // since the last; intents without a component are skipped, and null means none is left.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView rows(Activity activity, int id, int atLeast) {
        // Fails the test unless TestSupport.waitFor, given 5000, reports that the view exists and
        // holds at least atLeast rows.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(id) != null
                && ((ListView) activity.findViewById(id)).getAdapter().getCount() >= atLeast, 5000));
        return activity.findViewById(id);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((com.ximalaya.ting.android.opensdk.model.live.radio.Radio) list.getAdapter().getItem(i)).getRadioName());
        }
        return names;
    }

    /** Taps a row of a station list opened from the home tab and opens the player it hands the choice to. */
    private MainPlayerActivity pickAndPlay(Activity list, int position) {
        rows(list, R.id.listview_id, position + 1).performItemClick(null, position, 0);
        // A condition that never holds, with its result ignored, used only for its 100 limit
        // before the player's start is read.
        TestSupport.waitFor(() -> false, 100);
        return next(radio, MainPlayerActivity.class);
    }

    @Test
    public void provinceStationPlaysWithProgressSeeksStepsAndIsRecorded() throws Exception {
        assertEquals(10, rows(radio, R.id.listview, 10).getAdapter().getCount());
        radio.findViewById(R.id.provinceRadioID).performClick();
        ProvinceActivity provinces = next(radio, ProvinceActivity.class);
        rows(provinces, R.id.province_id, 8).performItemClick(null, 2, 0);
        MainPlayerActivity player = pickAndPlay(next(provinces, exhibitionListActivity.class), 1);

        TextView text = player.findViewById(R.id.messagess);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two seconds idled on the main looper show as 00:02 of the programme's 60:00.
        assertEquals("音乐早班车[00:02/60:00]", text.getText().toString());
        SeekBar seek = player.findViewById(R.id.seek_bar);
        seek.setProgress(50);
        // A finished drag is imitated through the listener's onStopTrackingTouch; 50 on the bar is
        // expected to mean half of 60:00, shown as 30:00.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(TestSupport.waitFor(() -> text.getText().toString().equals("音乐早班车[30:00/60:00]"), 3000));
        player.findViewById(R.id.next_sound).performClick();
        // Only the start of the new programme's name is checked, as its bracketed times move on.
        assertTrue(TestSupport.waitFor(() -> text.getText().toString().startsWith("城市早晨"), 3000));

        // The notification opens the player again, with no extras, on the station playing.
        NotificationManager notifications = (NotificationManager) radio.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        MainPlayerActivity again = next(radio, MainPlayerActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.<TextView>findViewById(R.id.messagess).getText().toString().startsWith("城市早晨["));

        // Recently played lists both stations, the newest first; the heart saves one as a favourite.
        radio.findViewById(R.id.tab5).performClick();
        ListView recent = rows(radio, R.id.listview_id, 2);
        assertEquals(List.of("广东城市之声", "广东音乐之声"), names(recent));
        // getView(1, null, recent) builds a fresh row for the older station, and its heart is
        // clicked directly.
        recent.getAdapter().getView(1, null, recent).findViewById(R.id.imageViewLove).performClick();
        radio.findViewById(R.id.tab2).performClick();
        assertEquals(List.of("广东音乐之声"), names(rows(radio, R.id.listview_id, 1)));
    }

    @Test
    public void homeTabImagesAndCategoryButtonsHandTheChoiceToThePlayer() {
        radio.findViewById(R.id.countryRadioID).performClick();
        MainPlayerActivity player = pickAndPlay(next(radio, exhibitionListActivity.class), 2);
        assertTrue(new DataBaseManager(player).hasRecord("RectPlayed", new RadioSource("1003")));

        radio.findViewById(2002).performClick();
        player = pickAndPlay(next(radio, exhibitionListActivity.class), 0);
        assertTrue(new DataBaseManager(player).hasRecord("RectPlayed", new RadioSource("1004")));

        // The player opened again and closed leaves no listener of its own on the shared player.
        List<?> listeners = ReflectionHelpers.getField(XmPlayerManager.getInstance(player), "mStatusListeners");
        int open = listeners.size();
        // A second player built from the same intent runs its whole lifecycle; the count must
        // return to its earlier value, so whatever it adds it removes again by destroy.
        Robolectric.buildActivity(MainPlayerActivity.class, player.getIntent()).setup().pause().stop().destroy();
        assertEquals(open, listeners.size());

        // The blank fifteenth button has no category and opens nothing.
        radio.findViewById(2007).performClick();
        radio.findViewById(2014).performClick();
        // started returns null when no intent with a component is queued, so neither tap opened a
        // screen.
        assertNull(started(radio));

        // The ranking's 更多 shows the ranking (发现).
        radio.findViewById(R.id.moreRank).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radio.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof FragmentPage4);
        assertTrue(rows(radio, R.id.listview_id, 1).isShown());
    }

    @Test
    public void unfoldedRowsStayAfterATabSwitchAndARotationShowsOnePage() {
        radio.findViewById(2007).performClick();
        radio.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        radio.findViewById(R.id.tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // View 2008 is still shown after the round trip through tab 2, so what the 2007 tap
        // unfolded was kept; idle after each tap lets its fragment transaction run first.
        assertTrue(radio.findViewById(2008).isShown());

        ActivityController<SelectRadioPageActivity> turned =
                Robolectric.buildActivity(SelectRadioPageActivity.class, radio.getIntent()).setup();
        // recreate rebuilds the activity from its saved state as a rotation would; after idle,
        // exactly one fragment means the restored page was not joined by a new one.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }
}
