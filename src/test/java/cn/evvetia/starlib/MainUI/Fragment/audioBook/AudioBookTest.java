/*
 * Tests the audio book tab built from EAudioEtFragment in a bare FragmentActivity. It covers the
 * view pager's two pages, the sign-in gate on the Daisy page and page views that must fill their
 * lists again after a rebuild. It also checks that the online Daisy list shuts its text-to-speech
 * engine when removed, and follows the online path from categories to books, chapters, player,
 * favourite, comment and download. waitFor advances the main looper 20 ms on every check so layout
 * and posted work run while fetches finish. page switches the pager and waits for a filled list,
 * and next gives the started screen's class name or null.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.MainUI.Fragment.EAudioEtFragment;
import cn.evvetia.starlib.MainUI.Fragment.EAudioFragment;
import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.BookPlayerActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.MainUI.Recommand.commentActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.Daisy_LocalNavActivity;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.HistoryListActivity;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;

/** The 有声书 tab: its two pages, the sign-in gate and the online audio books down to the player. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {

    /** Lets the main looper's clock run (page layout) while the worker threads fetch. */
    private static boolean waitFor(BooleanSupplier condition) {
        return TestSupport.waitFor(() -> {
            // Idling 20 ms on every check runs the pager's layout and posted callbacks, which
            // would otherwise sit on the looper while the condition is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 10000);
    }

    private static ListView page(FragmentActivity host, int tab, int listId) {
        ViewPager2 pager = host.findViewById(R.id.home_pager);
        // false means no smooth scroll, so the page is placed without an animation to run out.
        pager.setCurrentItem(tab, false);
        assertTrue(waitFor(() -> {
            View list = host.findViewById(listId);
            // Checked by type and adapter, because the id finds nothing until the page's view
            // exists.
            return list instanceof ListView && ((ListView) list).getAdapter() != null
                    && ((ListView) list).getAdapter().getCount() > 0;
        }));
        return host.findViewById(listId);
    }

    /** Detaches and attaches a page again, as when its view is rebuilt; its new list must fill. */
    private static void rebuiltList(FragmentActivity host, String tag, int listId) {
        FragmentManager fm = host.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag(tag);
        // Detach then attach tears down and recreates the fragment's view while keeping the
        // fragment, so the list found afterwards is a new one.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        ListView list = page.getView().findViewById(listId);
        assertTrue(tag, waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
    }

    private static FragmentActivity tab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Added with commitNow so that the tab bar and pager exist when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EAudioEtFragment()).commitNow();
        return host;
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // null when no screen was started, so a tap that opened nothing can be told apart.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tabPagesAreGatedBySignInAndOpenTheDaisyScreens() {
        TestSupport.startLibrary();
        // Signed out first, so that the gated Daisy rows lead to sign-in.
        HomeActivity.mbLogin = false;
        FragmentActivity host = tab();
        TabLayout tabs = host.findViewById(R.id.home_indicator);
        assertEquals("有声书", tabs.getTabAt(0).getText().toString());
        assertEquals("Daisy书", tabs.getTabAt(1).getText().toString());

        ListView daisy = page(host, 1, R.id.home_list);
        assertEquals(4, daisy.getAdapter().getCount());
        daisy.performItemClick(null, 2, 0);
        // Row 2 is gated: signed out, its tap starts loginActivity.
        assertEquals(loginActivity.class.getName(), next(host));

        TestSupport.signIn();
        daisy.performItemClick(null, 0, 0);
        // With no reading history, row 0 shows a toast and starts nothing, since the next intent
        // read belongs to row 1.
        assertEquals("没有阅读记录", ShadowToast.getTextOfLatestToast());
        daisy.performItemClick(null, 1, 0);
        assertEquals(Daisy_LocalNavActivity.class.getName(), next(host));
        daisy.performItemClick(null, 2, 0);
        assertEquals(daisyOnlinelistActivity.class.getName(), next(host));
        daisy.performItemClick(null, 3, 0);
        assertEquals(HistoryListActivity.class.getName(), next(host));

        // Tag f1 is the pager's second page; its list must fill again after its view is rebuilt.
        rebuiltList(host, "f1", R.id.home_list);

        // Back from another screen on the back stack, the tab bar still has its two tabs.
        FragmentManager fm = host.getSupportFragmentManager();
        // Replaced and then popped back, the tab fragment's view is recreated; its tab bar must
        // have exactly two tabs again.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        tabs = host.findViewById(R.id.home_indicator);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Daisy书", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void onlineDaisyListReleasesItsSpeechEngineWhenLeft() {
        TestSupport.startLibrary();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EAudioFragment books = new EAudioFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, books).commitNow();
        // Read right after the fragment is added, so this is the engine that fragment created.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        host.getSupportFragmentManager().beginTransaction().remove(books).commitNow();
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void categoriesBooksChaptersAndPlayer() {
        TestSupport.signIn();
        FragmentActivity host = tab();
        ListView categories = page(host, 0, R.id.listview);
        // Three categories at the top level; tapping the first replaces them with its two
        // subcategories, the first named 小说.
        assertTrue(waitFor(() -> categories.getAdapter().getCount() == 3));
        categories.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> "小说".equals(((Map<?, ?>) categories.getAdapter().getItem(0)).get("key"))));
        assertEquals(2, categories.getAdapter().getCount());
        categories.performItemClick(null, 0, 0);
        // Tapping a subcategory starts the book list with CategoryCode YP11.
        Intent category = shadowOf(host).getNextStartedActivity();
        assertEquals("YP11", category.getStringExtra("CategoryCode"));
        // Tag f0 is the first page; its category list must also fill again after a rebuild.
        rebuiltList(host, "f0", R.id.listview);

        // Built from that very intent, so the book list fetches the chosen category.
        eOnlineAudioListActivity books = Robolectric.buildActivity(eOnlineAudioListActivity.class, category).setup().get();
        ListView bookList = books.findViewById(R.id.listview);
        assertTrue(waitFor(() -> bookList.getAdapter() != null && bookList.getAdapter().getCount() == 1));
        Map<?, ?> row = (Map<?, ?>) bookList.getAdapter().getItem(0);
        assertEquals("故乡", row.get("key"));
        assertEquals("鲁迅", row.get("Author"));
        // BrowseCount is held as text in the row map.
        assertEquals("128", row.get("BrowseCount"));
        bookList.performItemClick(null, 0, 0);
        Intent book = shadowOf(books).getNextStartedActivity();
        assertEquals(eOnlineChapterActivity.class.getName(), book.getComponent().getClassName());
        ((Map<String, Object>) row).put("key", "史记故事项羽本纪与高祖本纪");
        TextView title = bookList.getAdapter().getView(0, null, bookList).findViewById(R.id.bookname);
        assertEquals("史记故事项羽本纪与高\n祖本纪", title.getText().toString());

        eOnlineChapterActivity chapters = Robolectric.buildActivity(eOnlineChapterActivity.class, book).setup().get();
        ListView chapterList = chapters.findViewById(R.id.main_layout_id);
        assertTrue(waitFor(() -> chapterList.getAdapter() != null && chapterList.getAdapter().getCount() == 3));
        // Row 2 is the third chapter; its title and audio URL travel to the player in the intent.
        chapterList.performItemClick(null, 2, 0);
        Intent play = shadowOf(chapters).getNextStartedActivity();
        assertEquals(BookPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("故乡（下）", play.getStringExtra("Title"));
        assertTrue(play.getStringExtra("AudioUrl").endsWith("/Upload/Audio/1001_02.mp3"));

        chapters.findViewById(R.id.share_favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        chapters.findViewById(R.id.share_comment).performClick();
        assertEquals(commentActivity.class.getName(), next(chapters));
        chapters.findViewById(R.id.share_download).performClick();
        // The download screen starts after background work, so the started intent is polled for.
        assertTrue(waitFor(() -> shadowOf(chapters).peekNextStartedActivity() != null));
        Intent download = shadowOf(chapters).getNextStartedActivity();
        assertEquals(BookDownloadActivity.class.getName(), download.getComponent().getClassName());
        Robolectric.buildActivity(BookDownloadActivity.class, download).setup();
        // One entry in the shared static Util.finishDownloadList is expected once the download is
        // done.
        assertTrue(waitFor(() -> Util.finishDownloadList.size() == 1));
        // The book gets a folder under sdPath named after it, holding two files.
        assertEquals(2, new File(download.getStringExtra("sdPath"), "故乡").list().length);
    }
}
