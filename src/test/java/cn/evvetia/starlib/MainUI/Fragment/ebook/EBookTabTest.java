/*
 * Hosts EBookFragment in a bare AppCompatActivity and checks what each of its three ViewPager2
 * pages starts when a row is clicked. The pages are the online list, the H5 category list (leading
 * through h5OnlineBookList to h5webshow), and the local list built from files in the
 * external-storage starlibReader folder. Three helpers carry the flow: list idles the main looper
 * and finds a page fragment by its tag, click fakes a row tap, and nextStarted polls for the next
 * started Intent. The second test detaches and reattaches each page to check that its rows are
 * bound again in the new view.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.MainUI.Fragment.EBookFragment;
import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.onlinereader.EBookReaderActivity;
import cn.evvetia.starlib.onlinereader.EBook_onlineDirActivity;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class EBookTabTest {

    /** The 电子书 tab's three pages, each opening what its rows lead to. */
    @Test
    public void tabPagesOpenCategoriesH5PagesAndLocalBooks() throws Exception {
        // With the static login flag false, the first click on an online row must lead to
        // loginActivity rather than to the directory screen.
        HomeActivity.mbLogin = false;
        TestSupport.startLibrary();
        // The two empty files become the local page's two rows, one with the .txt.blc ending and
        // one .docx, so both branches of that page are checked; empty content is enough because
        // only the path and name reach the Intents.
        File local = new File(Environment.getExternalStorageDirectory(), "starlibReader");
        local.mkdirs();
        File book = new File(local, "第一章.txt.blc");
        new FileOutputStream(book).close();
        File word = new File(local, "讲义.docx");
        new FileOutputStream(word).close();

        // A plain host keeps HomeActivity's consent and navigation out of the test, and commitNow
        // makes the fragment's views exist before findViewById runs.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new EBookFragment()).commitNow();
        TabLayout tabs = host.findViewById(R.id.home_indicator);
        assertEquals(3, tabs.getTabCount());
        assertEquals("H5书籍", tabs.getTabAt(1).getText().toString());

        ListView online = list(host, 0, R.id.listview);
        // The online rows arrive later than the view, so waitFor polls for up to 10000 ms until
        // the adapter is set and holds exactly 3 rows.
        assertTrue(TestSupport.waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 3, 10000));
        click(online, 0);
        assertEquals(loginActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        TestSupport.signIn();
        // getNextStartedActivity removes one queued Intent per call, so this empty loop drains
        // everything started so far, including anything signing in started; the next nextStarted
        // then sees only the second click's Intent.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        click(online, 0);
        Intent dir = nextStarted(host);
        assertEquals(EBook_onlineDirActivity.class.getName(), dir.getComponent().getClassName());
        // Row 0 must pass dir_index "1" and dir_callin "WX" to the directory screen.
        assertEquals("1", dir.getStringExtra(EBook_onlineDirActivity.dir_index));
        assertEquals("WX", dir.getStringExtra(EBook_onlineDirActivity.dir_callin));

        ((ViewPager2) host.findViewById(R.id.home_pager)).setCurrentItem(1, false);
        // Switching without smooth scroll, then calling list (which idles the looper), lets
        // ViewPager2 create the page-1 fragment before it is looked up.
        ListView h5 = list(host, 1, R.id.listView_category_common);
        assertEquals(2, h5.getAdapter().getCount());
        click(h5, 0);
        Intent category = nextStarted(host);
        assertEquals(h5OnlineBookList.class.getName(), category.getComponent().getClassName());
        // The category Intent is replayed into a real h5OnlineBookList so that its rows and clicks
        // can be checked in turn.
        h5OnlineBookList pages = Robolectric.buildActivity(h5OnlineBookList.class, category).setup().get();
        ListView pageList = pages.findViewById(R.id.h5BooksList);
        // The rows are only asserted after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pageList.getAdapter().getCount());
        click(pageList, 0);
        Intent show = nextStarted(pages);
        assertEquals("http://ebook.example/H5/jieqi.html", show.getStringExtra("path"));
        h5webshow web = Robolectric.buildActivity(h5webshow.class, show).setup().get();
        // The WebView is taken as the first child of the content frame, so this step relies on
        // h5webshow setting the WebView directly as its content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ebook.example/H5/jieqi.html", shadowOf(webView).getLastLoadedUrl());

        ((ViewPager2) host.findViewById(R.id.home_pager)).setCurrentItem(2, false);
        ListView books = list(host, 2, R.id.listView_category_common);
        assertEquals(2, books.getAdapter().getCount());
        // The order of the two local rows is not fixed, so blc is the index of the .txt.blc row, 0
        // when row 0's "BookName" matches and 1 otherwise, and 1 - blc is the .docx row; for
        // example, if row 0 is 讲义.docx, blc is 1 and the click at 0 opens the Word file.
        int blc = "第一章.txt.blc".equals(((java.util.Map<?, ?>) books.getAdapter().getItem(0)).get("BookName")) ? 0 : 1;
        click(books, 1 - blc);
        Intent touch = nextStarted(host);
        assertEquals(cn.evvetia.starlib.MainUI.Recommand.BrailleTouchActivity.class.getName(), touch.getComponent().getClassName());
        // The .docx row sends its full path as "url" to BrailleTouchActivity.
        assertEquals(word.getPath(), touch.getStringExtra("url"));
        click(books, blc);
        Intent reader = nextStarted(host);
        assertEquals(EBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The .txt.blc row sends its full path as "ebookName" and its bare file name as
        // "realBookName".
        assertEquals(book.getPath(), reader.getStringExtra("ebookName"));
        assertEquals("第一章.txt.blc", reader.getStringExtra("realBookName"));
    }

    /** Each page whose view is made again (detached, then attached) shows its rows in its new view. */
    @Test
    public void pagesShowTheirRowsInANewView() throws Exception {
        TestSupport.startLibrary();
        File local = new File(Environment.getExternalStorageDirectory(), "starlibReader");
        local.mkdirs();
        new FileOutputStream(new File(local, "第二章.txt.blc")).close();
        FragmentManager fragments = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        // modes and ids are matched by index: each mode string goes to newInstance, and ids holds
        // the list id that the mode's layout uses.
        String[] modes = { "在线书籍", "H5书籍", "本地书籍" };
        int[] ids = { R.id.listview, R.id.listView_category_common, R.id.listView_category_common };
        for (int i = 0; i < modes.length; i++) {
            onlinePageFragment page = onlinePageFragment.newInstance(modes[i]);
            fragments.beginTransaction().replace(android.R.id.content, page).commitNow();
            // Detach destroys the page's view but keeps the fragment; attach then builds a new
            // view, so rows bound only to the old view would leave the new list empty.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
            ListView rows = page.getView().findViewById(ids[i]);
            // The mode string is the failure message, naming which page did not fill its rows.
            assertTrue(modes[i], TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000));
        }
    }

    /**
     * Looks up a ViewPager2 page fragment by its "f" + index tag, as FragmentStateAdapter assigns
     * it; idling first completes pending fragment transactions, since otherwise findFragmentByTag
     * can return null right after setCurrentItem.
     */
    private static ListView list(AppCompatActivity host, int page, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = host.getSupportFragmentManager().findFragmentByTag("f" + page);
        return f.getView().findViewById(id);
    }

    /**
     * Builds the row's view through the adapter with no convertView and passes position as both
     * position and id, so the list's item-click listener runs as it does for a real tap.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The one-element array lets the lambda keep the Intent it pops; the result of waitFor is
     * ignored, so after 10000 ms with nothing started this returns null and the caller's
     * getComponent call fails the test.
     */
    static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }
}
