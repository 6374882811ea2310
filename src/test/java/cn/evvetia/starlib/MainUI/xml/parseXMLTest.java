/*
 * Reads the home tab's XML assets through parseXML, with an Activity giving access to the assets.
 * The catalogue gives six tabs, each with a name and the asset of its book list. Every book list
 * except the 三个一百 one must give at least two books, each with all six fields. The test also checks
 * that a book's style matches the kind of detail request in its URL.
 */
package cn.evvetia.starlib.MainUI.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's shipped assets, read as FirstPage reads them. */
@RunWith(RobolectricTestRunner.class)
public class parseXMLTest {
    @Test
    public void catalogueAndBookListsParse() throws Exception {
        parseXML parser = new parseXML();
        // The parser needs an Activity to open its assets, so one is set before any parse call.
        parser.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        List<Map<String, Object>> tabs = parser.parseTitle("catelog.xml");
        assertEquals(6, tabs.size());
        assertEquals("推荐", tabs.get(0).get("name"));
        // Tab 0 is the recommend list, and tab 1 points at the 3in100 list that this loop skips.
        assertEquals("recommend.xml", tabs.get(0).get("url"));
        assertEquals("3in100.xml", tabs.get(1).get("url"));

        for (int tab = 0; tab < tabs.size(); tab++) {
            if (tab == 1)
                continue;   // the 三个一百 list, read by parse3In100BookInfo
            List<Map<String, Object>> books = parser.parseBookInfo(tabs.get(tab).get("url").toString());
            assertTrue(books.size() >= 2);
            for (Map<String, Object> book : books) {
                for (String key : new String[] {"BookName", "BookUrl", "Bookstyle", "BookAuthor", "BookIntroduce", "BookIconUrl"})
                    assertNotNull(key, book.get(key));
                String url = book.get("BookUrl").toString();
                if (book.get("Bookstyle").equals("book")) {
                    // The regex expects a plain "&" before Identifier, so entities written in the
                    // XML come out decoded in the parsed URL, and the Identifier must be EB
                    // followed by digits at the very end.
                    assertTrue(url, url.contains("requestType=GetEbookDetail") && url.matches(".*&Identifier=EB\\d+"));
                } else {
                    // Any style other than "book" must be "sound", with an audio detail request in
                    // its URL.
                    assertEquals("sound", book.get("Bookstyle"));
                    assertTrue(url, url.contains("requestType=GetAudioDetail"));
                }
            }
        }
        List<Map<String, Object>> recommend = parser.parseBookInfo("recommend.xml");
        // The first book of the recommend list is the same sound book the download test fetches.
        assertEquals("故乡", recommend.get(0).get("BookName"));
        assertEquals("鲁迅", recommend.get(0).get("BookAuthor"));
        assertEquals("http://audio-library.example/Upload/Cover/A1001.png", recommend.get(0).get("BookIconUrl"));
    }
}
