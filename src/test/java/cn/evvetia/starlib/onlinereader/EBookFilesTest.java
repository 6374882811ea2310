/*
 * Robolectric tests for the e-book reader module, covering both its screens and its helper
 * classes. They cover the local book list and archive unpacking, the home menu's routing, the
 * folder browser and favourites screens, text encoding, chapter ordering, bookmarks and page
 * layout. Screens are driven through activity controllers, and each test checks the intent started
 * next. Book loading in the reader runs in the background, so TestSupport.waitFor polls for up to
 * 5000 ms. EBook_Utils, BookPageFactory, BookMarkManager and EBook_GlobalVariable keep static
 * state, so each test sets up what it reads before it asserts.
 */
package cn.evvetia.starlib.onlinereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

/**
 * Each test builds its own temporary folder or static state, so the tests do not depend on running
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class EBookFilesTest {

    /** The local list opens without its folder and its bundled book opens; archives (zip names in GBK or UTF-8, rar) are unpacked. */
    @Test
    public void localBooksListAndArchivesUnpack() throws Exception {
        EBook_ListActivity local = Robolectric.buildActivity(EBook_ListActivity.class).setup().get();
        ListView rows = local.findViewById(R.id.listView_category_common);
        // With no local book folder present, the list holds only the one bundled book.
        assertEquals(Arrays.asList("三国演义.txt"), EBook_Utils.ebookNameList);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // The intent started by the row click is fed straight into the reader. The test then waits
        // for a page containing the first chapter heading.
        Robolectric.buildActivity(EBookReaderActivity.class, shadowOf(local).getNextStartedActivity()).setup();
        assertTrue(TestSupport.waitFor(() -> EBookOnlineTest.page() != null && EBookOnlineTest.page().contains("第一回"), 5000));

        File dir = Files.createTempDirectory("ebooks").toFile();
        File zip = new File(dir, "books.zip");
        // The zip entry name includes a subfolder, and its text is GBK bytes. Unpacking has to
        // create that subfolder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("三国/第二回.txt"));
            out.write("第二回".getBytes("GBK"));
            out.closeEntry();
        }
        EBook_DeCompressUtil.deCompress(zip.getPath(), dir.getPath());
        assertEquals("第二回", new String(Files.readAllBytes(new File(dir, "三国/第二回.txt").toPath()), "GBK"));
        File rar = new File(dir, "top.rar"); // its one file, 3.txt, sits at its top level
        Files.write(rar.toPath(), java.util.Base64.getDecoder().decode("UmFyIRoHAM+QcwAADQAAAAAAAACwD3QAgCUABgAAAAYAAAAAYk9cuSAAACEUMAUAIAAAADMudHh0tdrI/bvYxD17AEAHAA=="));
        // The archive is unpacked into the same folder, so its top-level file lands directly in
        // dir.
        EBook_DeCompressUtil.deCompress(rar.getPath(), dir.getPath());
        File three = new File(dir, "3.txt");
        assertEquals("第三回", new String(Files.readAllBytes(three.toPath()), "GBK"));
        // The file is emptied before the second unpack. If it is still empty afterwards, the
        // existing file was not overwritten.
        Files.write(three.toPath(), new byte[0]);
        EBook_DeCompressUtil.deCompress(rar.getPath(), dir.getPath()); // unpacked already: left as it is
        assertEquals(0, three.length());
        // An extension that is not supported must throw. Any Exception counts as a pass.
        try {
            EBook_DeCompressUtil.deCompress(new File(dir, "a.7z").getPath(), dir.getPath());
            fail();
        } catch (Exception expected) {
        }
    }

    /** The e-book home menu's rows from ebookDir.xml open their screens. */
    @Test
    public void homeMenuRoutesItsRows() {
        EBook_ClassifyActivity menu = Robolectric.buildActivity(EBook_ClassifyActivity.class).setup().get();
        ListView rows = menu.findViewById(R.id.listview);
        // The four rows come from ebookDir.xml and open these screens in this order.
        assertEquals(4, rows.getAdapter().getCount());
        Class<?>[] opens = { EBook_onlineDirActivity.class, EBook_ListActivity.class,
                EBook_favoriteActivity.class, EBook_SearchDirActivity.class };
        for (int i = 0; i < opens.length; i++) {
            rows.performItemClick(null, i, i);
            assertEquals(opens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The folder browser opens folders in place and books in the reader, and deletes ticked files (not those ticked before a cancelled edit). */
    @Test
    public void folderBrowserOpensAndDeletes() throws Exception {
        // One empty text file and one subfolder, so the browser lists exactly two rows.
        File dir = Files.createTempDirectory("shelf").toFile();
        File book = new File(dir, "第一章.txt");
        new FileOutputStream(book).close();
        new File(dir, "卷二").mkdir();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EBook_SearchDirActivity.class)
                .putExtra(EBook_SearchDirActivity.dir_path, dir.getPath());
        EBook_SearchDirActivity browser = Robolectric.buildActivity(EBook_SearchDirActivity.class, intent).setup().get();
        ListView rows = browser.findViewById(R.id.listview);
        // row() finds the file's row. With exactly two rows, the folder's row is 1 - file.
        int file = row(rows, "dir", "第一章.txt");
        // A folder opens another browser on that subfolder, passing its path in dir_path.
        rows.performItemClick(null, 1 - file, 0);
        Intent folder = shadowOf(browser).getNextStartedActivity();
        assertEquals(new File(dir, "卷二").getPath(), folder.getStringExtra(EBook_SearchDirActivity.dir_path));
        rows.performItemClick(null, file, 0);
        Intent reader = shadowOf(browser).getNextStartedActivity();
        // The reader intent's ebookName carries the folder path. The reader then sets sBookPath to
        // the clicked book's file.
        assertEquals(dir.getPath(), reader.getStringExtra("ebookName"));
        Robolectric.buildActivity(EBookReaderActivity.class, reader).setup();
        assertTrue(TestSupport.waitFor(() -> book.getPath().equals(EBook_ExecFileClass.sBookPath), 5000));

        // Edit mode is switched on, one box is ticked, and the mode is switched off again.
        // Switching it on once more must start with no boxes ticked.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.ebook_dir_edit));
        ((CheckBox) rows.getAdapter().getView(1 - file, null, rows).findViewById(1 - file)).setChecked(true);
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.ebook_dir_edit)); // cancelled: the folder stays
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.ebook_dir_edit));
        CheckBox tick = rows.getAdapter().getView(file, null, rows).findViewById(file); // its id is its row
        tick.setChecked(true);
        // Only the file is ticked, so deleting removes it, and that removal runs in the
        // background. The list drops to one row and the folder stays.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.ebook_dir_delete));
        assertTrue(TestSupport.waitFor(() -> !book.exists(), 5000));
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(new File(dir, "卷二").exists());
    }

    /** Favourites opened on a folder list its books and folders by name and open them. */
    @Test
    public void favouritesFolderOpensBooksAndFolders() throws Exception {
        // One empty text file and one subfolder, listed by their "name" key.
        File dir = Files.createTempDirectory("favour").toFile();
        new FileOutputStream(new File(dir, "收藏.txt")).close();
        new File(dir, "合集").mkdir();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EBook_favoriteActivity.class)
                .putExtra(EBook_favoriteActivity.dir_url, dir.getPath());
        EBook_favoriteActivity favourites = Robolectric.buildActivity(EBook_favoriteActivity.class, intent).setup().get();
        ListView rows = favourites.findViewById(R.id.listview);
        int file = row(rows, "name", "收藏.txt");
        rows.performItemClick(null, file, 0);
        assertEquals(new File(dir, "收藏.txt").getPath(), shadowOf(favourites).getNextStartedActivity().getStringExtra("ebookName"));
        // A folder opens another favourites screen on it, passing its path in dir_url.
        rows.performItemClick(null, 1 - file, 0);
        Intent folder = shadowOf(favourites).getNextStartedActivity();
        assertEquals(EBook_favoriteActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(dir, "合集").getPath(), folder.getStringExtra(EBook_favoriteActivity.dir_url));
    }

    @SuppressWarnings("unchecked")
    private static int row(ListView rows, String key, String value) {
        assertEquals(2, rows.getAdapter().getCount());
        return value.equals(((java.util.Map<String, Object>) rows.getAdapter().getItem(0)).get(key)) ? 0 : 1;
    }

    /** EBook_CryptoTools: Chinese text comes back whole, and its stored form is plain ASCII. */
    @Test
    public void cryptoRoundTripOnChineseText() throws Exception {
        EBook_CryptoTools tools = new EBook_CryptoTools();
        String text = "晋太元中，武陵人捕鱼为业。\n缘溪行，忘路之远近。";
        // The encoded form must contain only ASCII characters.
        String stored = tools.encode(text);
        assertTrue(stored.matches("\\p{ASCII}+"));
        // Decoding has to ignore a trailing CRLF line ending and return the original text exactly.
        assertEquals(text, tools.decode(stored + "\r\n"));
    }

    /** EBook_Utils: chapter numbers in Chinese numerals, folders first, books in chapter order. */
    @Test
    public void chapterNumberOrdering() {
        // Chinese numerals are read with their place values: 十二 gives 12, and 一百零五 gives 105, with
        // 零 filling the empty tens place. A name without a .txt ending works too.
        assertEquals(12, EBook_Utils.getChapterNumber("第十二章.txt"));
        assertEquals(105, EBook_Utils.getChapterNumber("第一百零五回.txt"));
        assertEquals(3, EBook_Utils.getChapterNumber("第三回"));
        // ebooksList is static, so it is cleared first to avoid entries left over from earlier
        // calls.
        EBook_Utils.ebooksList.clear();
        for (String name : new String[] { "第十二章.txt", "第二章.txt", "序.txt", "第一百零五回.txt" })
            EBook_Utils.ebooksList.add(new Pair<String, Integer>(name, EBook_Utils.getChapterNumber(name)));
        // An entry numbered Integer.MIN_VALUE sorts ahead of everything else.
        EBook_Utils.ebooksList.add(new Pair<String, Integer>("附录", Integer.MIN_VALUE));
        EBook_Utils.sortChapter();
        List<String> order = new ArrayList<String>();
        for (Pair<String, Integer> p : EBook_Utils.ebooksList)
            order.add(p.first);
        // Sorting is by chapter number ascending. The entry with no numeral sorts after the
        // MIN_VALUE entry but before chapter 2.
        assertEquals(Arrays.asList("附录", "序.txt", "第二章.txt", "第十二章.txt", "第一百零五回.txt"), order);
    }

    /** BookMarkManager: a mark is saved to bookmark.xml, loads back, and its book's marks delete. */
    @Test
    public void bookmarksSaveLoadDelete() {
        Context context = RuntimeEnvironment.getApplication();
        // initBookMarks loads bookmark.xml into static state. Reloading after each save proves
        // that what was written to the file is read back.
        BookMarkManager.initBookMarks(context);
        BookMark book = new BookMark("/书/一.txt", "", "", "");
        book.addChapterMark(new ChapterMark("开头", "", "0", "2024-01-01 00:00:00", "12,1", "0.5"));
        BookMarkManager.addBookMark(book);
        BookMarkManager.saveBookMarks(context);
        BookMarkManager.initBookMarks(context);
        assertEquals("开头", BookMarkManager.getBookMarks("/书/一.txt").get(0).getMarkName());
        assertEquals("12,1", BookMarkManager.getBookMarks("/书/一.txt").get(0).getBegin());
        // Removes every mark for the book path, and the save then persists the removal.
        BookMarkManager.removeBookMarks("/书/一.txt");
        BookMarkManager.saveBookMarks(context);
        BookMarkManager.initBookMarks(context);
        assertFalse(BookMarkManager.isBookMarkExist("/书/一.txt"));
    }

    /** BookPageFactory: pages follow one another and back; a sentence step moves past the next mark. */
    @Test
    public void pagingAndSentenceSteps() throws Exception {
        // The page factory is a singleton, so its size, chapter and charset are all set before any
        // data is loaded. screenWidth is also static.
        EBookReaderActivity.screenWidth = 480;
        BookPageFactory pages = BookPageFactory.getInstance();
        pages.setPageWidgetSize(480, 300);
        pages.setNowChapterIndex(0);
        pages.setChapterSize(1);
        pages.setM_strCharsetName("gbk");
        StringBuilder text = new StringBuilder();
        // 30 lines, each containing a comma and a period, give more text than one page holds.
        for (int i = 0; i < 30; i++)
            text.append("甲乙丙,丁戊己.庚辛壬癸\n");
        pages.setChapterData(text.toString().getBytes("gbk"));
        // The first page's end is a byte offset inside the data, so the chapter spans several
        // pages.
        int firstEnd = pages.getM_mbBufEnd();
        assertTrue(firstEnd > 0 && firstEnd < pages.getDataLength());
        // The next page starts where the first one ended, and going back a page returns to offset
        // 0.
        pages.nextPage();
        assertEquals(firstEnd, pages.getM_mbBufBegin());
        pages.prePage();
        assertEquals(0, pages.getM_mbBufBegin());
        // The last page always ends at the end of the data.
        while (!pages.islastPage())
            pages.nextPage();
        assertEquals(pages.getDataLength(), pages.getM_mbBufEnd());

        pages.setChapterData(text.toString().getBytes("gbk"));
        // Loading the chapter again and resetting the global read position starts the sentence
        // steps at the beginning of the text.
        EBook_GlobalVariable.reset();
        // Each step must be followed by set_load_pos_by_read to move the read position. After the
        // first step the text starts just past the comma, and after the second just past the
        // period.
        pages.getNextSentence();
        EBook_GlobalVariable.set_load_pos_by_read();
        assertTrue(pages.getContent(0).startsWith("丁戊己."));
        pages.getNextSentence();
        EBook_GlobalVariable.set_load_pos_by_read();
        assertTrue(pages.getContent(0).startsWith("庚辛壬癸"));
        pages.setChapterData("甲乙。丙丁。\n".getBytes("gbk")); // Chinese marks end sentences too
        // Once the text is loaded again, its first sentence ends at 。 and includes that mark.
        assertEquals("甲乙。", pages.getContent(2));
    }
}
