/*
 * Hosts UserCenterFragment in a bare FragmentActivity and checks that its list has one row per
 * expected screen. Tapping each row must start that screen, which is then built from the intent to
 * show it opens. The screens array fixes the row order: row i must lead to screens[i].
 */
package cn.evvetia.starlib.MainUI.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.MainUI.Fragment.ebook.PlayerSetActivity;
import cn.evvetia.starlib.MainUI.Person.PersonCenterActivity;
import cn.evvetia.starlib.MainUI.Person.aboutActivity;
import cn.evvetia.starlib.MainUI.Person.questionActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookFavoriteActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookHistoryActivity;
import cn.evvetia.starlib.MainUI.privacyActivity;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    @Test
    public void eachRowOpensItsScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment centre = new UserCenterFragment();
        // commitNow attaches the fragment at once, so its view exists for the lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        ListView rows = centre.getView().findViewById(R.id.main_layout_id);
        Class<?>[] screens = { PersonCenterActivity.class, PlayerSetActivity.class, BookDownloadActivity.class,
                BookHistoryActivity.class, BookFavoriteActivity.class, questionActivity.class, aboutActivity.class,
                privacyActivity.class };
        // The row count must equal the array length, so adding or removing a row breaks this test
        // until the array changes too.
        assertEquals(screens.length, rows.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(rows).performItemClick(i);
            // Each tap's intent is taken off the queue, so every pass reads only its own.
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Setting up the screen with its intent fails the test if that screen cannot be
            // created from it.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
        }
    }
}
