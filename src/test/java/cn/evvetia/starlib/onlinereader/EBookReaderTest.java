/*
 * Robolectric tests for EBookReaderActivity: opening .txt and .docx books, paging, speaking a page
 * chunk by chunk, menu items, bookmarks, favourites, sentence flings and the offline player. The
 * helpers write a book into the app's external files folder with an optional byte order mark. open
 * starts the reader and waits until the BookPageFactory singleton holds exactly that file's data,
 * then lays the page out again. Speech is observed through ShadowTextToSpeech: every chunk the
 * reader wants heard goes through synthesizeToFile, so the last synthesized text shows what is
 * being read. Tests share static state (BookPageFactory, EBook_ExecFileClass.sBookPath, the last
 * engine instance), so each reads it right after opening its own book.
 */
package cn.evvetia.starlib.onlinereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

/**
 * RobolectricTestRunner supplies the main looper, dialogs, media player and text-to-speech shadows
 * these tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class EBookReaderTest {
    /**
     * The text carries the ASCII marks , . ; ? ! and one line break, so each page holds several
     * punctuated pieces.
     */
    private static final String TEXT = "第一句话,第二句话.第三句话;第四句话?第五句话!\n第二段开始,又是一句.";

    /** Open, page, hear a page chunk by chunk, menu items; a bookmark and reopening go back to its page; the favourite opens again. */
    @Test
    public void readerPagesSpeaksInTurnAndKeepsFavourites() throws Exception {
        // Twenty copies make the book longer than one page, which the paging, the 50 percent jump
        // and the bookmark steps need.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 20; i++)
            longText.append(TEXT).append('\n');
        File book = write("短篇.txt", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
                longText.toString().getBytes("UTF-8"));
        EBookReaderActivity reader = open(book.getPath(), "短篇.txt");
        assertEquals("短篇", ((TextView) reader.findViewById(R.id.title_book)).getText().toString());
        assertTrue(EBookOnlineTest.page().replace("\uFEFF", "").startsWith("第一句话"));

        // getM_mbBufBegin is where the shown page starts in the book's data, so turning the page
        // must move it forward.
        int begin = BookPageFactory.getInstance().getM_mbBufBegin();
        reader.findViewById(R.id.btn_nextpage).performClick();
        // Idling the main looper runs the work the click posted before the new offset is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BookPageFactory.getInstance().getM_mbBufBegin() > begin);

        EBook_PageWidget widget = reader.findViewById(R.id.pageWidget_ebook);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS); // the engine reports each file written
        EBook_GlobalVariable.reset();
        // The page text is read between two resets, so mySpeak(0) then starts from the same state
        // the text was taken from.
        String pageText = BookPageFactory.getInstance().getContent(0);
        EBook_GlobalVariable.reset();
        widget.mySpeak(0);
        // The text synthesized first trims to empty. hears starts from that last text and adds
        // only later chunks, with whitespace removed, until they make up the page.
        assertEquals("", engine.getLastSynthesizeToFileText().trim());
        hears(engine, pageText.replaceAll("\\s", ""));

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_pattern));
        // Choosing item 2 in the pattern dialog must set the widget's read mode to 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, widget.get_read_mode());
        int font = BookPageFactory.getInstance().getM_fontSize();
        // zoom_outItem makes the font larger, as the assertion on getM_fontSize shows.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.zoom_outItem));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BookPageFactory.getInstance().getM_fontSize() > font);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_jump));
        android.app.AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) jump.findViewById(R.id.editText_jump_percent_a)).setText("50");
        jump.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int length = BookPageFactory.getInstance().getDataLength();
        int mark = BookPageFactory.getInstance().getM_mbBufBegin();
        // Entering 50 must put the page start within a quarter of the length of the midpoint. For
        // a length of 4000, the mark must lie strictly between 1000 and 3000.
        assertTrue(Math.abs(mark - length / 2) < length / 4);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_addBookMark));
        // Confirming the dialog saves a bookmark at the current page, and BookMarkManager returns
        // bookmarks by book path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BookMarkManager.getBookMarks(book.getPath()).size());
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_read_from_begin));
        // 从头阅读 moves to offset 0, but not necessarily before the call returns, so the offset is
        // polled.
        assertTrue(TestSupport.waitFor(() -> BookPageFactory.getInstance().getM_mbBufBegin() == 0, 5000));
        reader = open(book.getPath(), "短篇.txt"); // reopened at its bookmark
        assertTrue(TestSupport.waitFor(() -> BookPageFactory.getInstance().getM_mbBufBegin() == mark, 5000));
        reader.findViewById(R.id.btn_nextpage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_viewBookMark));
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        assertEquals(mark, BookPageFactory.getInstance().getM_mbBufBegin());

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_favoriate));
        // The favourite is stored in SharedPreferences "favoriate_0" under "name", without the
        // .txt extension.
        SharedPreferences saved = reader.getSharedPreferences("favoriate_0", 0);
        assertEquals("短篇", saved.getString("name", ""));
        EBook_favoriteActivity favourites = Robolectric.buildActivity(EBook_favoriteActivity.class).setup().get();
        ListView rows = favourites.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // Tapping the favourite starts the reader again with the book's path as "ebookName".
        Intent again = shadowOf(favourites).getNextStartedActivity();
        assertEquals(EBookReaderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(book.getPath(), again.getStringExtra("ebookName"));
    }

    /** The reader reads a .docx's paragraphs, and picks UTF-16LE, UTF-16BE or UTF-8 by the byte order mark, GBK without one. */
    @Test
    public void docxAndCharsetByTheByteOrderMark() throws Exception {
        // An empty file is created first, then overwritten with a zip that holds only
        // word/document.xml.
        File docx = write("词.docx", new byte[0], new byte[0]);
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/"
                    + "wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>春江潮水连海平,</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>海上明月共潮生.</w:t></w:r></w:p></w:body></w:document>").getBytes("UTF-8"));
        }
        // Each w:p paragraph becomes a line ending in a newline. The expected data length is the
        // UTF-8 length of that text, not the zip's size, so it is passed to open explicitly.
        String words = "春江潮水连海平,\n海上明月共潮生.\n";
        open(docx.getPath(), docx.getName(), words.getBytes("UTF-8").length);
        assertTrue(EBookOnlineTest.page().startsWith("春江潮水连海平,"));

        String text = "春眠不觉晓,处处闻啼鸟.";
        // Each case pairs the byte order mark written first with the charset the body is encoded
        // in; the last case has no mark and uses GBK.
        Object[][] cases = {
                { new byte[] { (byte) 0xFF, (byte) 0xFE }, "UTF-16LE" },
                { new byte[] { (byte) 0xFE, (byte) 0xFF }, "UTF-16BE" },
                { new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "UTF-8" },
                { new byte[0], "GBK" } };
        for (int i = 0; i < cases.length; i++) {
            File book = write("诗" + i + ".txt", (byte[]) cases[i][0], text.getBytes((String) cases[i][1]));
            open(book.getPath(), book.getName());
            // The charset name is the failure message, so a failing case names itself.
            assertTrue((String) cases[i][1], EBookOnlineTest.page().replace("\uFEFF", "").startsWith(text));
        }
    }

    /** The previous-text button speaks the chunk before, whole, from the end of a page too, and from a page's start goes back a page. */
    @Test
    public void previousTextStepsBackChunkByChunkThenAPage() throws Exception {
        // Written in GBK with no mark, the page reads as three chunks: 一二, 三四, and 五六.
        File book = write("六字.txt", new byte[0], "一二,三四,五六.".getBytes("GBK"));
        EBookReaderActivity reader = open(book.getPath(), "六字.txt");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        // The loop stops as soon as 五六. is the last synthesized text, so it does not depend on how
        // many chunks were spoken when the book opened.
        for (int i = 0; i < 3 && !"五六.".equals(engine.getLastSynthesizeToFileText()); i++)
            tap(reader, R.id.btn_nexttext);
        assertEquals("五六.", engine.getLastSynthesizeToFileText()); // the page's last chunk
        tap(reader, R.id.btn_lasttext);
        tap(reader, R.id.btn_lasttext);
        // From the page's last chunk, two back taps are needed before 三四, is heard.
        assertEquals("三四,", engine.getLastSynthesizeToFileText());
        tap(reader, R.id.btn_nexttext);
        tap(reader, R.id.btn_lasttext); // after a chunk read forward
        // After a chunk read forward, a single back tap returns to 三四,.
        assertEquals("三四,", engine.getLastSynthesizeToFileText());
        tap(reader, R.id.btn_lasttext);
        assertEquals("一二,", engine.getLastSynthesizeToFileText());

        StringBuilder paragraphs = new StringBuilder();
        // Sixty short paragraphs make the book longer than one page, so there is a page to go back
        // to.
        for (int i = 1; i <= 60; i++)
            paragraphs.append("段" + i + ",甲.\n");
        book = write("长.txt", new byte[0], paragraphs.toString().getBytes("GBK"));
        reader = open(book.getPath(), "长.txt");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        tap(reader, R.id.btn_nextpage);
        assertTrue(BookPageFactory.getInstance().getM_mbBufBegin() > 0);
        tap(reader, R.id.btn_lasttext); // the page's first chunk again
        tap(reader, R.id.btn_lasttext); // nothing before it on this page
        // The second tap turns back a page, which here is the book's start at offset 0.
        assertEquals(0, BookPageFactory.getInstance().getM_mbBufBegin());
    }

    /** An unreadable bookmark file starts an empty list that takes a new bookmark; closing the reader ends its polling thread. */
    @Test
    public void unreadableBookmarksStartEmptyAndClosingEndsPolling() throws Exception {
        // bookmark.xml is written in the app's files folder with its XML cut off, so it cannot be
        // parsed when the reader loads bookmarks.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("bookmark.xml", 0)) {
            out.write("<bookMarks><bookMark>".getBytes("UTF-8")); // cut off while written
        }
        File book = write("签.txt", new byte[0], "春眠不觉晓,处处闻啼鸟.".getBytes("GBK"));
        // Threads alive before the reader is built are recorded, so that only a ReadCtrl thread
        // this reader starts is counted below.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EBookReaderActivity.class)
                .putExtra("ebookName", book.getPath()).putExtra("realBookName", "签.txt");
        org.robolectric.android.controller.ActivityController<EBookReaderActivity> screen =
                Robolectric.buildActivity(EBookReaderActivity.class, intent).setup();
        EBookReaderActivity reader = screen.get();
        assertTrue(TestSupport.waitFor(() -> book.getPath().equals(EBook_ExecFileClass.sBookPath)
                && BookPageFactory.getInstance().getDataLength() == book.length(), 10000));
        shadowOf(Looper.getMainLooper()).idle();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_addBookMark));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Despite the broken file, exactly one bookmark exists after adding one: the list started
        // empty.
        assertEquals(1, BookMarkManager.getBookMarks(book.getPath()).size());

        java.util.List<Thread> polling = new java.util.ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof EBookReaderActivity.ReadCtrl && !before.contains(thread))
                polling.add(thread);
        // Exactly one new ReadCtrl thread must be running while the reader is open.
        assertEquals(1, polling.size());
        // The activity goes through pause, stop and destroy, after which that thread must end
        // within 5000 ms.
        screen.pause().stop().destroy();
        assertTrue(TestSupport.waitFor(() -> !polling.get(0).isAlive(), 5000));
    }

    /** The offline player announces the track by its name, starts from 0 when its saved place is empty, and lets go of the player when closed. */
    @Test
    public void offlinePlayerAnnouncesTrackAndReleasesPlayer() throws Exception {
        // The track and its .abm saved-place file are both written empty.
        File track = write("第一回.mp3", new byte[0], new byte[0]);
        write("第一回.abm", new byte[0], new byte[0]); // the saved place, empty
        // The player shadow needs media info for this data source before it can prepare it: a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), playOfflineActivity.class)
                .putExtra("url", track.getPath());
        org.robolectric.android.controller.ActivityController<playOfflineActivity> screen =
                Robolectric.buildActivity(playOfflineActivity.class, intent).setup();
        // mMediaPlayer is a static field of playOfflineActivity, read here to check its state
        // after setup and again after destroy.
        android.media.MediaPlayer player = playOfflineActivity.mMediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The text-to-speech init callback is fired by hand; on SUCCESS the activity speaks the
        // track name without ".mp3".
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("第一回", engine.getLastSpokenText());
        screen.pause().stop().destroy();
        // END is the state the media player shadow reaches once release() has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A sentence fling in a book opened after another, or after 从头阅读, steps on from the page's start. */
    @Test
    public void sentenceStepsStartAtTheStartOfANewBookAndAfterReadFromBegin() throws Exception {
        // Each of the three lines splits into two pieces, such as 段1, and 甲., so three flings from
        // the start end on 乙.
        File first = write("甲书.txt", new byte[0], "段1,甲.\n段2,乙.\n段3,丙.\n".getBytes("GBK"));
        EBookReaderActivity reader = open(first.getPath(), "甲书.txt");
        reader.findViewById(R.id.btn_play).performClick(); // paused
        for (int i = 0; i < 3; i++)
            fling(reader, 150);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("乙.", engine.getLastSynthesizeToFileText());

        // The second book is opened in the same test after the first. Its first fling must give
        // 处处闻啼鸟., the piece after the new page's start, and not continue from the first book's
        // position.
        File second = write("乙书.txt", new byte[0], "春眠不觉晓,处处闻啼鸟.\n夜来风雨声,花落知多少.\n完.\n".getBytes("GBK"));
        reader = open(second.getPath(), "乙书.txt");
        reader.findViewById(R.id.btn_play).performClick();
        fling(reader, 150);
        ShadowTextToSpeech heard = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("处处闻啼鸟.", heard.getLastSynthesizeToFileText());
        fling(reader, 150);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_read_from_begin));
        // After 从头阅读 the reader speaks the first piece again, and the next fling must again give
        // the second piece.
        assertTrue(TestSupport.waitFor(() -> "春眠不觉晓,".equals(heard.getLastSynthesizeToFileText()), 5000));
        fling(reader, 150);
        assertEquals("处处闻啼鸟.", heard.getLastSynthesizeToFileText());
    }

    /** ttsSynthesizer: QUEUE_FLUSH drops chunks still waiting and speaks at once. */
    @Test
    public void flushDropsWaitingChunks() throws Exception {
        File book = write("空.txt", new byte[0], "一.".getBytes("GBK"));
        EBookReaderActivity reader = open(book.getPath(), "空.txt");
        // tts is the widget's ttsSynthesizer, driven directly here with the same utterance id the
        // reader uses.
        ttsSynthesizer tts = ((EBook_PageWidget) reader.findViewById(R.id.pageWidget_ebook)).tts;
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        java.util.HashMap<String, String> id = new java.util.HashMap<String, String>();
        id.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(EBookReaderActivity.REDRAW_AND_SPEAK));
        tts.speak("甲", TextToSpeech.QUEUE_FLUSH, id);
        tts.speak("乙", TextToSpeech.QUEUE_ADD, id);
        // A chunk added with QUEUE_ADD waits while 甲 is still being heard, so 甲 stays the last
        // synthesized text.
        assertEquals("甲", engine.getLastSynthesizeToFileText());
        tts.speak("丙", TextToSpeech.QUEUE_FLUSH, id);
        // QUEUE_FLUSH synthesizes 丙 at once and drops 乙 from the queue.
        assertEquals("丙", engine.getLastSynthesizeToFileText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1100 ms of looper time, 乙 has still not followed, which shows it was dropped.
        assertEquals("丙", engine.getLastSynthesizeToFileText());
        // A clip the player cannot read is skipped, and the chunk after it is heard.
        String wav = reader.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/temp.wav";
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav), new java.io.IOException("not a wav"));
        tts.speak("丁", TextToSpeech.QUEUE_FLUSH, id);
        tts.speak("戊", TextToSpeech.QUEUE_ADD, id);
        // 丁's clip fails to play, so the reader goes on and synthesizes 戊 next.
        assertEquals("戊", engine.getLastSynthesizeToFileText());
    }

    /** Flings step a sentence, 从头阅读 starts again, and paragraph, sentence and word modes go on unit by unit. */
    @Test
    public void flingsReadFromBeginAndModesGoOnInTurn() throws Exception {
        StringBuilder ten = new StringBuilder();
        for (int i = 1; i <= 10; i++)
            ten.append("段" + i + ",甲.\n");
        File book = write("十段.txt", new byte[0], ten.toString().getBytes("GBK"));
        EBookReaderActivity reader = open(book.getPath(), "十段.txt");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        reader.findViewById(R.id.btn_play).performClick(); // paused at the start
        fling(reader, 150);
        assertEquals("甲.", engine.getLastSynthesizeToFileText());
        // A negative dx steps back a piece, from 甲. to 段1,.
        fling(reader, -150);
        assertEquals("段1,", engine.getLastSynthesizeToFileText());
        String all = ten.toString().replace("\n", "");
        // Expected speech per mode: nothing for mode 0, the whole text without line breaks for
        // modes 1 and 2, and for mode 3 the string shown. For an empty expected text, hears
        // returns without idling.
        String[] heard = { "", all, all, "段,段落的段1甲,甲乙的甲" };
        for (int mode = 3; mode >= 0; mode--) { // 从头阅读 speaks in the mode before
            // Each round first turns a page, so 从头阅读 has a nonzero offset to return to 0 from.
            reader.findViewById(R.id.btn_nextpage).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_read_from_begin));
            assertTrue(TestSupport.waitFor(() -> BookPageFactory.getInstance().getM_mbBufBegin() == 0, 5000));
            assertTrue(engine.getLastSynthesizeToFileText().startsWith("段"));
            reader.onOptionsItemSelected(new RoboMenuItem(R.id.item_ebook_pattern));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
            hears(engine, heard[mode]);
        }
    }

    /**
     * Sends down, move and up events 10 ms apart, at x 160, 160 + dx/2 and 160 + dx, with y fixed
     * at 200. A positive dx steps a piece forward and a negative one steps back.
     */
    static void fling(EBookReaderActivity reader, int dx) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++)
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 160 + dx * i / 2, 200, 0));
    }

    /** Touches the middle of a button of the reader, as a finger does, once what is heard is paused. */
    static void tap(EBookReaderActivity reader, int id) {
        ttsSynthesizer tts = ((EBook_PageWidget) reader.findViewById(R.id.pageWidget_ebook)).tts;
        // btn_play toggles speaking, so it is pressed while the engine still speaks, at most
        // twice, before the tap.
        for (int i = 0; i < 2 && tts.isSpeaking(); i++)
            reader.findViewById(R.id.btn_play).performClick();
        android.view.View button = reader.findViewById(id);
        int[] at = new int[2];
        // The button's window position and size give its centre, and the touch is dispatched
        // through the activity so the reader's own touch handling sees it.
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the reader speak until the chunks heard (each its own string) make up the expected text. */
    static void hears(ShadowTextToSpeech engine, String expected) {
        // chunk starts as the text already synthesized, so that text is not counted.
        String heard = "", chunk = engine.getLastSynthesizeToFileText();
        for (int i = 0; i < 600 && heard.length() < expected.length(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Strings are compared by reference, so a new chunk with the same text as the one
            // before still counts; up to 600 steps of 100 ms are tried.
            if (engine.getLastSynthesizeToFileText() != chunk)
                heard += (chunk = engine.getLastSynthesizeToFileText()).replaceAll("\\s", "");
        }
        assertEquals(expected, heard);
    }

    static File write(String name, byte[] bom, byte[] body) throws Exception {
        // Books go into the app's external files folder, created if missing; the mark and the body
        // are joined and written in one go.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        dir.mkdirs();
        File file = new File(dir, name);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(bom);
        all.write(body);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(all.toByteArray());
        }
        return file;
    }

    static EBookReaderActivity open(String path, String name) {
        // The expected data length is the whole file size, byte order mark included.
        return open(path, name, new File(path).length());
    }

    static EBookReaderActivity open(String path, String name, long length) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EBookReaderActivity.class)
                .putExtra("ebookName", path).putExtra("realBookName", name);
        EBookReaderActivity reader = Robolectric.buildActivity(EBookReaderActivity.class, intent).setup().get();
        // The reader is ready only when sBookPath names this file and the page factory holds
        // exactly the expected number of bytes.
        assertTrue(TestSupport.waitFor(() -> path.equals(EBook_ExecFileClass.sBookPath)
                && BookPageFactory.getInstance().getDataLength() == length, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        // A cold start can lay the page widget out after the chapter is read: lay the page out
        // again at its size and speak it, as the widget does after a rotation.
        ((EBook_PageWidget) reader.findViewById(R.id.pageWidget_ebook)).handler.sendEmptyMessage(10);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }
}
