/*
 * Tests the favourites and history screens. Each test first stores three records through Util, one
 * per style, the same way the detail screen stores them: raise the count, then write the record
 * into the new 1-based slot. It then opens the screen, taps rows to check which activity each
 * style opens, and deletes the middle row through its delete icon. The test checks that the stored
 * slots close the gap, so slot 1 keeps the first book and slot 2 now holds the third.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.MainUI.Recommand.Book3In100TypeListActivity;
import cn.evvetia.starlib.MainUI.Recommand.BookChapterActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.onlinereader.EBookReaderActivity;
import cn.evvetia.starlib.radiowork.R;

/** Favourites and history, as the 我的 tab's rows open them. */
@RunWith(RobolectricTestRunner.class)
public class BookFavoriteActivityTest {
    /**
     * Each entry is a book name and its Bookstyle; the three styles each open a different screen.
     */
    private static final String[][] BOOKS = {{"故乡", "sound"}, {"桃花源记", "ebook"}, {"百部好书", "docx"}};

    private static String record(String name, String style) {
        return "BookName:" + name + "|BookUrl:http://www.library.example/" + name + "|Bookstyle:" + style
                + "|BookAuthor:作者|BookIntroduce:简介|BookIconUrl:http://www.library.example/c.png|";
    }

    @Before
    public void setUp() {
        Util.favoriteList = null;
        // Util caches both lists statically, so they are cleared so that each screen loads from
        // what the test just stored.
        Util.historyList = null;
    }

    private static String name(ListView list, int row) {
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get("BookName").toString();
    }

    /**
     * Taps a row and returns the class of the activity it started; each call takes that intent off
     * the shadow's queue, so taps can follow one another.
     */
    private static String opened(Activity screen, ListView list, int row) {
        shadowOf(list).performItemClick(row);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static void delete(ListView list, int row) {
        // Builds a new view for the row and clicks its delete icon; the pump that follows lets the
        // adapter show the shorter list.
        list.getAdapter().getView(row, null, list).findViewById(R.id.del_icon).performClick();
        TestSupport.waitFor(() -> false, 200);
    }

    @Test
    public void favouritesOpenByStyleAndDeleteTheTappedRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < BOOKS.length; i++) {   // as the detail screen's favourite icon stores them
            // Slots are 1-based: after the count is raised to i + 1, record i is written into slot
            // i + 1.
            Util.setFavoriteCountEt(host, Util.getFavoriteCountEt(host) + 1);
            Util.setFavoriteStringEt(host, i + 1, record(BOOKS[i][0], BOOKS[i][1]));
        }
        BookFavoriteActivity screen = Robolectric.buildActivity(BookFavoriteActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.main_layout_id);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(BookChapterActivity.class.getName(), opened(screen, list, 0));
        // An ebook favourite opens the e-book reader, and a docx one opens the 三个一百 type list.
        assertEquals(EBookReaderActivity.class.getName(), opened(screen, list, 1));
        assertEquals(Book3In100TypeListActivity.class.getName(), opened(screen, list, 2));

        delete(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 (桃花源记) is gone, so 百部好书 moves up from row 2 to row 1.
        assertEquals("百部好书", name(list, 1));
        assertEquals(2, Util.getFavoriteCountEt(screen));
        assertEquals(record("故乡", "sound"), Util.getFavoriteStringEt(screen, 1));
        // The stored slots are compacted as well: 百部好书 moves from slot 3 to slot 2.
        assertEquals(record("百部好书", "docx"), Util.getFavoriteStringEt(screen, 2));
    }

    @Test
    public void historyOpensByStyleAndDeletesTheTappedRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < BOOKS.length; i++) {   // as the detail screen's chapter rows store them
            Util.setHistoryCount(host, Util.getHistoryCount(host) + 1);
            // The middle history record is stored with style "book" rather than "ebook".
            Util.setHistoryPrefenceString(host, i + 1, record(BOOKS[i][0], i == 1 ? "book" : BOOKS[i][1]));
        }
        BookHistoryActivity screen = Robolectric.buildActivity(BookHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.main_layout_id);
        assertEquals(3, list.getAdapter().getCount());
        // In history, the middle row with style "book" opens the chapter screen, not the e-book
        // reader.
        assertEquals(BookChapterActivity.class.getName(), opened(screen, list, 1));
        assertEquals(Book3In100TypeListActivity.class.getName(), opened(screen, list, 2));

        delete(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("百部好书", name(list, 1));
        // The history count and slots close the gap the same way the favourites do.
        assertEquals(2, Util.getHistoryCount(screen));
        assertEquals(record("故乡", "sound"), Util.getHistoryPrefenceString(screen, 1));
        assertEquals(record("百部好书", "docx"), Util.getHistoryPrefenceString(screen, 2));
    }
}
