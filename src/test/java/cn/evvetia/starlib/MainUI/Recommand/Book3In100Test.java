/*
 * Follows the 三个一百 screens: Book3In100Activity lists themes from the ROOT asset,
 * Book3In100BookChapterActivity lists books with covers, and Book3In100TypeListActivity shows one
 * book with favorite, comment, download and share buttons. Downloading a .rar unpacks it and opens
 * Book3In100BookListActivity; a .docx opens BrailleTouchActivity; a missing file shows a toast.
 * The last test calls parseXML.parse3In100BookInfo directly and checks that every file and cover
 * it names exists. openBook and click hold the shared steps of opening a screen and tapping a row.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.MainUI.xml.parseXML;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

/** 三个一百: the asset's themes, books and detail, and downloading a book. */
@RunWith(RobolectricTestRunner.class)
public class Book3In100Test {
    /**
     * Asset file name passed both as the "xmlRoot" extra and straight to the parser.
     */
    private static final String ROOT = "3in100.xml";

    @Before
    public void setUp() {
        TestSupport.startLibrary();
        // Only the home tab used to set the parser's activity; these screens must not need it.
        parseXML.activity = null;
    }

    @Test
    public void themeListsBooksAndOpensTheDetail() {
        // FirstPage's 三个一百 row 1 opens the theme with these extras.
        Intent theme = new Intent().putExtra("name", "百部盲文主题图书推荐").putExtra("type", "menu1")
                .putExtra("xmlRoot", ROOT);
        Book3In100Activity themes = Robolectric.buildActivity(Book3In100Activity.class, theme).setup().get();
        ListView list = themes.findViewById(R.id.book_list);
        // Theme "百部盲文主题图书推荐" of type menu1 holds two sub-themes.
        assertEquals(2, list.getAdapter().getCount());
        Intent books = click(themes, list, 0, Book3In100BookChapterActivity.class);
        // A theme whose file cannot be read shows an empty list.
        theme.putExtra("xmlRoot", "无此文件.xml");
        // The same Intent is reused with only "xmlRoot" changed, so the empty list can come only
        // from the unreadable file.
        assertEquals(0, ((ListView) Robolectric.buildActivity(Book3In100Activity.class, theme).setup().get()
                .findViewById(R.id.book_list)).getAdapter().getCount());
        // Row 0's sub-theme title "党史故事" is passed on as "name".
        assertEquals("党史故事", books.getStringExtra("name"));

        // Cleared again because the theme screen may have set it; the chapter screen must load
        // without it.
        parseXML.activity = null;
        Book3In100BookChapterActivity chapter =
                Robolectric.buildActivity(Book3In100BookChapterActivity.class, books).setup().get();
        ListView bookList = chapter.findViewById(R.id.book_list);
        // The covers come from the stand-in's files; the rows are bound again once they are there.
        assertTrue(TestSupport.waitFor(() -> bookList.getAdapter() != null
                && ((Map<?, ?>) bookList.getAdapter().getItem(0)).get("icon") instanceof Bitmap, 15000));
        assertEquals(2, bookList.getAdapter().getCount());
        // Row 0 sends the book's title as "BookName" and its file address as "BookUrl".
        Intent detail = click(chapter, bookList, 0, Book3In100TypeListActivity.class);
        assertEquals("红船精神", detail.getStringExtra("BookName"));
        assertEquals("http://www.library.example/Upload/Braille/3in100_01.docx", detail.getStringExtra("BookUrl"));
        // A name longer than ten characters goes on over a second line, whole.
        chapter.BookList.get(1).put("name", "中国工农红军长征路上的故事");
        // The row in BookList is changed in place and a fresh view is requested, so the adapter
        // must read the shared list on each getView; the 13-character name is cut after its tenth
        // character into "中国工农红军长征路上" and "的故事".
        TextView longName = bookList.getAdapter().getView(1, null, bookList).findViewById(R.id.tv_book_name);
        assertEquals("中国工农红军长征路上\n的故事", longName.getText().toString());

        Book3In100TypeListActivity book = Robolectric.buildActivity(Book3In100TypeListActivity.class, detail).setup().get();
        ListView rows = book.findViewById(R.id.main_layout_id);
        ImageView cover = book.findViewById(R.id.title_bookicon);
        // Both the rows and the cover image load later, so the wait covers both.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && cover.getDrawable() != null, 10000));
        book.findViewById(R.id.share_favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.share_comment).performClick();
        assertEquals(commentActivity.class.getName(),
                shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        book.findViewById(R.id.share_download).performClick();
        Intent download = shadowOf(book).getNextStartedActivity();
        assertEquals(BookDownloadActivity.class.getName(), download.getComponent().getClassName());
        // The download screen gets the same "BookUrl" that the detail screen received.
        assertEquals(detail.getStringExtra("BookUrl"), download.getStringExtra("BookUrl"));
        book.findViewById(R.id.share_share).performClick();
        // Share starts a chooser, so the text is read from the Intent wrapped in its EXTRA_INTENT;
        // it starts with the title in 《》 and then the author.
        Intent share = shadowOf(book).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("《红船精神》 作者：编写组"));
    }

    @Test
    public void downloadsARarAndAWordBook() throws Exception {
        // openBook taps row 0, which starts the download of the .rar.
        Book3In100TypeListActivity rar = openBook("长征路上", "http://www.library.example/Upload/Braille/3in100_02.rar");
        // The .rar is unpacked into the download folder and its Word files are listed.
        Intent[] next = new Intent[1];
        // The download and unpacking can take up to 15000 ms before the list screen is started.
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(rar).getNextStartedActivity()) != null, 15000));
        assertEquals(Book3In100BookListActivity.class.getName(), next[0].getComponent().getClassName());
        // The archive itself is kept in sdPath under the book's name plus ".rar".
        assertTrue(new File(rar.sdPath, "长征路上.rar").isFile());
        // A folder inside the archive adds its Word files to the list.
        File folder = new File(next[0].getStringExtra("outRarPath"), "附录");
        folder.mkdir();
        Files.copy(new File(next[0].getStringExtra("outRarPath"), "第一章.docx").toPath(),
                new File(folder, "大事记.docx").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Book3In100BookListActivity chapters =
                Robolectric.buildActivity(Book3In100BookListActivity.class, next[0]).setup().get();
        ListView list = chapters.findViewById(R.id.book_list);
        TestSupport.waitFor(() -> list.getAdapter() != null, 2000);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("Title").toString());
        }
        // Compared as a set because the list order is not fixed: two files from the archive's top
        // level and one from its subfolder.
        assertEquals(Set.of("第一章.docx", "第二章.docx", "大事记.docx"), titles);
        Intent reader = click(chapters, list, 0, BrailleTouchActivity.class);
        // Both paths open the reader with "style" "docx|" and a "url" that is an existing file.
        assertEquals("docx|", reader.getStringExtra("style"));
        assertTrue(new File(reader.getStringExtra("url")).isFile());

        // A Word book opens the Braille reader on the downloaded file, whatever letters its title holds.
        Book3In100TypeListActivity word = openBook("红船精神 Library", "http://www.library.example/Upload/Braille/3in100_01.docx");
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(word).getNextStartedActivity()) != null, 15000));
        assertEquals(BrailleTouchActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("docx|", next[0].getStringExtra("style"));
        // The "url" is sdPath joined directly to the title and ".docx", with the space and Latin
        // letters kept as they are.
        assertEquals(word.sdPath + "红船精神 Library.docx", next[0].getStringExtra("url"));
        assertTrue(new File(next[0].getStringExtra("url")).length() > 0);

        // A book the library lacks says so and opens nothing.
        Book3In100TypeListActivity missing = openBook("缺失", "http://www.library.example/Upload/Braille/3in100_99.docx");
        // A file the library does not hold ends with the "下载失败" toast instead of a started screen.
        assertTrue(TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void assetParsesThemesSubThemesAndBooks() throws Exception {
        parseXML parse = new parseXML();
        // The parser is given a plain Activity, whose assets it reads.
        parse.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // The home tab's rows: the first theme is the intro row.
        List<Map<String, Object>> themes = parse.parse3In100BookInfo(ROOT, "mainTheme", "menu1");
        // The mainTheme level gives 4 rows; row 0 is the intro row with an empty name and the
        // img_3in100theme drawable.
        assertEquals(4, themes.size());
        assertEquals("", themes.get(0).get("name"));
        assertEquals(R.drawable.img_3in100theme, themes.get(0).get("image"));
        assertEquals("百部盲文主题图书推荐", themes.get(1).get("name"));
        assertEquals("menu1", themes.get(1).get("type"));
        assertNotNull(themes.get(1).get("brief"));

        // The second argument picks the level and the third the parent's name; a theme with no
        // sub-themes gives an empty list.
        List<Map<String, Object>> subThemes = parse.parse3In100BookInfo(ROOT, "menu1", "百部盲文主题图书推荐");
        assertEquals("党史故事", subThemes.get(0).get("Title"));
        assertEquals("时代楷模", subThemes.get(1).get("Title"));
        assertEquals(2, subThemes.size());
        assertEquals(0, parse.parse3In100BookInfo(ROOT, "menu1", "百部无障碍主题影片").size());

        List<Map<String, Object>> books = parse.parse3In100BookInfo(ROOT, "menu2", "党史故事");
        assertEquals(2, books.size());
        // Row 1 of "党史故事" is the .rar book, and every detail key must be present on it.
        Map<String, Object> rar = books.get(1);
        assertEquals("长征路上", rar.get("name"));
        assertEquals("rar", rar.get("type"));
        for (String key : new String[] {"author", "publish", "keywords", "introduce", "url", "picUrl"}) {
            assertNotNull(key, rar.get(key));
        }
        // Every book file and cover the asset names is served by the stand-in.
        for (Map<String, Object> book : parse.parse3In100BookInfo(ROOT, "menu2", "时代楷模")) {
            // The second sub-theme's books are appended to the same list, so one loop checks the
            // files of both.
            books.add(book);
        }
        for (Map<String, Object> book : books) {
            for (String key : new String[] {"url", "picUrl"}) {
                // The address prefix is stripped and the rest is looked up under "files/" in the
                // folder named by the "stubs.library.dir" system property.
                String path = book.get(key).toString().replace("http://www.library.example/", "");
                assertTrue(path, new File(System.getProperty("stubs.library.dir"), "files/" + path).isFile());
            }
        }
    }

    private static Book3In100TypeListActivity openBook(String name, String url) {
        // Builds the detail Intent with the extras the book screen reads, waits for its rows, then
        // taps row 0, which starts the download; the screen is returned so the caller can poll
        // what it starts.
        Intent intent = new Intent().putExtra("BookName", name).putExtra("BookUrl", url)
                .putExtra("Bookstyle", "docx").putExtra("BookAuthor", "编写组").putExtra("BookIntroduce", "简介")
                .putExtra("BookIconUrl", "http://www.library.example/Upload/Cover/EB0101.png");
        Book3In100TypeListActivity book = Robolectric.buildActivity(Book3In100TypeListActivity.class, intent).setup().get();
        ListView rows = book.findViewById(R.id.main_layout_id);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null, 10000));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return book;
    }

    private static Intent click(Activity activity, ListView list, int row, Class<?> expected) {
        // Waits up to 5000 ms for the adapter, taps the row with id 0, then pops the next started
        // Intent and checks its target class before returning it.
        TestSupport.waitFor(() -> list.getAdapter() != null, 5000);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
