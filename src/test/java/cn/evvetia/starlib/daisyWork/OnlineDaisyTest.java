/*
 * Tests the online DAISY screens against book data from the library service: the two book lists,
 * the classify screen and the reading player that speaks a book one entry at a time through
 * TextToSpeech. Robolectric's ShadowTextToSpeech records every spoken text, and the tests check
 * those records to follow what the player reads. In the player test, speech first advances on its
 * own through the whole book. Clearing Daisy_VoiceEngine.mHandler then stops that, so buttons,
 * gestures and menus each move one step. Leaving the player saves the position, and opening the
 * same book again starts reading from it.
 */
package cn.evvetia.starlib.daisyWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.evvetia.starlib.MainUI.Fragment.audioBook.daisyOnlinelistActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.Daisy_ClassifyActivity;

/** Online DAISY books from the library stand-in: the two book lists and the reading player. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDaisyTest {

    @Before
    public void setUp() {
        TestSupport.startLibrary();
    }

    /**
     * Waits up to 10 s for the list's adapter to be set and to hold the expected number of rows,
     * since the lists fill from the network on another thread.
     */
    private static ListView loadedList(android.app.Activity activity, int id, int rows) {
        ListView list = activity.findViewById(id);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000));
        return list;
    }

    @Test
    public void bothOnlineListsOpenThePlayerWithTheBook() {
        daisyOnlinelistActivity fromTab = Robolectric.buildActivity(daisyOnlinelistActivity.class).setup().get();
        ListView list = loadedList(fromTab, R.id.listview, 2);
        // Rows are 0-based, but the book index passed to the player is 1-based and a String: row 0
        // gives "1".
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(fromTab).getNextStartedActivity();
        assertEquals(Daisy_onlineDiasyPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(Daisy_onlineDiasyPlayer.dir_index));
        assertEquals("盲文的故事", intent.getStringExtra(Daisy_onlineDiasyPlayer.dir_callin));

        Daisy_onlineDirActivity fromMenu = Robolectric.buildActivity(Daisy_onlineDirActivity.class).setup().get();
        ListView dir = loadedList(fromMenu, R.id.listview, 2);
        // The directory screen reached from the menu passes the same two extras; its row 1 gives
        // book "2".
        dir.performItemClick(null, 1, 0);
        intent = shadowOf(fromMenu).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra(Daisy_onlineDiasyPlayer.dir_index));
        assertEquals("古诗二首", intent.getStringExtra(Daisy_onlineDiasyPlayer.dir_callin));
    }

    @Test
    public void emptyListIsHeardAndClassifyRowsOpen() {
        // Book index "4" gives an empty list, which the screen speaks and then closes itself.
        Intent none = new Intent().putExtra(Daisy_onlineDirActivity.dir_index, "4");
        Daisy_onlineDirActivity dir = Robolectric.buildActivity(Daisy_onlineDirActivity.class, none).setup().get();
        waitForSpeech(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()), "列表为空");
        assertTrue(TestSupport.waitFor(dir::isFinishing, 5000));

        Daisy_ClassifyActivity classify = Robolectric.buildActivity(Daisy_ClassifyActivity.class).setup().get();
        ListView rows = classify.findViewById(R.id.listview);
        // populateItems lays out the list's rows, so getChildAt can return row 1 before any real
        // layout pass.
        shadowOf(rows).populateItems();
        android.view.View row = rows.getChildAt(1);
        assertEquals("本地图书", ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertNotNull(row.findViewById(R.id.image));
        rows.performItemClick(null, 1, 0);
        // A tap does not start an activity; it stores the choice in a static field and closes the
        // screen.
        assertEquals("daisyplayer", Daisy_ClassifyActivity.select_url);
        assertTrue(classify.isFinishing());
    }

    /**
     * Opens the player on book 1 with its title, the same extras the list screens send.
     */
    private static ActivityController<Daisy_onlineDiasyPlayer> player() {
        Intent intent = new Intent().putExtra(Daisy_onlineDiasyPlayer.dir_index, "1")
                .putExtra(Daisy_onlineDiasyPlayer.dir_callin, "盲文的故事");
        return Robolectric.buildActivity(Daisy_onlineDiasyPlayer.class, intent).setup();
    }

    private static void waitForSpeech(ShadowTextToSpeech tts, String text) {
        // Only the last spoken text is compared, so an earlier utterance of the same text does not
        // count.
        assertTrue(text, TestSupport.waitFor(() -> text.equals(tts.getLastSpokenText()), 10000));
    }

    @Test
    public void playerReadsInTurnStepsOpensMenusAndResumes() {
        // The engine stand-in ends each utterance at once, so the whole book is read in turn.
        ActivityController<Daisy_onlineDiasyPlayer> controller = player();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        waitForSpeech(tts, "已经读完");
        List<String> spoken = tts.getSpokenTextList();
        // The spoken list can hold entries from before this book, so it is compared from the
        // title's first utterance on: title, three headings, five sentences, then the end-of-book
        // message.
        assertEquals(Arrays.asList("盲文的故事", "第一节 六个点", "盲文由六个凸起的点组成，排成两列，每列三个点。",
                "手指轻轻摸过这些点，就能读出文字。", "第二节 盲文的发明", "十九世纪，法国盲人路易·布莱尔在少年时发明了这种点字。",
                "从此，盲人可以自己阅读和书写。", "第三节 汉语盲文", "汉语盲文用点字表示声母、韵母和声调。", "已经读完"),
                spoken.subList(spoken.indexOf("盲文的故事"), spoken.size()));
        // tv_player is a static field of the player; its text has a background span on the entry
        // being read.
        Spanned shown = (Spanned) Daisy_onlineDiasyPlayer.tv_player.getText();
        BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // After the end, the one highlight stays on the last sentence.
        assertEquals(shown.toString().indexOf("汉语盲文用点字"), shown.getSpanStart(marks[0]));
        // After the end, a heading picked from the menu is read again, on to the end.
        ShadowTextToSpeech reader = tts;
        // Utterances are counted before the menu tap, so the first new entry shows where reading
        // starts again.
        int heard = spoken.size();
        // Picking heading 0 from the menu dialog after the end reads from the first heading on to
        // the end again.
        controller.get().findViewById(R.id.btn_menu).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitFor(() -> reader.getSpokenTextList().size() > heard
                && "已经读完".equals(reader.getLastSpokenText()), 10000));
        assertEquals("第一节 六个点", reader.getSpokenTextList().get(heard));
        // After the end, 上一页 goes back to the book's last heading and reads it.
        int read = reader.getSpokenTextList().size();
        // After the end, the previous-page button goes to the last heading and not to the start of
        // the book.
        controller.get().findViewById(R.id.btn_lastpage).performClick();
        assertTrue(TestSupport.waitFor(() -> reader.getSpokenTextList().size() > read, 10000));
        assertEquals("第三节 汉语盲文", reader.getSpokenTextList().get(read));
        // Destroying the player here lets the next player start on its own, with its own
        // TextToSpeech instance.
        controller.pause().stop().destroy();

        // With speech that does not end by itself, the reader steps by hand.
        controller = player();
        // player() leaves the static handler set, and clearing it stops each finished utterance
        // from starting the next, so every later step has to come from a control.
        Daisy_VoiceEngine.mHandler = null;
        Daisy_onlineDiasyPlayer activity = controller.get();
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        waitForSpeech(tts, "盲文的故事");
        activity.findViewById(R.id.btn_nexttext).performClick();
        waitForSpeech(tts, "第一节 六个点");
        activity.findViewById(R.id.btn_nexttext).performClick();
        waitForSpeech(tts, "盲文由六个凸起的点组成，排成两列，每列三个点。");
        // The previous-sentence button goes back one entry, from the first sentence to the heading
        // before it.
        activity.findViewById(R.id.btn_lasttext).performClick();
        waitForSpeech(tts, "第一节 六个点");
        // A downward swipe on the text reads the next sentence.
        View text = activity.findViewById(R.id.tv_player);
        long t = SystemClock.uptimeMillis();
        // One gesture of down, move and up within 40 ms, with y going from 100 to 500, is a
        // downward swipe.
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
        waitForSpeech(tts, "盲文由六个凸起的点组成，排成两列，每列三个点。");
        // Previous page and next page move between headings: back to the first heading, then on to
        // the second.
        activity.findViewById(R.id.btn_lastpage).performClick();
        waitForSpeech(tts, "第一节 六个点");
        activity.findViewById(R.id.btn_nextpage).performClick();
        waitForSpeech(tts, "第二节 盲文的发明");

        activity.findViewById(R.id.btn_menu).performClick();
        ListView headings = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_listview);
        assertEquals(3, headings.getAdapter().getCount());
        // The heading menu lists only the three headings; item 2 is the third one.
        headings.performItemClick(null, 2, 0);
        waitForSpeech(tts, "第三节 汉语盲文");

        // The navigation-mode menu item opens mDialog, whose view is a catalogue list of the same
        // three headings.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_navMode));
        ListView catalogue = (ListView) shadowOf(activity.mDialog).getView();
        assertEquals(3, catalogue.getAdapter().getCount());
        catalogue.performItemClick(null, 1, 0);
        waitForSpeech(tts, "第二节 盲文的发明");

        // Leaving saves the position, the sentence after the heading just read; the book then opens
        // again there.
        controller.pause().stop().destroy();
        player();
        // The new player sets the handler again, so it is cleared once more and only the resumed
        // sentence is spoken.
        Daisy_VoiceEngine.mHandler = null;
        waitForSpeech(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()), "十九世纪，法国盲人路易·布莱尔在少年时发明了这种点字。");
    }

    /**
     * Checks the book model straight from book 1's data without a screen: there are 9 entries, the
     * title at 0, headings at 1, 4 and 7, and sentences at 2, 3, 5, 6 and 8.
     */
    @Test
    public void contentTreeKeepsLevelsSectionsAndIds() {
        Daisy_ExecJsonClass book = new Daisy_ExecJsonClass();
        String text = book.getBookContent("1");
        // The text joins entries with newlines, with an empty line after a heading.
        assertTrue(text.startsWith("盲文的故事\n第一节 六个点\n\n盲文由六个"));
        assertEquals(9, book.getDaisyListSize());
        Map<String, Object> sentence = book.getCurAudioData(2);
        assertEquals("3", sentence.get("Level"));
        assertEquals("1003", sentence.get("Id"));
        // Entry fields are kept as strings, so level, id and entry point compare as text.
        assertEquals("1.0", sentence.get("EntryPoint"));

        List<Map<String, Object>> menu = book.getMenuList();
        assertEquals(3, menu.size());
        // ContentIndex is an Integer holding the heading's position among the entries; the second
        // heading is at 4.
        assertEquals(4, menu.get(1).get("ContentIndex"));
        assertEquals("第二节 盲文的发明", book.getNextPhase(1).get("Content"));
        // getNextPhase remembers where it found the heading: searching from 1 finds the heading at
        // 4, and GetPhaseIndex then gives 4.
        assertEquals(4, book.GetPhaseIndex());
        assertEquals("第一节 六个点", book.getPrePhase(4).get("Content"));
        // There is no heading before index 1, and none after the last heading at 7, so both
        // searches give null.
        assertNull(book.getPrePhase(1));
        assertNull(book.getNextPhase(7));
        // Index 9 is one past the last entry and gives null.
        assertNull(book.getCurAudioData(9));

        List<Map<String, Object>> catalogue = book.getDaisyCatlog();
        assertEquals(3, catalogue.size());
        // The catalogue keeps each heading's entry index as a String.
        assertEquals("7", catalogue.get(2).get("index"));
        // setSavePara returns the entry index whose Id matches: 1005 is entry 4 and 1004 is entry
        // 3, and an unknown id gives 0.
        assertEquals(4, book.setSavePara("1005", ""));
        assertEquals(3, book.setSavePara("1004", ""));
        assertEquals(0, book.setSavePara("9999", ""));
    }
}
