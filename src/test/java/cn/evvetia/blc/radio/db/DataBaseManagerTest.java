/*
 * Checks, under Robolectric with the application context, how the radio database stores stations.
 * Saved stations are kept per table and listed newest first. Saving one again moves it to the top
 * instead of adding a row, and a delete touches only its own table. The save helper waits for the
 * clock to tick before each insert, and ids reads a table back as station ids in query order.
 */
package cn.evvetia.blc.radio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites (Collection) and recently played (RectPlayed) in the radio database. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    private final DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());

    private List<String> ids(String table) {
        List<String> ids = new ArrayList<>();
        for (RadioSource source : db.queryTable(table)) {
            ids.add(source.getRadio_id());
        }
        return ids;
    }

    /** Each save gets its own time: the database stamps rows with the real clock, as a user's taps are apart. */
    private boolean save(String table, String id) {
        long now = System.currentTimeMillis();
        // Spin until the millisecond changes, so no two inserts share a time and the newest-first
        // order asserted below has one answer.
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
        return db.insertRecord(table, new RadioSource(id));
    }

    @Test
    public void savesListsNewestFirstAndDeletes() {
        assertTrue(ids("Collection").isEmpty());
        // insertRecord is expected to return false for a station not yet in the table and true for
        // one already there, as the repeat save shows.
        assertFalse(save("Collection", "1001"));
        assertFalse(save("Collection", "2003"));
        assertFalse(save("RectPlayed", "3001"));
        assertEquals(List.of("2003", "1001"), ids("Collection"));
        assertEquals(List.of("3001"), ids("RectPlayed"));

        // Saving a station again keeps one row and makes it the newest.
        assertTrue(save("Collection", "1001"));
        assertEquals(List.of("1001", "2003"), ids("Collection"));

        // The delete is given a fresh RadioSource carrying only the id, so the row is matched by
        // id; the RectPlayed row must stay.
        db.deleteFromTable("Collection", new RadioSource("1001"));
        assertFalse(db.hasRecord("Collection", new RadioSource("1001")));
        assertEquals(List.of("2003"), ids("Collection"));
        assertEquals(List.of("3001"), ids("RectPlayed"));
    }
}
