/*
 * Robolectric tests of braille touch reading. Helpers build .docx and Word 97 .doc files from
 * braille-font text in a temporary folder and open BrailleTouchActivity on them. What the reader
 * shows and speaks is compared with cells derived from the same dot patterns. The font characters
 * are mapped through wordCodeToBraille's parallel tables, shown seven cells at a time, paged into
 * the braille view and spoken through HomeActivity's shared speech engine, which setUp creates if
 * it does not exist yet. A line breaker shadow makes paging predictable, and the last tests check
 * the conversions and the Word readers on their own.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.text.LineBreaker;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.onlinereader.ttsSynthesizer;
import cn.evvetia.starlib.radiowork.R;

/** Braille touch reading of a Word file, and the conversions it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrailleTouchTest {
    /**
     * Each test's Word files go into a fresh folder that is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The engine is static and shared by all activities, so it is created only when missing;
        // initTTS is given a live activity as its context.
        if (HomeActivity.tts == null) {
            HomeActivity.tts = new ttsSynthesizer();
            HomeActivity.tts.initTTS(Robolectric.buildActivity(Activity.class).setup().get(), null);
        }
    }

    /** The braille font's character for a dot pattern, as the Word books hold it. */
    private static String font(String... dots) {
        StringBuilder out = new StringBuilder();
        for (String d : dots) {
            // arrPoint and arrBraille are parallel, so a dot pattern's index in one gives its font
            // character in the other. A pattern that is absent gives index -1, and the array
            // access then throws.
            int i = Arrays.asList(wordCodeToBraille.arrPoint).indexOf(d);
            out.append(wordCodeToBraille.arrBraille[i]);
        }
        return out.toString();
    }

    /** The Unicode braille cell the reader shows for a dot pattern. */
    private static char cell(String dots) {
        // Dot n sets bit n-1 above U+2800: "125" gives 1+2+16 = 19, so U+2813, and "3456" gives
        // 60, so U+283C.
        return (char) (0x2800 + dots.chars().map(c -> 1 << (c - '1')).sum());
    }

    private File docx(String name, String... paragraphs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String p : paragraphs) {
            // Each paragraph becomes a single run; the strings go in unescaped, so they must not
            // contain XML markup characters.
            body.append("<w:p><w:r><w:t>").append(p).append("</w:t></w:r></w:p>");
        }
        File file = tmp.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The archive holds only the main document part.
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w="
                    + "\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + body
                    + "</w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * A Word 97 .doc holding text in one Unicode piece with one plain character run: the FIB, the
     * run's page (FKP) and the text in WordDocument, the run table and the piece table in 1Table.
     */
    private File doc(String name, String text) throws Exception {
        // The text is stored as UTF-16LE, two bytes per char, from offset 1024. Three cells and a
        // \r give 8 bytes, so fcMac is 1032.
        byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
        int fcMin = 1024;
        int fcMac = fcMin + chars.length;
        // WordDocument is exactly fcMac bytes long: the header and the run's page lie below fcMin,
        // and the text follows it.
        ByteBuffer word = ByteBuffer.allocate(fcMac).order(ByteOrder.LITTLE_ENDIAN);
        word.putShort(0, (short) 0xA5EC).putShort(2, (short) 193).putShort(0xA, (short) 0x200)
                .putInt(0x18, fcMin).putInt(0x1C, fcMac).putInt(0xFA, 0).putInt(0xFE, 12)
                .putInt(0x1A2, 12).putInt(0x1A6, 21);
        // The bytes from 512 to 1023 hold the run's page: the run's start and end offsets at its
        // beginning and a count byte at its last position.
        word.putInt(512, fcMin).putInt(516, fcMac).put(1023, (byte) 1);
        word.position(fcMin);
        word.put(chars);
        // 1Table is 33 bytes: three ints of the run table (12), then a byte and the four-byte
        // length 16, then one 16-byte piece made of an int, an int, a short, an int and a short;
        // 12+1+4+16 = 33.
        ByteBuffer table = ByteBuffer.allocate(33).order(ByteOrder.LITTLE_ENDIAN);
        table.putInt(fcMin).putInt(fcMac).putInt(1);
        table.put((byte) 2).putInt(16);
        // The piece covers characters 0 to text.length() and points at fcMin; text.length() counts
        // chars, each of which takes two of the stored bytes.
        table.putInt(0).putInt(text.length()).putShort((short) 0).putInt(fcMin).putShort((short) 0);
        // Both streams are packed into an OLE2 container, the format a .doc file is stored in.
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(word.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(table.array()), "1Table");
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            fs.writeFilesystem(out);
        }
        return file;
    }

    private static ActivityController<BrailleTouchActivity> open(File file) {
        Intent intent = new Intent().putExtra("name", file.getName()).putExtra("url", file.getPath())
                .putExtra("style", file.getName().endsWith(".doc") ? "doc|" : "docx|");
        return Robolectric.buildActivity(BrailleTouchActivity.class, intent).setup();
    }

    /**
     * Stand-in for the native line breaker: legacy graphics lays a paragraph out as one line (and the
     * reader drops line breaks), so this wraps as a device does, after the cells that fit, 20 px each.
     */
    @Implements(LineBreaker.class)
    public static class WrappingLineBreaker {
        /**
         * These fields are shared by the three calls: one layout writes them and the count and
         * offset calls read them back, while the returned handle is ignored.
         */
        private static int length, perLine;

        @Implementation
        protected static long nComputeLineBreaks(long breaker, char[] text, long measured, int length,
                float firstWidth, int firstLines, float width, float[] tabStops, float tabStop, int indents) {
            WrappingLineBreaker.length = length;
            // Width in pixels divided by 20 gives cells per line, at least 1; a 300 px width holds
            // 15 cells.
            perLine = Math.max(1, (int) width / 20);
            return 1;
        }

        @Implementation
        protected static int nGetLineCount(long result) {
            // Lines are length/perLine rounded up: 401 chars at 15 per line give 27 lines.
            return Math.max(1, (length + perLine - 1) / perLine);
        }

        @Implementation
        protected static int nGetLineBreakOffset(long result, int line) {
            return Math.min(length, (line + 1) * perLine);
        }
    }

    @Test
    @Config(shadows = WrappingLineBreaker.class) // pages are cut from the text's lines
    public void readsAWordBookWindowByWindowAndPageByPage() throws Exception {
        StringBuilder text = new StringBuilder();
        StringBuilder cells = new StringBuilder();
        String[] dots = {"1", "12", "14", "145", "15", "124", "1245", "125", "24", "245"};
        // Cell k gets dots[k % 10]. text holds the font form the file stores, and cells holds the
        // Unicode form the page should show.
        for (int i = 0; i < 400; i++) {
            text.append(font(dots[i % 10]));
            cells.append(cell(dots[i % 10]));
        }
        // The second paragraph is a single 3456 cell, which marks the end of the text when paging.
        ActivityController<BrailleTouchActivity> controller = open(docx("红船.docx", text.toString(), font("3456")));
        BrailleTouchActivity reader = controller.get();
        TextView braille = reader.findViewById(R.id.tv_braille);
        TextView page = reader.findViewById(R.id.tv_bword);
        assertTrue(TestSupport.waitFor(() -> braille.getText().length() > 0, 10000));
        // The first window of 7 cells is shown as dot numbers and spoken.
        assertEquals("1 12 14 145 15 124 1245", braille.getText().toString());
        assertEquals("一 一二 一四 一四五 一五 一二四 一二四五", HomeActivity.tts.mPlayVoice);
        String first = page.getText().toString();
        // 400 cells plus the end cell make 401, so a shorter first page means the text spans
        // several pages.
        assertTrue(first.length() < 401);

        // Next moves the window seven cells on: cells 7 to 13 are dots[7..9] followed by
        // dots[0..3].
        reader.findViewById(R.id.NextBraille).performClick();
        assertEquals("125 24 245 1 12 14 145", braille.getText().toString());
        // The engine's end of speech moves the window on.
        Message.obtain(ttsSynthesizer.mHandler, ttsSynthesizer.VOICE_COMPLETE, ttsSynthesizer.REDRAW_AND_SPEAK, 0)
                .sendToTarget();
        // The message is handled off the test's flow, so the test just sleeps 100 ms; the window
        // then holds cells 14 to 20.
        TestSupport.waitFor(() -> false, 100);
        assertEquals("15 124 1245 125 24 245 1", braille.getText().toString());
        reader.findViewById(R.id.preBraille).performClick();
        assertEquals("125 24 245 1 12 14 145", braille.getText().toString());

        // "play" shows the first cell of the window as six dots (no USB display is attached).
        reader.findViewById(R.id.playOrPause).performClick();
        // The first cell of window 7..13 is 125, so dot one is raised (black) and dot three is
        // flat (white).
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(reader.getString(R.string.braille_one) + reader.getString(R.string.braille_black),
                dialog.findViewById(R.id.braille_one).getContentDescription().toString());
        assertEquals(reader.getString(R.string.braille_three) + reader.getString(R.string.braille_white),
                dialog.findViewById(R.id.braille_three).getContentDescription().toString());
        assertEquals("下一方", ((Button) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        // A raised dot buzzes long, a flat one short.
        ShadowVibrator vibrator = shadowOf((Vibrator) reader.getSystemService(Context.VIBRATOR_SERVICE));
        dialog.findViewById(R.id.braille_one).performClick();
        assertEquals(300, vibrator.getMilliseconds());
        dialog.findViewById(R.id.braille_three).performClick();
        assertEquals(100, vibrator.getMilliseconds());
        // The cell's whole pattern buzzes while the screen keeps answering.
        long tapped = System.currentTimeMillis();
        dialog.findViewById(R.id.btn_vibrate).performClick();
        // The pattern buzzes on another thread, so the click returns within a second, and
        // mbIsVrbrate goes back to false once it ends.
        assertTrue(System.currentTimeMillis() - tapped < 1000);
        assertTrue(TestSupport.waitFor(() -> !BrailleTouchActivity.mbIsVrbrate, 10000));
        // "下一方" shows the window's next cell (24), and after the window moves on, that window's.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(reader.getString(R.string.braille_one) + reader.getString(R.string.braille_white),
                ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.braille_one).getContentDescription().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        reader.findViewById(R.id.NextBraille).performClick();
        assertEquals("15 124 1245 125 24 245 1", braille.getText().toString());
        reader.findViewById(R.id.playOrPause).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_cancel).performClick();
        // With the window at cells 14..20, the next cell is 124, whose dot one is raised again.
        assertEquals(reader.getString(R.string.braille_one) + reader.getString(R.string.braille_black),
                ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.braille_one).getContentDescription().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Pages turn forward up to the last one, which ends with the text, and back again.
        cells.append(cell("3456"));
        // The first page is a prefix of the whole cell sequence, end cell included.
        assertTrue(cells.toString().startsWith(first));
        int pages = 1;
        // Pages are turned until one ends with the end cell, capped at 400 turns so the loop
        // always stops.
        while (!page.getText().toString().endsWith(String.valueOf(cell("3456"))) && pages < 400) {
            reader.findViewById(R.id.NextPage).performClick();
            pages++;
        }
        String last = page.getText().toString();
        // The last page may be short but is never longer than the first.
        assertTrue(pages > 1 && last.length() <= first.length());
        reader.findViewById(R.id.LastPage).performClick();
        String back = page.getText().toString();
        // The page before the last ends where the last one begins.
        assertTrue(back.length() > 7 && cells.toString().endsWith(back + last));

        // The menu speeds speech up and keeps the book as a favourite once.
        reader.getWindow().findViewById(R.id.RightMenu).performClick();
        // The menu's click listener is called directly: item 0 speeds speech up and item 4 keeps
        // the book as a favourite.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener item = shadowOf(menu).getOnMenuItemClickListener();
        item.onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("语速加快", HomeActivity.tts.mPlayVoice);
        int favourites = Util.getFavoriteCount(reader);
        item.onMenuItemClick(menu.getMenu().getItem(4));
        assertEquals("收藏成功", HomeActivity.tts.mPlayVoice);
        // A second favourite tap must not add a duplicate, so the count rises by one only.
        item.onMenuItemClick(menu.getMenu().getItem(4));
        assertEquals(favourites + 1, Util.getFavoriteCount(reader));

        // Leaving keeps the app's one speech engine working, and the page is kept for this title.
        controller.pause().stop().destroy();
        // Setting the speed after the reader is gone must still work on the shared engine, while
        // the engine's static handler has been cleared.
        HomeActivity.tts.setSpeed(10);
        assertEquals(null, ttsSynthesizer.mHandler);
        // Reopening the same file restores the page that was showing, which is the page before the
        // last.
        TextView again = open(new File(tmp.getRoot(), "红船.docx")).get().findViewById(R.id.tv_bword);
        assertTrue(TestSupport.waitFor(() -> again.getText().toString().startsWith(back), 10000));
    }

    @Test
    public void shortDocIsOnePageAndThePositionIsKeptPerTitle() throws Exception {
        // Three cells and a paragraph mark fit on one page, so NextPage only shows the finished
        // toast and leaves the window as it was.
        File book = doc("短文.doc", font("1", "12", "14") + "\r");
        ActivityController<BrailleTouchActivity> controller = open(book);
        TextView braille = controller.get().findViewById(R.id.tv_braille);
        assertTrue(TestSupport.waitFor(() -> braille.getText().length() > 0, 10000));
        assertEquals("1 12 14", braille.getText().toString());
        controller.get().findViewById(R.id.NextPage).performClick();
        assertEquals("已经读完", ShadowToast.getTextOfLatestToast());
        assertEquals("1 12 14", braille.getText().toString());
        controller.pause().stop().destroy();
        // On destroy the position is saved under the file name as section and start, both 0 for
        // this one-page book.
        assertEquals("section=0|start=0|", Util.getBookInfoPreference(controller.get(), "短文.doc"));
    }

    @Test
    public void downloadsAWordUrlOnceAndReadsTheFile() {
        // This book comes from a URL, so the library is started first.
        TestSupport.startLibrary();
        Intent intent = new Intent().putExtra("name", "红船精神.docx").putExtra("style", "docx|")
                .putExtra("url", "http://www.library.example/Upload/Braille/3in100_01.docx");
        BrailleTouchActivity reader = Robolectric.buildActivity(BrailleTouchActivity.class, intent).setup().get();
        TextView braille = reader.findViewById(R.id.tv_braille);
        assertTrue(TestSupport.waitFor(() -> braille.getText().length() > 0, 15000));
        assertEquals("1 12 14 145 15 124 1245", braille.getText().toString());
        // The download is kept in sdPath under the name sDownRar.
        File downloaded = new File(reader.sdPath, reader.sDownRar);
        assertTrue(downloaded.isFile());
        // A second opening reads the earlier download and fetches nothing.
        downloaded.setLastModified(0);
        reader = Robolectric.buildActivity(BrailleTouchActivity.class, intent).setup().get();
        TextView again = reader.findViewById(R.id.tv_braille);
        assertTrue(TestSupport.waitFor(() -> again.getText().length() > 0, 15000));
        // The second opening creates no download task and leaves the file untouched.
        assertEquals(null, reader.downTask);
        assertEquals(0, downloaded.lastModified());
    }

    @Test
    public void brailleFontCellsConvertToDotsAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        usbComm usb = new usbComm(activity);
        // Both tables have 63 entries, one for each non-empty six-dot cell.
        assertEquals(63, wordCodeToBraille.arrBraille.length);
        assertEquals(63, wordCodeToBraille.arrPoint.length);
        for (int i = 0; i < 63; i++) {
            // Entry i is the cell whose dot bits are i + 1.
            String cell = usb.transDataToBrialle(wordCodeToBraille.arrPoint[i]);
            // arrPoint[0] is "1" and becomes U+2801, so entry i maps to code 0x2800 + i + 1, and
            // converting back returns the same pattern.
            assertEquals(0x2800 + i + 1, cell.charAt(0));
            assertEquals(wordCodeToBraille.arrPoint[i], usb.transCharToBin(cell));
        }
        // A blank cell converts to "0" and a character outside the braille block produces nothing,
        // so four chars give three patterns.
        assertEquals("125 0 3456", usb.transCharToBin("\u2813\u2800A\u283c"));
        // Surrounding spaces are ignored when the cells are split.
        assertArrayEquals(new String[] {"125", "14"}, usb.getArrPointFromBraille(" 125 14 "));
        // Each digit is spoken as its Chinese numeral, and cells stay separated by spaces.
        assertEquals("一二五 一四", BrailleTouchActivity.formatBrailleVoice("125 14"));
        // No braille display is attached: nothing is sent.
        assertFalse(usb.device_sendData("125"));
    }

    @Test
    public void wordTextIsItsParagraphs() throws Exception {
        File file = docx("两段.docx", "第一段", "第二段" + font("125"));
        // Every .docx paragraph ends in "\n", braille font characters included.
        assertEquals("第一段\n第二段" + font("125") + "\n", docxRead.readDocx(file.getPath()));
        File empty = tmp.newFile("无正文.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(empty))) {
            zip.putNextEntry(new ZipEntry("word/styles.xml"));
            zip.write("<styles/>".getBytes(StandardCharsets.UTF_8));
        }
        // An archive without a document part reads as the empty string rather than failing.
        assertEquals("", docxRead.readDocx(empty.getPath()));
        File doc = doc("两段.doc", "第一段\r第二段" + font("125") + "\r");
        // In a .doc each \r paragraph mark comes back as \r\n.
        assertEquals("第一段\r\n第二段" + font("125") + "\r\n", docxRead.readDoc(doc.getPath()));
    }
}
