/*
 * Drives the home screen's first page under Robolectric. The recommend and party-history tabs fill
 * the book list with their rows and covers. Tapping a book leads to sign-in until the user is
 * signed in, and after that to the chapter screen with the book's details in the intent. Each test
 * starts the library, clears the login flag, writes the count preference and builds HomeActivity.
 * rowsOf then waits for the list's first row to name the expected book, because rows arrive
 * asynchronously.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.BookChapterActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {
    private HomeActivity home;

    @Before
    public void openHomeTab() {
        TestSupport.startLibrary();
        HomeActivity.mbLogin = false;
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is in place before setup() creates
        // HomeActivity.
        context.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private ListView rowsOf(String firstName) {
        ListView list = home.findViewById(R.id.book_list);
        // Waiting on the first row's BookName, not just a non-empty adapter, tells a tab's fresh
        // rows from the previous tab's rows still shown after a switch.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && firstName.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("BookName")), 10000);
        return list;
    }

    @Test
    public void tabsListTheirBooksWithCovers() {
        TextView party = home.findViewById(R.id.tv_PartyHistory);
        assertEquals("党史", party.getText().toString());
        assertEquals("推荐", ((TextView) home.findViewById(R.id.tv_recommend)).getText().toString());
        ListView list = rowsOf("故乡");
        assertEquals(3, list.getAdapter().getCount());

        party.performClick();
        list = rowsOf("史记故事选");
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Covers load after the rows, so the second row's icon is polled until it holds a Bitmap.
        assertTrue(TestSupport.waitFor(() -> ((Map<?, ?>) rows.getItem(1)).get("icon") instanceof Bitmap, 10000));
    }

    @Test
    public void aBookOpensOnlyAfterSignIn() {
        ListView list = rowsOf("故乡");
        shadowOf(list).performItemClick(0);
        // getNextStartedActivity removes the intent it returns, so the check after sign-in sees
        // only the second tap's intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.signIn();
        shadowOf(list).performItemClick(0);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(BookChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("故乡", next.getStringExtra("BookName"));
        assertEquals("sound", next.getStringExtra("Bookstyle"));
        assertEquals("鲁迅", next.getStringExtra("BookAuthor"));
        assertTrue(next.getStringExtra("BookUrl").contains("GetAudioDetail"));
    }
}
