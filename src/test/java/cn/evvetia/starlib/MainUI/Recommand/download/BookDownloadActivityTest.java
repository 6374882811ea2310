/*
 * Runs one sound-book download from start to finish through BookDownloadActivity. The intent
 * carries the full record, each of its fields and a target folder, and the test waits until the
 * static download task has finished and the record has moved from the download list to the
 * downloaded list. It then checks the two mp3 parts on disk and uses the downloaded tab to open
 * the book and delete its row. Util's static lists and task are cleared before the run so that
 * state from an earlier test cannot satisfy the wait.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.MainUI.Recommand.BookChapterActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadActivityTest {
    /**
     * A sound record whose BookUrl asks the library service for the audio detail of one book; the
     * download test expects that book to give two mp3 parts.
     */
    private static final String BOOK = "BookName:故乡|BookUrl:http://audio-library.example/API/AudioInterface.ashx?requestType=GetAudioDetail&amp;dbCode=Audio&amp;sysid=1001"
            + "|Bookstyle:sound|BookAuthor:鲁迅|BookIntroduce:短篇小说|BookIconUrl:http://audio-library.example/Upload/Cover/A1001.png|";

    @Before
    public void setUp() {
        // The download reads from the library service, so it is started before the screen is
        // built.
        TestSupport.startLibrary();
        Util.downloadList = null;
        Util.finishDownloadList = null;
        // The wait below reads Util.downTask, so an old finished task must not be left behind.
        Util.downTask = null;
    }

    @Test
    public void soundBookIsSavedAsMp3AndMovesToDownloaded() {
        // The app's external Download folder is used, and the book's files are expected in a
        // folder under it named after BookName.
        File folder = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "starlibReader/recommand");
        folder.mkdirs();
        Intent intent = new Intent().putExtra("sdPath", folder.getPath()).putExtra("value", BOOK);
        for (String key : new String[] {"BookName", "BookUrl", "Bookstyle", "BookAuthor", "BookIntroduce", "BookIconUrl"}) {
            // Each field goes in as its own extra, cut from the record, alongside the whole record
            // in "value".
            intent.putExtra(key, Util.getValidData(key + ":", BOOK));
        }
        BookDownloadActivity screen = Robolectric.buildActivity(BookDownloadActivity.class, intent).setup().get();
        // The download runs on an AsyncTask, so the main looper is pumped for up to 20 s until the
        // task is FINISHED and the downloaded list holds the one book.
        assertTrue(TestSupport.waitFor(() -> Util.downTask.getStatus() == AsyncTask.Status.FINISHED
                && Util.finishDownloadList.size() == 1, 20000));
        assertEquals(0, Util.downloadList.size());
        File[] mp3 = new File(folder, "故乡").listFiles();
        assertEquals(2, mp3.length);
        assertTrue(mp3[0].getName().endsWith(".mp3") && mp3[0].length() > 0);
        // The parts are named with the book name, its part label in full-width brackets, and a
        // 1-based part number.
        assertTrue(new File(folder, "故乡/故乡（上）1.mp3").isFile() && new File(folder, "故乡/故乡（下）2.mp3").isFile());

        screen.findViewById(R.id.btn_downloaded).performClick();
        // A condition that never holds turns waitFor into a fixed 300 ms pump of the main looper,
        // so the tab switch can refresh the list.
        TestSupport.waitFor(() -> false, 300);
        ListView list = screen.findViewById(R.id.main_layout_id);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("故乡", ((Map<?, ?>) list.getAdapter().getItem(0)).get("BookName"));
        shadowOf(list).performItemClick(0);
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookChapterActivity.class.getName(), book.getComponent().getClassName());
        // A downloaded sound book opens the chapter screen and passes its style on.
        assertEquals("sound", book.getStringExtra("Bookstyle"));

        // getView builds a fresh row for position 0; its delete icon's click removes that row from
        // both the list and the stored records.
        list.getAdapter().getView(0, null, list).findViewById(R.id.del_icon).performClick();
        TestSupport.waitFor(() -> false, 300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Util.getFinishDownloadCount(screen));
    }
}
