/*
 * Robolectric tests that drive EBook_onlineDirActivity from the category list through search, a
 * category's books and a book's chapters, then download a chapter and reopen it in the reader and
 * from the downloaded-books menu. Each test calls TestSupport.startLibrary first, and the rows,
 * names and toasts asserted are what the activities load after that. The helpers share one
 * pattern: start an activity, then poll with TestSupport.waitFor until its adapter or its next
 * started intent shows up. The intent a click produces is replayed through open to build the next
 * screen.
 */
package cn.evvetia.starlib.onlinereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

/**
 * RobolectricTestRunner runs the activities, adapters, toasts and started intents on the JVM, so
 * intents can be read back through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class EBookOnlineTest {

    /** Categories, search, a category's books, a book's chapters; an empty answer says so. */
    @Test
    public void catalogueSearchBooksAndChapters() {
        TestSupport.startLibrary();
        // Built with no extras, the activity shows the top-level categories, and three rows are
        // expected here.
        EBook_onlineDirActivity root = Robolectric.buildActivity(EBook_onlineDirActivity.class).setup().get();
        ListView rows = root.findViewById(R.id.listview);
        // waitFor polls until the condition holds or 10000 ms pass; count returns -1 while the
        // adapter is still null, so the poll keeps waiting instead of throwing.
        assertTrue(TestSupport.waitFor(() -> count(rows) == 3, 10000));
        assertEquals("文学", row(rows, 0).get("key"));
        ((EditText) root.findViewById(R.id.tf_search)).setText("论语");
        root.findViewById(R.id.bt_search).performClick();
        assertTrue(TestSupport.waitFor(() -> count(rows) == 1, 10000));
        assertEquals("论语选读", row(rows, 0).get("key"));
        ((EditText) root.findViewById(R.id.tf_search)).setText(" 星空"); // a space typed before the title
        root.findViewById(R.id.bt_search).performClick();
        // Only the first row's key is checked here, so the poll waits for that title rather than
        // for a row count.
        assertTrue(TestSupport.waitFor(() -> "星空漫谈".equals(row(rows, 0).get("key")), 10000));

        // The dir_callin and dir_index extras choose what the activity loads: "WX" with index "1"
        // gives that category's books.
        EBook_onlineDirActivity books = open(new Intent().putExtra(EBook_onlineDirActivity.dir_callin, "WX")
                .putExtra(EBook_onlineDirActivity.dir_index, "1"));
        ListView bookRows = books.findViewById(R.id.listview);
        assertTrue(TestSupport.waitFor(() -> count(bookRows) == 3, 10000));
        assertEquals("陶渊明", row(bookRows, 0).get("author"));
        // The cover is added to the row after the row itself appears, so its "image" entry is
        // polled for instead of checked at once.
        assertTrue(TestSupport.waitFor(() -> row(bookRows, 0).get("image") != null, 10000)); // its cover came
        // Tapping a book starts the same activity again, with index "2" and the book's code as
        // dir_callin, which is what opens its chapter list.
        Intent chapters = clickAndWait(books, bookRows, 0);
        assertEquals("2", chapters.getStringExtra(EBook_onlineDirActivity.dir_index));
        assertEquals("EB0001", chapters.getStringExtra(EBook_onlineDirActivity.dir_callin));

        EBook_onlineDirActivity detail = open(chapters);
        assertEquals("桃花源记", ((TextView) detail.findViewById(R.id.bookname)).getText().toString());
        assertEquals("陶渊明", ((TextView) detail.findViewById(R.id.author)).getText().toString());
        // By the time setup() returns, the detail screen's title, author and cover view are
        // already filled from the started intent.
        assertTrue(((ImageView) detail.findViewById(R.id.BookIcon)).getDrawable() instanceof BitmapDrawable);
        ListView chapterRows = detail.findViewById(R.id.listview);
        assertTrue(TestSupport.waitFor(() -> count(chapterRows) == 1, 10000));
        assertEquals("全文", row(chapterRows, 0).get("key"));

        // The toast shadow is cleared so that the latest toast checked below can only come from
        // the "NONE" request.
        ShadowToast.reset();
        open(new Intent().putExtra(EBook_onlineDirActivity.dir_callin, "NONE")
                .putExtra(EBook_onlineDirActivity.dir_index, "1"));
        // The "NONE" category answers with nothing, and the activity shows the 加载失败 toast instead
        // of rows.
        assertTrue(TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** A chapter is fetched, saved encoded under its name and opened; the second tap reads the file. */
    @Test
    public void chapterIsSavedOpenedAndReadAgainFromTheFile() throws Exception {
        TestSupport.startLibrary();
        // "KP" with index "1" lists two books, and the second one is opened.
        EBook_onlineDirActivity books = open(new Intent().putExtra(EBook_onlineDirActivity.dir_callin, "KP")
                .putExtra(EBook_onlineDirActivity.dir_index, "1"));
        ListView bookRows = books.findViewById(R.id.listview);
        assertTrue(TestSupport.waitFor(() -> count(bookRows) == 2, 10000));
        Intent chapters = clickAndWait(books, bookRows, 1);
        EBook_onlineDirActivity detail = open(chapters);
        ListView chapterRows = detail.findViewById(R.id.listview);
        assertTrue(TestSupport.waitFor(() -> count(chapterRows) == 2, 10000));
        String chapterName = (String) row(chapterRows, 0).get("key");

        // Tapping a chapter fetches it and starts EBookReaderActivity, with "ebookName" holding
        // the folder and "realBookName" the file name.
        Intent reader = clickAndWait(detail, chapterRows, 0);
        assertEquals(EBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        String name = reader.getStringExtra("realBookName");
        assertEquals(chapterName + ".txt.blc", name);
        File saved = new File(reader.getStringExtra("ebookName"), name);
        // The file is read as GBK and passed through EBook_CryptoTools.decode. The stored text
        // must not contain 盲, while the decoded text must contain it and have no "<p" markup left.
        String stored = new String(Files.readAllBytes(saved.toPath()), "gbk");
        String text = new EBook_CryptoTools().decode(stored);
        assertFalse(stored.contains("盲"));
        assertTrue(text.contains("盲") && !text.contains("<p"));

        EBook_onlineDirActivity again = open(chapters);
        ListView againRows = again.findViewById(R.id.listview);
        assertTrue(TestSupport.waitFor(() -> count(againRows) == 2, 10000));
        // No waitFor here: getNextStartedActivity is read right after the click, so this second
        // tap must start the reader at once from the saved file.
        againRows.performItemClick(null, 0, 0);
        Intent cached = shadowOf(again).getNextStartedActivity();
        assertEquals(reader.getStringExtra("ebookName"), cached.getStringExtra("ebookName"));
        assertEquals(name, cached.getStringExtra("realBookName"));

        // A reader built from the replayed intent must show the chapter text; page() is polled
        // because the text is loaded after setup.
        EBookReaderActivity shown = Robolectric.buildActivity(EBookReaderActivity.class, cached).setup().get();
        assertTrue(TestSupport.waitFor(() -> page() != null && page().contains("盲"), 10000));
        // The reader's title is the chapter name without the ".txt.blc" suffix.
        assertEquals(chapterName, ((TextView) shown.findViewById(R.id.title_book)).getText().toString());

        EBook_ClassifyActivity menu = Robolectric.buildActivity(EBook_ClassifyActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.listview)).performItemClick(null, 3, 3); // 已下载书籍
        Intent next = shadowOf(menu).getNextStartedActivity();
        // An intent without "realBookName" leads to a folder, so each folder is opened in
        // EBook_SearchDirActivity and its first row is tapped until an intent names a file.
        while (next.getStringExtra("realBookName") == null) { // a folder: open it, then its first row
            EBook_SearchDirActivity folder = Robolectric.buildActivity(EBook_SearchDirActivity.class, next).setup().get();
            ((ListView) folder.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            next = shadowOf(folder).getNextStartedActivity();
        }
        // The file reached through the menu must be the same file the chapter tap saved.
        assertEquals(saved, new File(next.getStringExtra("ebookName"), next.getStringExtra("realBookName")));
    }

    /**
     * Reads page 0 from the BookPageFactory singleton right after EBook_GlobalVariable.reset();
     * EBookReaderTest uses this too.
     */
    static String page() {
        EBook_GlobalVariable.reset();
        return BookPageFactory.getInstance().getContent(0);
    }

    private static EBook_onlineDirActivity open(Intent intent) {
        // setClass points any intent at EBook_onlineDirActivity, so an intent the app started can
        // be replayed and a new one only needs its extras; setup() then runs create, start and
        // resume.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), EBook_onlineDirActivity.class);
        return Robolectric.buildActivity(EBook_onlineDirActivity.class, intent).setup().get();
    }

    private static int count(ListView list) {
        // Returns -1 rather than 0 while no adapter is set, so waiting for a count never matches
        // before the list is filled.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListView list, int position) {
        // The adapters in these lists hold one map per row, keyed by "key", "author", "image" and
        // so on; the cast is unchecked.
        return (Map<String, Object>) list.getAdapter().getItem(position);
    }

    private static Intent clickAndWait(android.app.Activity activity, ListView list, int position) {
        list.performItemClick(null, position, position);
        // The one-element array lets the lambda store the intent it finds. If nothing starts
        // within 10000 ms, waitFor's result is ignored and null is returned.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }
}
