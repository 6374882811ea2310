/*
 * Robolectric tests that drive the local DAISY book screens, the player and the parsers against
 * real files under BrailleDefine.DAISYSAVEPATH. setUp wipes that folder before each test, so no
 * book or category from one test reaches the next. Most tests build a small book with writeBook
 * and then do one of two things: open list screens or the player through activity controllers, or
 * call XMLParser, nccParse, parseIndex and BookHistoryDao directly. The checks cover the intents
 * each screen starts, the text its views show, the last-book preference and the read-history
 * table. Clicks and context-menu picks are simulated with click and contextItem, because no real
 * view is touched.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.daisyWork.Daisy_Player;
import cn.evvetia.starlib.daisyWork.LocalBookListActivity;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.Model.BookInfoOP;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.BookInfo;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.Daisy_BookHistory;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.NavManager;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.XMLParser;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Define.BrailleDefine;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.dao.BookHistoryDao;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db.SqlAdapter;

/** Local DAISY books: the library screens, the player, last book, history and the old menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalDaisyTest {
    /**
     * A DAISY 2.02 navigation file with three headings: the h1 title and two h2 sections, which
     * parse into 3 nav points. It also has one page-normal span, which becomes the only page
     * target. Each link names a.smil plus a par id. The page span points at t5 and the second
     * section at t4, so the par order in a.smil has to follow document order, not id order.
     */
    private static final String NCC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>小小测试书</title></head><body>\n"
            + "<h1 class=\"title\" id=\"n1\"><a href=\"a.smil#t1\">小小测试书</a></h1>\n"
            + "<h2 id=\"n2\"><a href=\"a.smil#t2\">第一节</a></h2>\n"
            + "<span class=\"page-normal\" id=\"n3\"><a href=\"a.smil#t5\">1</a></span>\n"
            + "<h2 id=\"n4\"><a href=\"a.smil#t4\">第二节</a></h2>\n"
            + "</body></html>\n";
    /**
     * The body text the player shows. Every element id from c1 to c5 is the target of one SMIL
     * text src. The sentence spans hold the text the player tests look for, and the headings mark
     * where each section starts and stops.
     */
    private static final String CONTENT = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>x</title></head>"
            + "<body>\n<h1 id=\"c1\"><a href=\"a.smil#t1\">小小测试书</a></h1>\n"
            + "<h2 id=\"c2\"><a href=\"a.smil#t2\">第一节</a></h2>\n"
            + "<p xml:lang=\"zh-CN\"><span id=\"c3\" class=\"sentence\"><a href=\"a.smil#t5\">第一节的正文。</a></span></p>\n"
            + "<h2 id=\"c4\"><a href=\"a.smil#t4\">第二节</a></h2>\n"
            + "<p xml:lang=\"zh-CN\"><span id=\"c5\" class=\"sentence\"><a href=\"a.smil#t6\">第二节的正文。</a></span></p>\n"
            + "</body></html>\n";

    /**
     * The Robolectric application, used for shared preferences, the history database and
     * BookInfoOP calls.
     */
    private Context context;

    @Before
    public void setUp() {
        // Both setUp steps run before every test, so each test starts with an empty save folder
        // and a fresh media provider.
        context = RuntimeEnvironment.getApplication();
        File root = new File(BrailleDefine.DAISYSAVEPATH);
        // Removes books, categories and stray files left by an earlier test. Without this, list
        // counts and scan results would depend on test order.
        delete(root);
        root.mkdirs();
        // Every source reports a 6000 ms duration, so preparing the three-byte placeholder mp3
        // succeeds. All five 1-second clips, which run from 0 s to 5 s, fit inside it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** A DAISY 2.02 book: ncc.html (XHTML namespace), one content file, one SMIL, one mp3. */
    static File writeBook(File dir) throws IOException {
        dir.mkdirs();
        write(new File(dir, "ncc.html"), NCC);
        write(new File(dir, "content.html"), CONTENT);
        // Builds one par per row of {par id, content id, start second}, and each clip lasts
        // exactly one second. For example, {"t5","c3","2"} gives text src content.html#c3,
        // clip-begin npt=2.000s, clip-end npt=3.000s and audio id a2.
        StringBuilder smil = new StringBuilder("<smil><body><seq>\n");
        // The pars are listed in the same order as the elements in CONTENT. As a result, section
        // one (t2, then t5) covers 1 s to 3 s, and section two starts at t4.
        String[][] pars = {{"t1", "c1", "0"}, {"t2", "c2", "1"}, {"t5", "c3", "2"}, {"t4", "c4", "3"}, {"t6", "c5", "4"}};
        for (String[] p : pars) {
            int s = Integer.parseInt(p[2]);
            smil.append("<par endsync=\"last\" id=\"").append(p[0]).append("\"><text src=\"content.html#").append(p[1])
                    .append("\"/><audio src=\"a.mp3\" clip-begin=\"npt=").append(s).append(".000s\" clip-end=\"npt=")
                    .append(s + 1).append(".000s\" id=\"a").append(p[2]).append("\"/></par>\n");
        }
        write(new File(dir, "a.smil"), smil.append("</seq></body></smil>\n").toString());
        // Only a tag marker, not decodable audio; the shadow media player never reads it.
        write(new File(dir, "a.mp3"), "ID3");
        return dir;
    }

    /**
     * Creates any missing parent folders first, so nested paths like a book inside a category
     * folder can be written in one call. Text is always stored as UTF-8, which matches the
     * encoding declared in the XML.
     */
    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes depth-first, so folders are empty when their own delete runs. listFiles returns null
     * for a plain file or a missing path, and that ends the recursion. A failed delete is ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private static void click(ListView list, int position) {
        // Passes a null view and takes the row id from the adapter, so the list's item-click
        // listener sees the same position and id that a real tap would give.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private static DaisyPlayer openPlayer(File book) {
        // The player expects the folder that holds the book, with a trailing slash, plus the book
        // folder's name. setup() runs create, start and resume, so the book is loaded when the
        // activity comes back.
        Intent intent = new Intent().putExtra("bookPath", book.getParent() + "/").putExtra("bookName", book.getName());
        return Robolectric.buildActivity(DaisyPlayer.class, intent).setup().get();
    }

    private static RoboMenuItem contextItem(int id, int position) {
        // A menu item whose menu info names a list row. This lets onContextItemSelected act on
        // that row as if it had been long-pressed. The target view is null and the id is 0, so
        // only the position matters.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    @Test
    public void localLibraryListsCategoriesAndBooksAndOpensThem() throws IOException {
        // Opened on an empty folder: a category made meanwhile shows on return and opens.
        File root = new File(BrailleDefine.DAISYSAVEPATH);
        // Creates the screen while the save folder is still empty, then adds the category
        // afterwards.
        ActivityController<Daisy_LocalNavActivity> empty = Robolectric.buildActivity(Daisy_LocalNavActivity.class).setup();
        new File(root, "文学").mkdirs();
        // The list is read again on resume, so a category created after creation shows up once the
        // screen pauses and resumes.
        empty.pause().resume();
        ListView emptyList = empty.get().findViewById(R.id.listView_local_book);
        assertEquals("文学", emptyList.getAdapter().getItem(0));
        click(emptyList, 0);
        Intent byCategory = shadowOf(empty.get()).getNextStartedActivity();
        assertEquals(LocalBookListActivity.class.getName(), byCategory.getComponent().getClassName());
        // A category row opens the book list for that category, passing the category name in
        // requestType.
        assertEquals("文学", byCategory.getStringExtra("requestType"));

        // A plain text file, a book at the top level and a book inside the category. Only the
        // top-level book and the category are listed here; the text file is not.
        write(new File(root, "说明.txt"), "not a book");
        writeBook(new File(root, "根目录书"));
        writeBook(new File(root, "文学/分类书"));
        Daisy_LocalNavActivity nav = Robolectric.buildActivity(Daisy_LocalNavActivity.class).setup().get();
        ListView list = nav.findViewById(R.id.listView_local_book);
        assertEquals(2, list.getAdapter().getCount());
        // The relative order of the category row and the book row is not fixed here, so the loop
        // finds the BookInfo row by its name.
        int book = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BookInfo && "根目录书".equals(((BookInfo) item).getBookName())) {
                book = i;
            }
        }
        click(list, book);
        Intent player = shadowOf(nav).getNextStartedActivity();
        assertEquals(DaisyPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("根目录书", player.getStringExtra("bookName"));

        // The category intent from earlier opens the book list, which shows only the book inside
        // that folder.
        LocalBookListActivity books = Robolectric.buildActivity(LocalBookListActivity.class, byCategory).setup().get();
        ListView bookList = books.findViewById(R.id.listView_BookClassification);
        assertEquals(1, bookList.getAdapter().getCount());
        click(bookList, 0);
        Intent fromCategory = shadowOf(books).getNextStartedActivity();
        assertEquals("分类书", fromCategory.getStringExtra("bookName"));
        // For a book in a category, bookPath is the category folder's absolute path with a
        // trailing slash.
        assertEquals(new File(root, "文学").getAbsolutePath() + "/", fromCategory.getStringExtra("bookPath"));

        // Moving row 0 up a level moves the book folder into the save root. The stored record's
        // path then becomes DAISYSAVEPATH, and the result is spoken through text-to-speech.
        books.onContextItemSelected(contextItem(R.id.item_daisy_move_to_uplevel, 0));
        assertTrue(new File(root, "分类书/ncc.html").isFile());
        assertEquals(BrailleDefine.DAISYSAVEPATH, BookInfoOP.getOneBook("分类书", books).getBookPath());
        assertEquals("文件移动成功", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void playerOpensAtTitleMovesThroughSectionsPlaysAndRecords() throws IOException {
        // The book is written before the player opens, since the player reads ncc.html from disk
        // while it is being set up.
        File dir = writeBook(new File(BrailleDefine.DAISYSAVEPATH, "播放书"));
        DaisyPlayer player = openPlayer(dir);
        // The title shown comes from the NCC heading text.
        assertEquals("小小测试书", ((TextView) player.findViewById(R.id.daisy_player_title)).getText().toString());
        ListView nav = player.findViewById(R.id.daisy_player_nav);
        // At first only the top level (the h1 title) is listed. Going one level down adds the two
        // h2 sections, giving 3 rows.
        assertEquals(1, nav.getAdapter().getCount());
        player.findViewById(R.id.daisy_player_level_down).performClick();
        assertEquals(3, nav.getAdapter().getCount());
        // Child views exist only after the shadow list populates them. Row 1 is the first section.
        shadowOf(nav).populateItems();
        assertEquals("第一节", ((TextView) nav.getChildAt(1).findViewById(R.id.navTitle)).getText().toString());

        // Next moves from the title to section one. The text shows that section's body and stops
        // before the next heading.
        player.findViewById(R.id.daisy_player_next).performClick();
        String text = ((TextView) player.findViewById(R.id.daisy_player_text)).getText().toString();
        assertTrue(text, text.contains("第一节的正文。") && !text.contains("第二节"));

        player.findViewById(R.id.daisy_player_play).performClick();
        // The audio player is a private field of DaisyPlayer, read by reflection.
        Daisy_Player audio = (Daisy_Player) getField(player, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(audio.mediaPlayer).getState());
        assertEquals(new File(dir, "a.mp3").getPath(), Daisy_Player.seekVoice);
        // The section spans pars t2 (1 s to 2 s) and t5 (2 s to 3 s). The player therefore seeks
        // from 1000 ms to 3000 ms in a.mp3.
        assertEquals(1000, Daisy_Player.seekStart);
        assertEquals(3000, Daisy_Player.seekend);
        // Starting playback stores the book folder as the last book opened and puts the book at
        // the head of the read history.
        assertEquals(dir.getPath(), context.getSharedPreferences("DaisyReaderPreferences", 0).getString("last_book_open", ""));
        assertEquals("播放书", BookInfoOP.getReadHistory(context)[0].getBookName());

        // The position is saved on leaving and the book reopens at that section.
        player.findViewById(R.id.daisy_player_next).performClick();
        // onPause is called directly so the current section, now section two after the second
        // Next, is saved before the player opens again.
        player.onPause();
        DaisyPlayer again = openPlayer(dir);
        String resumed = ((TextView) again.findViewById(R.id.daisy_player_text)).getText().toString();
        assertTrue(resumed, resumed.startsWith("第二节"));
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. Any reflection
     * failure is turned into a test failure.
     */
    private static Object getField(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void oldMenuRowsAndLastBook() throws IOException {
        // Row 0 of the old menu reopens the last book. With nothing read yet, it only shows a
        // toast and starts no activity.
        Daisy_offlineDirActivity menu = Robolectric.buildActivity(Daisy_offlineDirActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView_mainMenu);
        click(list, 0);
        assertEquals("没有阅读记录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        File dir = writeBook(new File(BrailleDefine.DAISYSAVEPATH, "上次的书"));
        // Opening the player is enough to record the book as the last one opened.
        openPlayer(dir);
        click(list, 0);
        Intent last = shadowOf(menu).getNextStartedActivity();
        assertEquals(DaisyPlayer.class.getName(), last.getComponent().getClassName());
        assertEquals("上次的书", last.getStringExtra("bookName"));
        assertEquals(BrailleDefine.DAISYSAVEPATH, last.getStringExtra("bookPath"));

        // Rows 1 to 4 open these screens, in this order.
        Class<?>[] rows = {Daisy_LocalNavActivity.class, cn.evvetia.starlib.daisyWork.Daisy_onlineDirActivity.class,
                cn.evvetia.starlib.MainUI.Person.questionActivity.class, Daisy_AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(list, i + 1);
            assertEquals(rows[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The about screen must show the about_text string in exactly one view.
        java.util.ArrayList<View> about = new java.util.ArrayList<>();
        Robolectric.buildActivity(Daisy_AboutActivity.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(about, context.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, about.size());
    }

    @Test
    public void historyListsOpensAndDeletesReadBooks() throws IOException {
        File dir = writeBook(new File(BrailleDefine.DAISYSAVEPATH, "历史书"));
        // initialBook registers the books found in the save folder, so the history row can be
        // matched to a book record.
        BookInfoOP.initialBook(context);
        openPlayer(dir);

        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        ListView list = history.findViewById(R.id.listView_BookClassification);
        // The list has no child views until the shadow populates it. Row 0 must show the book's
        // name and a non-empty read time.
        shadowOf(list).populateItems();
        assertEquals("历史书", ((TextView) list.getChildAt(0).findViewById(R.id.daisy_history_name)).getText().toString());
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.daisy_history_time)).getText().toString().isEmpty());
        click(list, 0);
        assertEquals("历史书", shadowOf(history).getNextStartedActivity().getStringExtra("bookName"));

        // Deleting history row 0 leaves getReadHistory returning null and the adapter returning
        // null for row 0.
        history.onContextItemSelected(contextItem(R.id.item_history_delete, 0));
        assertNull(BookInfoOP.getReadHistory(context));
        assertNull(list.getAdapter().getItem(0));

        // With its history record gone, the book still renames.
        BookInfoOP.renameOneBook(BookInfoOP.getOneBook("历史书", context), "改名书", context);
        assertTrue(new File(BrailleDefine.DAISYSAVEPATH, "改名书/ncc.html").isFile());
        assertNotNull(BookInfoOP.getOneBook("改名书", context));
    }

    @Test
    public void nccSmilAndNcxParsing() throws Exception {
        File dir = writeBook(new File(BrailleDefine.DAISYSAVEPATH, "解析书"));
        // Three nav points (the h1 and the two h2s) and one page target (the page-normal span).
        NavManager ncc = new XMLParser(new FileInputStream(new File(dir, "ncc.html"))).processNCC();
        assertEquals("小小测试书", ncc.getTitle());
        assertEquals(3, ncc.navPointCount());
        assertEquals(1, ncc.pageTargetCount());
        // The first h2 is at level 2. Its href is split at '#' into the SMIL file name and the par
        // id.
        assertEquals(2, ncc.getNavPoint(1).getLevel());
        assertEquals("第一节", ncc.getNavPoint(1).getText());
        assertEquals("a.smil", ncc.getNavPoint(1).getSmil());
        assertEquals("t2", ncc.getNavPoint(1).getSmilRef());

        // DAISY 3 NCX with one navPoint nested in another. The nested one comes out second and at
        // level 2.
        String ncx = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\">"
                + "<navMap><navPoint class=\"h1\" id=\"p1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel>"
                + "<content src=\"b.smil#s1\"/><navPoint class=\"h2\" id=\"p2\" playOrder=\"2\"><navLabel><text>一节</text>"
                + "</navLabel><content src=\"b.smil#s2\"/></navPoint></navPoint></navMap></ncx>";
        NavManager nav = new XMLParser(new java.io.StringReader(ncx)).processNCX();
        assertEquals(2, nav.navPointCount());
        assertEquals("一节", nav.getNavPoint(1).getText());
        assertEquals(2, nav.getNavPoint(1).getLevel());

        // nccParse builds a list of headings only, one map per heading. smil_id holds the href
        // fragment and content holds the heading text, so the third entry is section two with t4.
        nccParse headings = new nccParse();
        headings.getDaisyCatLog(new File(dir, "ncc.html").getPath());
        List<Map<String, Object>> catalog = headings.getCatlogList();
        assertEquals(3, catalog.size());
        assertEquals("t4", catalog.get(2).get("smil_id"));
        assertEquals("第二节", catalog.get(2).get("content"));

        // A handler on the main looper, which is the one Robolectric runs.
        parseIndex smil = new parseIndex(new android.os.Handler(Looper.getMainLooper()));
        smil.Daisy_para(new File(dir, "a.smil").getPath());
        // Looks up a clip by SMIL file name and par id. The mp3 path is resolved against the book
        // folder, and the clip times come back as the seconds text between "npt=" and "s". Par t5
        // gives 2.000 to 3.000, and an unknown id gives null.
        Map<String, Object> clip = smil.getSmilAudioData("a.smil", "t5");
        assertEquals(new File(dir, "a.mp3").getPath(), clip.get("mp3"));
        assertEquals("2.000", clip.get("clip_begin"));
        assertEquals("3.000", clip.get("clip_end"));
        assertNull(smil.getSmilAudioData("a.smil", "missing"));

        // A par whose clips run on in a second file: the last clip-end is taken.
        write(new File(dir, "two.smil"), "<smil><body><seq><par id=\"t9\"><text src=\"content.html#c9\"/><seq>"
                + "<audio src=\"a.mp3\" clip-begin=\"npt=10.000s\" clip-end=\"npt=12.000s\"/>"
                + "<audio src=\"b.mp3\" clip-begin=\"npt=0.000s\" clip-end=\"npt=10.000s\"/></seq></par></body></smil>");
        // For two clips inside one par, the begin comes from the first clip (10.000 s in a.mp3)
        // and the end from the last (10.000 s in b.mp3).
        Map<String, Object> two = smil.getSmilAudioData("two.smil", "t9");
        assertEquals("10.000", two.get("clip_begin"));
        assertEquals("10.000", two.get("clip_end"));

        // An NCC link to a whole SMIL file, without a fragment.
        NavManager whole = new XMLParser(new java.io.StringReader(NCC.replace("a.smil#t2", "b.smil"))).processNCC();
        assertEquals("b.smil", whole.getNavPoint(1).getSmil());
        assertEquals("", whole.getNavPoint(1).getSmilRef());
    }

    @Test
    public void contentParserHandsOutEveryEntryUnderItsHeading() throws IOException {
        // Heading and sentence elements take turns: h_1, s_1, h_2, s_2, each linked to its own
        // par.
        String spans = "<html><head><title>x</title></head><body>\n<h1 id=\"h_1\"><a href=\"a.smil#tcp_1\">书名</a></h1>\n"
                + "<p xml:lang=\"zh-CN\"><span id=\"s_1\" class=\"sentence\"><a href=\"a.smil#tcp_2\">一。</a></span></p>\n"
                + "<h2 id=\"h_2\"><a href=\"a.smil#tcp_3\">第二节</a></h2>\n"
                + "<p xml:lang=\"zh-CN\"><span id=\"s_2\" class=\"sentence\"><a href=\"a.smil#tcp_4\">二。</a></span></p>\n"
                + "</body></html>\n";
        parseIndex parser = new parseIndex(new android.os.Handler(Looper.getMainLooper()));
        parser.Daisy_parse(spans);
        List<Map<String, Object>> list = parser.getParseList();
        // The parse list holds the heading ids at indexes 1 and 3.
        assertEquals("h_1", list.get(1).get("title_id"));
        assertEquals("h_2", list.get(3).get("title_id"));
        // Each forward call hands out the next entry in document order, headings included. After
        // the fourth entry, the next call returns null.
        for (String text : new String[] {"书名", "一。", "第二节", "二。"}) {
            assertEquals(text, parser.getDaisyContent(true).get("content"));
        }
        assertNull(parser.getDaisyContent(true));
        assertTrue(parser.getParseContent(), parser.getParseContent().contains("二。"));
        // After the forward steps reach the end, a backward call returns the last entry, whose
        // link is tcp_4.
        assertEquals("tcp_4", parser.getDaisyContent(false).get("smil_id"));
        // There is no section after the last heading, so a forward section step returns null.
        assertNull(parser.getDaisySection(true, list));

        // The sentence-class layout reaches the end of its batch.
        parseIndex sentences = new parseIndex(new android.os.Handler(Looper.getMainLooper()));
        sentences.Daisy_parse(sentenceContent(2));
        assertEquals("句1。", sentences.getDaisyContent(true).get("content"));
        assertEquals("句2。", sentences.getDaisyContent(true).get("content"));
        assertNull(sentences.getDaisyContent(true));
    }

    /** Content in the sentence-class layout: a heading, then n sentences, one anchor each. */
    private static String sentenceContent(int n) {
        // One h1, then n sentence spans inside a single paragraph. Span i has id s{i}, links to
        // a.smil#p{i} and reads 句i。 followed by a newline.
        StringBuilder html = new StringBuilder("<html><head><title>x</title></head><body>\n"
                + "<h1 id=\"c1\"><a href=\"a.smil#t1\">小小测试书</a></h1>\n<p xml:lang=\"zh-CN\">");
        for (int i = 1; i <= n; i++) {
            html.append("<span class=\"sentence\" id=\"s").append(i).append("\"><a href=\"a.smil#p").append(i)
                    .append("\">句").append(i).append("。</a></span>\n");
        }
        return html.append("</p></body></html>\n").toString();
    }

    @Test
    public void sentenceLayoutBookShowsAllItsSentences() throws IOException {
        File dir = writeBook(new File(BrailleDefine.DAISYSAVEPATH, "句子书"));
        // Replaces the book's content with 121 sentences. The player must show every one of them,
        // joined by newlines, through to the last.
        write(new File(dir, "content.html"), sentenceContent(121));
        String text = ((TextView) openPlayer(dir).findViewById(R.id.daisy_player_text)).getText().toString();
        assertTrue(text, text.startsWith("句1。\n句2。\n句3。"));
        assertTrue(text, text.contains("句121。"));
    }

    @Test
    public void daisy3BookOpensWithUnclassedNavPointsAndPlaysTheirClips() throws IOException {
        File dir = new File(BrailleDefine.DAISYSAVEPATH, "三版书");
        // A nav tree with three points. nav1 has no class and holds the nested nav2, and nav3
        // links to the whole of c.smil with no fragment. This gives 2 top-level rows.
        write(new File(dir, "book.ncx"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"nav1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel><content src=\"b.smil#p1\"/>"
                + "<navPoint id=\"nav2\" class=\"section\" playOrder=\"2\"><navLabel><text>一节</text></navLabel>"
                + "<content src=\"b.smil#p2\"/></navPoint></navPoint>"
                + "<navPoint id=\"nav3\" class=\"chapter\" playOrder=\"3\"><navLabel><text>第二章</text></navLabel>"
                + "<content src=\"c.smil\"/></navPoint></navMap></ncx>");
        write(new File(dir, "b.smil"), "<smil><body><seq>"
                + "<par id=\"p1\"><text src=\"b.xml#d1\"/><audio src=\"b.mp3\" clip-begin=\"npt=3.000s\" clip-end=\"npt=4.000s\"/></par>"
                + "<par id=\"p2\"><text src=\"b.xml#d2\"/><audio src=\"b.mp3\" clip-begin=\"npt=4.000s\" clip-end=\"npt=5.000s\"/></par>"
                + "</seq></body></smil>");
        write(new File(dir, "c.smil"), "<smil><body><seq><par id=\"q1\"><text src=\"c.xml#d3\"/>"
                + "<audio src=\"c.mp3\" clip-begin=\"npt=7.000s\" clip-end=\"npt=8.000s\"/></par></seq></body></smil>");
        write(new File(dir, "b.mp3"), "ID3");
        write(new File(dir, "c.mp3"), "ID3");

        DaisyPlayer player = openPlayer(dir);
        // The player must stay open even though the top-level nav point has no class.
        assertFalse(player.isFinishing());
        ListView nav = player.findViewById(R.id.daisy_player_nav);
        assertEquals(2, nav.getAdapter().getCount());
        // Play starts at nav1's par p1, whose clip begins at 3 s in b.mp3, so the seek start is
        // 3000 ms.
        player.findViewById(R.id.daisy_player_play).performClick();
        assertEquals(new File(dir, "b.mp3").getPath(), Daisy_Player.seekVoice);
        assertEquals(3000, Daisy_Player.seekStart);
        // Next goes to the top-level nav3. Its link to the whole of c.smil plays c.smil's par q1,
        // which begins at 7 s in c.mp3.
        player.findViewById(R.id.daisy_player_next).performClick();
        assertEquals(new File(dir, "c.mp3").getPath(), Daisy_Player.seekVoice);
        assertEquals(7000, Daisy_Player.seekStart);
    }

    @Test
    public void scanRegistersBooksAtBothLevelsPastPlainFiles() throws IOException {
        File root = new File(BrailleDefine.DAISYSAVEPATH);
        // Plain files at both levels, with names sorting before and after the book folders. The
        // scan has to step past them to reach the books.
        for (String name : new String[] {"a.txt", "m.txt", "z.txt"}) {
            write(new File(root, name), "x");
            write(new File(root, "诗歌/" + name), "x");
        }
        writeBook(new File(root, "书一"));
        writeBook(new File(root, "诗歌/书二"));
        writeBook(new File(root, "诗歌/书三"));
        // An empty folder still counts as a category.
        new File(root, "空分类").mkdirs();

        // After one scan, the save root holds one book and the category holds two.
        BookInfoOP.initialBook(context);
        BookInfo[] top = BookInfoOP.searchBookInfos(BrailleDefine.DAISYSAVEPATH, context);
        assertEquals(1, top.length);
        assertEquals("书一", top[0].getBookName());
        assertEquals(2, BookInfoOP.getBooksWithCategory("诗歌", context).length);
        assertNotNull(BookInfoOP.getOneBook("书三", context));
        assertTrue(java.util.Arrays.asList(BookInfoOP.searchCategories()).containsAll(java.util.Arrays.asList("诗歌", "空分类")));

        // A second scan after a book is removed from the folder drops it.
        delete(new File(root, "诗歌/书三"));
        BookInfoOP.initialBook(context);
        assertNull(BookInfoOP.getOneBook("书三", context));
    }

    @Test
    public void historyIsNewestFirstAndSkipsRowsWithoutTime() {
        // The adapter is opened directly so the DAO can be tested without a screen. It is closed
        // again before the assertions.
        SqlAdapter adp = new SqlAdapter(context);
        adp.Open();
        BookHistoryDao dao = new BookHistoryDao(adp);
        // One row has no update time, so it must not appear in the read history.
        String[][] rows = {{"旧书", "2024-01-02 08:00:00"}, {"新书", "2025-03-01 09:30:00"}, {"未读", null}, {"中间", "2024-06-30 12:00:00"}};
        for (String[] row : rows) {
            Daisy_BookHistory h = new Daisy_BookHistory();
            h.setBookName(row[0]);
            h.setUpdateTime(row[1]);
            dao.insert(h);
        }
        Daisy_BookHistory again = new Daisy_BookHistory();
        again.setBookName("旧书");
        again.setUpdateTime("2026-01-01 00:00:00");
        // Inserting a book name that already exists adds no row and returns 0. The update then
        // changes that single row, giving it the newest time.
        assertEquals(0, dao.insert(again));
        assertEquals(1, dao.updateOneData(again));
        // Rows without a time are left out, and the rest are ordered newest first. The updated old
        // book therefore leads, followed by the other two in time order.
        Daisy_BookHistory[] read = dao.queryReadHistory();
        adp.Close();
        assertEquals(3, read.length);
        assertEquals("旧书", read[0].getBookName());
        assertEquals("新书", read[1].getBookName());
        assertEquals("中间", read[2].getBookName());
    }
}
