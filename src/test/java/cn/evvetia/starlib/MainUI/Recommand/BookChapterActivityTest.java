/*
 * Robolectric tests of the book detail screen. Each test builds the extras a recommendation row
 * sends and opens BookChapterActivity, then waits until its chapter list has the expected number
 * of rows. It then drives clicks and checks the intents started, the toasts and the stored
 * records. The static lists in eOnlineChapterActivity and Util are cleared before every test, so
 * no chapter list, history or favourite from an earlier test carries over. Chapter lists carry a
 * header row at index 0, so a book with two chapters has three rows. BookPlayerActivityTest reuses
 * book and open to reach the player.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.MainUI.Fragment.audioBook.eOnlineChapterActivity;
import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.onlinereader.BookPageFactory;
import cn.evvetia.starlib.onlinereader.EBookReaderActivity;
import cn.evvetia.starlib.onlinereader.EBook_GlobalVariable;
import cn.evvetia.starlib.onlinereader.EBook_onlineDirActivity;
import cn.evvetia.starlib.onlinereader.ttsSynthesizer;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class BookChapterActivityTest {
    /**
     * Prefixes of the detail URLs; a test appends the record id, as in AUDIO + "1001".
     */
    static final String AUDIO = "http://audio-library.example/API/AudioInterface.ashx?requestType=GetAudioDetail&amp;dbCode=Audio&amp;sysid=";
    static final String EBOOK = "http://www.library.example/API/EbookInterface.ashx?requestType=GetEbookDetail&amp;dbCode=Ebook&amp;Identifier=";

    /** The extras FirstPage sends for a row of recommend.xml. */
    static Intent book(String name, String url, String style, String author) {
        // BookIntroduce is derived from the name, so "故乡" gives "故乡的简介", which the sound test
        // reads back; every book gets the same cover URL.
        return new Intent(RuntimeEnvironment.getApplication(), BookChapterActivity.class)
                .putExtra("BookName", name).putExtra("BookUrl", url).putExtra("Bookstyle", style)
                .putExtra("BookAuthor", author).putExtra("BookIntroduce", name + "的简介")
                .putExtra("BookIconUrl", "http://audio-library.example/Upload/Cover/A1001.png");
    }

    /** Opens the detail screen and waits for its chapter list. */
    static BookChapterActivity open(Intent intent, int rows) {
        // setup() runs the activity through resume, but the chapter list is filled later, hence
        // the wait below.
        BookChapterActivity activity = Robolectric.buildActivity(BookChapterActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.main_layout_id);
        // The wait's result is not asserted: if the count never matches within 10 s, open still
        // returns and the caller's own assertions fail instead. rows counts the header row, so 3
        // means two chapters.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000);
        return activity;
    }

    static String title(BookChapterActivity activity, int row) {
        ListView list = activity.findViewById(R.id.main_layout_id);
        // Each adapter item is a map, and the text shown for a row is its "Title" entry.
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get("Title").toString();
    }

    @Before
    public void setUp() {
        TestSupport.startLibrary();
        // These lists are static and outlive any activity, so they are reset to null before each
        // test.
        eOnlineChapterActivity.mBookList = null;
        Util.historyList = null;
        Util.favoriteList = null;
    }

    @Test
    public void soundChapterAddsHistoryAndOpensThePlayer() {
        // Three rows: the header and the two chapters of record 1001.
        BookChapterActivity detail = open(book("故乡", AUDIO + "1001", "sound", "鲁迅"), 3);
        assertEquals("故乡", ((TextView) detail.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals("鲁迅", ((TextView) detail.findViewById(R.id.tv_book_author)).getText().toString());
        assertEquals("故乡的简介", ((TextView) detail.findViewById(R.id.tv_book_introduce)).getText().toString());
        ImageView cover = detail.findViewById(R.id.title_bookicon);
        // The cover arrives after the screen opens, so the image view is polled for up to 10 s.
        assertTrue(TestSupport.waitFor(() -> cover.getDrawable() != null, 10000));

        // Row 2 is the second chapter; its index passes unchanged into the player's "index" extra
        // and selects the _02 audio file.
        shadowOf((ListView) detail.findViewById(R.id.main_layout_id)).performItemClick(2);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("故乡", player.getStringExtra("BookName"));
        assertEquals(title(detail, 2), player.getStringExtra("Title"));
        assertEquals("http://audio-library.example/Upload/Audio/1001_02.mp3", player.getStringExtra("AudioUrl"));
        assertEquals(2, player.getIntExtra("index", 0));
        // Opening a chapter records the book once in history, stored as key:value| pairs that
        // begin with the name.
        assertEquals(1, Util.getHistoryCount(detail));
        assertTrue(Util.getHistoryPrefenceString(detail, 1).startsWith("BookName:故乡|BookUrl:"));
    }

    @Test
    public void bookChapterIsSavedAndOpensTheReader() {
        // Both reader statics are reset, so the page check below cannot pass on content a previous
        // test left in BookPageFactory.
        EBook_onlineDirActivity.decodeTools = null; // as in a fresh process
        BookPageFactory.getInstance().setChapterData(new byte[0]);
        BookChapterActivity detail = open(book("桃花源记", EBOOK + "EB0001", "book", "陶渊明"), 2);
        // An ebook with one chapter has two rows, and row 1 is the whole text.
        assertEquals("全文", title(detail, 1));
        shadowOf((ListView) detail.findViewById(R.id.main_layout_id)).performItemClick(1);
        // The chapter is fetched and saved before the reader starts, so the started intent is
        // polled for.
        assertTrue(TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
        Intent reader = shadowOf(detail).getNextStartedActivity();
        assertEquals(EBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        // ebookName carries the directory and realBookName the file name; together they name the
        // saved chapter, which must not be empty.
        File saved = new File(reader.getStringExtra("ebookName"), reader.getStringExtra("realBookName"));
        assertTrue(saved.getName().endsWith("全文.blc"));
        assertTrue(saved.length() > 0);
        Robolectric.buildActivity(EBookReaderActivity.class, reader).setup();
        // The reader lays the page out on its worker after setting the data, so wait for the page.
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll resets the reader's global state before asking the factory for page 0 and
            // looking for the text's opening words.
            EBook_GlobalVariable.reset();
            String page = BookPageFactory.getInstance().getContent(0);
            return page != null && page.contains("晋太元中");
        }, 10000));
    }

    @Test
    public void detailIconsFavouriteCommentShareAndDownload() {
        BookChapterActivity detail = open(book("故乡", AUDIO + "1001", "sound", "鲁迅"), 3);
        Util.getFavoriteCountEt(detail);   // a favourite kept from an earlier run of the app
        // Slot 1 is filled with an ebook record and the count is set to 1, so the screen's own
        // book must go into slot 2.
        Util.setFavoriteCountEt(detail, 1);
        Util.setFavoriteStringEt(detail, 1, "BookName:论语选读|BookUrl:" + EBOOK + "EB0002|Bookstyle:book|BookAuthor:孔子|BookIntroduce:名句|BookIconUrl:c|");
        detail.findViewById(R.id.share_favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second tap must not add the book again: the count stays at 2 with this book in slot 2,
        // and the in-memory list holds the earlier ebook followed by this sound book.
        detail.findViewById(R.id.share_favorite).performClick();
        assertEquals(2, Util.getFavoriteCountEt(detail));
        assertEquals("故乡", Util.getValidData("BookName:", Util.getFavoriteStringEt(detail, 2)));
        assertEquals(2, Util.favoriteList.size());
        assertEquals("sound", Util.favoriteList.get(1).get("Bookstyle"));

        // The comment screen sends its text through a mailto SENDTO intent.
        detail.findViewById(R.id.share_comment).performClick();
        Intent comment = shadowOf(detail).getNextStartedActivity();
        commentActivity screen = Robolectric.buildActivity(commentActivity.class, comment).setup().get();
        ((EditText) screen.findViewById(R.id.et_question)).setText("很好听");
        screen.findViewById(R.id.bt_question).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("很好听", mail.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device without a mail app
        // With activity checking on, the send finds no handler and the screen shows a toast
        // instead of failing. Checking is turned off again so that later starts in this test are
        // only recorded.
        screen.findViewById(R.id.bt_question).performClick();
        assertEquals("没有可发送邮件的应用", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        open(book("桃花源记", EBOOK + "EB0001", "book", "陶渊明"), 2); // another book, then back
        ListView chapters = detail.findViewById(R.id.main_layout_id);
        // Opening a second detail screen must leave the first screen's list building its rows with
        // its own context.
        assertTrue(chapters.getAdapter().getView(1, null, chapters).getContext() == detail);
        detail.findViewById(R.id.share_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text still names the first book, not the one opened since.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("《故乡》 作者：鲁迅"));

        detail.findViewById(R.id.share_download).performClick();
        // The download screen is not started at once by the click, so the next started activity is
        // polled for.
        assertTrue(TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookDownloadActivity.class.getName(), download.getComponent().getClassName());
        // sdPath must already exist as a directory, and the value record keeps the book's style.
        assertTrue(new File(download.getStringExtra("sdPath")).isDirectory());
        assertEquals("sound", Util.getValidData("Bookstyle:", download.getStringExtra("value")));
    }

    @Test
    public void chapterListsOfBothStyles() throws Exception {
        BookChapterActivity sound = open(book("朱自清散文选", AUDIO + "1002", "sound", "朱自清"), 3);
        // Row 0 is the header with the chapter count; rows 1 and 2 hold the two chapter titles.
        assertEquals("章节列表 共2章", title(sound, 0));
        assertEquals("背影1", title(sound, 1));
        assertEquals("春2", title(sound, 2));
        // The header row has an empty AudioUrl, so there is nothing in it to play.
        assertEquals("", BookChapterActivity.mBookList.get(0).get("AudioUrl"));
        sound.finish();

        BookChapterActivity book = open(book("论语选读", EBOOK + "EB0002", "book", "孔子弟子及再传弟子"), 3);
        assertEquals("章节列表 共2章", title(book, 0));
        assertEquals("学而篇", title(book, 1));
        // For ebooks the AudioUrl entry holds the chapter number as a string, here "2" for row 2.
        assertEquals("2", BookChapterActivity.mBookList.get(2).get("AudioUrl"));
        // A response without chapter data yields null instead of a list.
        assertNull(book.ListOnlineDataEx("Nothing"));
        book.finish();

        // An unknown record gets no adapter at all. waitFor with a condition that is always false
        // simply sleeps its full 1.5 s before the check.
        BookChapterActivity missing = Robolectric.buildActivity(BookChapterActivity.class,
                book("无此书", EBOOK + "EB9999", "book", "")).setup().get();
        TestSupport.waitFor(() -> false, 1500);
        assertNull(((ListView) missing.findViewById(R.id.main_layout_id)).getAdapter());
    }

    @Test
    public void wordBookTheLibraryLacksIsNotSaved() {
        // The style ends with "|" as in stored records, and the URL names a file the library does
        // not have.
        Intent intent = new Intent().putExtra("name", "缺失.docx").putExtra("style", "docx|")
                .putExtra("url", "http://www.library.example/Upload/Braille/3in100_99.docx");
        if (HomeActivity.tts == null) {   // the home screen's speech engine, which the reader uses
            HomeActivity.tts = new ttsSynthesizer();
            HomeActivity.tts.initTTS(Robolectric.buildActivity(Activity.class).setup().get(), null);
        }
        BrailleTouchActivity reader = Robolectric.buildActivity(BrailleTouchActivity.class, intent).setup().get();
        // The reader says so and closes, and its loading dialog with it.
        assertTrue(TestSupport.waitFor(reader::isFinishing, 10000));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(reader.zLoadingDialog);
        // The failed download leaves no file behind in the reader's folder.
        assertFalse(new File(reader.sdPath, reader.sDownRar).exists());
    }
}
