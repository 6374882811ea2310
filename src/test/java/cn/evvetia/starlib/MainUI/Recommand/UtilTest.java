/*
 * Tests the Util helpers that keep book records as "Key:value|" strings, each field running from
 * its key to the next bar. One test reads single fields out of a record. The others fill the
 * download and downloaded lists through an Activity and check that duplicates are refused, rows
 * keep their fields, and deleting a row shifts the stored records down. Util keeps these lists in
 * static fields, so each test clears them first and builds a fresh Robolectric Activity as the
 * Context.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "Key:value|" records of the download and downloaded lists. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Activity activity;

    /**
     * Builds a full record whose fields all end in a bar, so getValidData can cut each one; the
     * name is repeated in the URL's Identifier and in the icon URL so those fields differ from
     * book to book.
     */
    private static String record(String name) {
        return "BookName:" + name + "|BookUrl:http://www.library.example/x?a=1&amp;Identifier=" + name
                + "|Bookstyle:sound|BookAuthor:作者|BookIntroduce:简介|BookIconUrl:http://c/" + name + ".png|";
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Util caches the lists in static fields that outlive a single test, so they are cleared
        // to make the next load read the stored records again.
        Util.downloadList = null;
        Util.finishDownloadList = null;
    }

    @Test
    public void recordFieldsAreCutAtTheirBar() {
        String value = record("故乡");
        assertEquals("故乡", Util.getValidData("BookName:", value));
        assertEquals("http://c/故乡.png", Util.getValidData("BookIconUrl:", value));
        // The cut BookUrl value has no bar of its own, so one is appended before cutting again;
        // with record("故乡") the Identifier value is "故乡".
        assertEquals("故乡", Util.getValidData("Identifier=", Util.getValidData("BookUrl:", value) + "|"));
        // A key that does not occur gives null.
        assertNull(Util.getValidData("Missing:", value));
        // A key with no bar after its value also gives null, so only bar-terminated fields count.
        assertNull(Util.getValidData("BookName:", "BookName:故乡"));
    }

    @Test
    public void downloadRecordsAddOnceListAndDeleteTheRightRow() {
        for (String name : new String[] {"甲", "乙", "丙"}) {
            assertTrue(Util.InsertDownloadValueToXML(activity, record(name)));
        }
        // Inserting a record that is already stored returns false, so the list keeps three rows.
        assertFalse(Util.InsertDownloadValueToXML(activity, record("乙")));
        List<Map<String, Object>> rows = Util.LoadDownloadList(activity);
        assertEquals(3, rows.size());
        // Rows keep their insertion order, and each map is keyed by the field name without its
        // colon.
        assertEquals("乙", rows.get(1).get("BookName"));
        assertEquals("sound", rows.get(1).get("Bookstyle"));

        // doDelDownload takes a 0-based row while getDownloadString takes a 1-based slot: deleting
        // row 1 removes 乙, and 丙 moves down from slot 3 to slot 2.
        Util.doDelDownload(activity, 1);
        assertEquals(2, Util.getDownloadCount(activity));
        assertEquals(record("甲"), Util.getDownloadString(activity, 1));
        assertEquals(record("丙"), Util.getDownloadString(activity, 2));
        // Row 1 is now 丙; once it is gone, row 0 (甲) is the only one left, and after that the
        // count is zero.
        Util.doDelDownload(activity, 1);
        Util.doDelDownload(activity, 0);
        assertEquals(0, Util.getDownloadCount(activity));
    }

    @Test
    public void downloadedRecordsDeleteTheRightRowFromFileAndList() {
        // The insert's result is not checked here; only the stored list and the slots are.
        for (String name : new String[] {"甲", "乙", "丙"}) {
            Util.InsertFinishDownloadValueToXML(activity, record(name));
        }
        List<Map<String, Object>> rows = Util.LoadFinishDownloadList(activity);
        assertEquals(3, rows.size());
        // Row 0 is 甲, so after this 乙 and 丙 sit in slots 1 and 2.
        Util.doDelFinishDownload(activity, 0);
        assertEquals(2, Util.getFinishDownloadCount(activity));
        assertEquals(record("乙"), Util.getFinishDownloadString(activity, 1));
        assertEquals(record("丙"), Util.getFinishDownloadString(activity, 2));
        // The list returned by LoadFinishDownloadList is the one the delete changes, so the rows
        // map seen earlier shifts too.
        assertEquals("乙", rows.get(0).get("BookName"));
        // Row 1 is now 丙; after it goes, 乙 is the one record left, in slot 1, and rows has one
        // entry.
        Util.doDelFinishDownload(activity, 1);
        assertEquals(1, Util.getFinishDownloadCount(activity));
        assertEquals(record("乙"), Util.getFinishDownloadString(activity, 1));
        assertEquals(1, rows.size());
        // The existence check compares whole record strings against what is stored.
        assertTrue(Util.IsExistFinishDownloadValue(activity, record("乙")));
        assertFalse(Util.IsExistFinishDownloadValue(activity, record("丙")));
    }
}
