/*
 * Splits one chapter, held as raw bytes, into pages of screen-wide lines, draws the current page
 * with a progress percentage, and moves reading, loading and highlight cursors through it by
 * sentence or by single letter or digit. nextPage and prePage move the byte window [m_mbBufBegin,
 * m_mbBufEnd): they cut newline-ended paragraphs out of the buffer and wrap them with
 * Paint.breakText. The newline is two bytes for UTF-16LE and UTF-16BE and one byte otherwise. The
 * wrapped lines go into m_lines, and getContent, the sentence steppers, drawTextBright and
 * add_read_pos all index into it by line and column, with the cursors kept in
 * EBook_GlobalVariable. Each new page resets those cursors. setPageWidgetSize has to run before
 * setChapterData, because the wrap width and the line count both come from it.
 */
package cn.evvetia.starlib.onlinereader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Vector;

public class BookPageFactory {
    /**
     * Created on the first getInstance call, after which every caller shares this one object and
     * its page state.
     */
    private static BookPageFactory instance;	//单例模式的策略
    /**
     * The whole chapter, encoded in m_strCharsetName; every begin, end and paragraph offset below
     * is a byte index into it.
     */
    private byte[] m_mbBuf = null;				//缓冲区数可据
    private int m_mbBufLen = 0;					//缓冲区长度
    /**
     * Byte offset of the first character on the current page; prePage walks backwards from here.
     */
    private int m_mbBufBegin = 0;				//开始区域
    /**
     * Byte offset just past the last character laid out on the current page, so nextPage starts
     * the following page exactly here.
     */
    private int m_mbBufEnd = 0;					//结束区域
    /**
     * Static, so it is shared by all instances; when it is null, myDraw fills the page with
     * m_backColor instead.
     */
    private static Bitmap m_book_bg = null;		//书本背影
    private String m_strCharsetName = "gbk";	//文件的编码
    /**
     * Wrapped lines of the current page only; every line or column cursor in EBook_GlobalVariable
     * indexes into this list.
     */
    private Vector<String> m_lines = new Vector<>();	//页面的Vector集
    private DecimalFormat df = new DecimalFormat("##0.00");	  //百分比小数
    private int m_fontSize = 40;				//字体大小
    private int mWidth, mHeight;				//屏幕分辨率的宽和高
    private Paint mPaint;						//画笔
    private Rect bgRect;						//背影矩阵
    private boolean m_isfirstPage;				//是否是第一页
    private boolean m_islastPage;				//是否是最后一页
    private Paint percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	//百分比的画笔
    private String strPercent;					//百分比
    private float mVisibleHeight;				//字可显高度
    private float mVisibleWidth;				//字可显的宽度
    private int chapterSize;					//章节数
    private boolean needLoad;					//是否需要读取
    private int nowChapterIndex;				//当前章节的索引
    private int mPercentWidth;					//百分比文字的宽度
    /**
     * Indexed by line number on the page; pageDown sets an entry true when a new paragraph follows
     * that line, and getContent's ONE_GRAPH mode stops there.
     */
    boolean[] is_graph_end = new boolean[400];	//每行是否为段落的最后一行
    /**
     * Static and rescaled by getInstance to the screen width, e.g. 1080 px wide gives 1080*32/480
     * = 72 px.
     */
    private static int marginWidth = 32;		//左右的空白
    private int marginHeight = 15;				//字距离窗口的高度
    private int m_backColor = 0xffff9e85; 		// 背景颜色
    private int mLineCount; 					// 每页可以显示的行数
    private boolean preAction;					//是否上一页，默认否
    /**
     * Compared against EBook_PageWidget.ONE_WORD, which switches cursor moves and highlighting to
     * one letter or digit at a time.
     */
    int read_mode = 0;
    /**
     * Goes up with nextPage, goes down with prePage but never below zero, and can be estimated
     * again by calPageNum.
     */
    private int pageNum;
    /**
     * Characters before the reading cursor, saved by calReadChars so that recalPos can put the
     * cursor back after a relayout.
     */
    int readCnt;

    /**
     * Only sets up the two paints; the page size, and so the line count, stays zero until
     * setPageWidgetSize runs.
     */
    private BookPageFactory() {
        percentPaint.setTextAlign(Paint.Align.LEFT);
        percentPaint.setTextSize(30);
        percentPaint.setColor(Color.BLACK);
        // A placeholder until resetPaintAndLineCount measures the real width.
        mPercentWidth = 1000;

        // 画笔初始状态
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(m_fontSize);
        mPaint.setColor(Color.BLACK);
        preAction = false;
        nowChapterIndex = 0;
    }

    public static BookPageFactory getInstance() {
        if (instance == null) {
            instance = new BookPageFactory();
        }

        // Runs on every call, not only the first, so the margin follows the current screen width
        // at 32 px per 480 px.
        marginWidth=(int)(EBookReaderActivity.screenWidth*32.0/480.0);
        Log.i("moonface",marginWidth+"");

        return instance;
    }

    // 设置容器的大小
    public void setPageWidgetSize(int w, int h) {
        mWidth = w;
        mHeight = h;
        // Full-view rectangle into which myDraw stretches the background bitmap.
        bgRect = new Rect(0,0,mWidth,mHeight);
        mVisibleWidth = mWidth - marginWidth * 2;
        mVisibleHeight = mHeight - marginHeight * 2;
        // myDraw moves down fontSize*5/4 px per line, hence the *4/5; 10 px and one line are kept
        // spare. Example: h=1920 gives a visible height of 1890, and (1880/40)*4/5 = 37.6, which
        // becomes 37, minus 1 leaves 36 lines.
        mLineCount = (int) ((mVisibleHeight-10) / m_fontSize*4/5) - 1; // 可显示的行数
        // A zero count makes the pageDown and pageUp loops add nothing, so a tiny view just shows
        // an empty page.
        if(mLineCount<=0){
            mLineCount = 0;
        }
    }


    public boolean needLoad() {
        return needLoad;
    }

    //设置文章的内容
    public void setChapterData(byte[] data) {
        // The array is kept as given, so the caller should not change it while it is being shown.
        m_mbBuf = data;
        m_mbBufLen = data.length;
        preAction = false;
        m_mbBufBegin = 0;
        m_mbBufEnd = 0;
        // 先显示开头部分
        nextPage();
        // Clearing the flags after nextPage means an empty chapter, for which nextPage returns
        // early and may set needLoad, leaves no boundary or pending-load flag behind.
        m_isfirstPage = false;
        m_islastPage = false;
        needLoad = false;
    }
    /**
     * 读取上一段落
     * @param nFromPos 段落的结束位置
     * @return byte[]
     */
    private byte[] readParagraphBack(int nFromPos) {
        // Scans backwards for the newline before the one that ends at nFromPos, so the paragraph
        // returned keeps its own trailing newline. Example in single bytes: for "ab\ncd\n" from 6,
        // byte 5 is skipped as headPos, byte 2 is found, and "cd\n" (3 bytes) comes back.
        int nEnd = nFromPos;
        int i;
        byte b0, b1;
        // headPos is the newline right before nFromPos, which ends the paragraph being read and
        // must not count as its start.
        int headPos = -1;
        if (m_strCharsetName.equals("UTF-16LE")) {
            headPos = nFromPos - 2;
            for (i = nEnd - 2; i > 0; i--) {
                b0 = m_mbBuf[i];
                b1 = m_mbBuf[i + 1];
                if (b0 == 0x0a && b1 == 0x00&&i!=headPos) {
                    // Moves i past the newline that was found, so the paragraph starts on the byte
                    // after it.
                    i+=2;
                    break;
                }
            }
        } else if (m_strCharsetName.equals("UTF-16BE")) {
            headPos = nFromPos - 2;
            for (i = nEnd - 2; i > 0; i--) {
                b0 = m_mbBuf[i];
                b1 = m_mbBuf[i + 1];
                if (b0 == 0x00 && b1 == 0x0a&&i!=headPos) {
                    i+=2;
                    break;
                }
            }
        } else {
            headPos = nFromPos - 1;
            for (i = nEnd - 1; i > 0; i--) {
                b0 = m_mbBuf[i];
                if (b0 == 0x0a&&i!=headPos) {
                    i++;
                    break;
                }
            }
        }
        // i only goes below zero when nFromPos is smaller than the newline width, and it is
        // clamped so the copy starts at byte 0; a scan that finds nothing also ends at 0.
        if (i < 0)
            i = 0;
        int nParaSize = nEnd - i;
        int j;
        byte[] buf = new byte[nParaSize];
        for (j = 0; j < nParaSize; j++) {
            buf[j] = m_mbBuf[i + j];
        }
        return buf;
    }

    //读取下一段落
    private byte[] readParagraphNext(int nFromPos) {
        // Copies from nFromPos up to and including the next newline, or to the end of the buffer.
        // Example: "ab\ncd" from 0 gives "ab\n" (3 bytes).
        int nStart = nFromPos;
        int i = nStart;
        byte b0, b1;
        // 根据编码格式判断换行
        if (m_strCharsetName.equals("UTF-16LE")) {
            // Reads two bytes per step, so the scan stays aligned to code units as long as
            // nFromPos is even.
            while (i < m_mbBufLen - 1) {
                b0 = m_mbBuf[i++];
                b1 = m_mbBuf[i++];
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (m_strCharsetName.equals("UTF-16BE")) {
            while (i < m_mbBufLen - 1) {
                b0 = m_mbBuf[i++];
                b1 = m_mbBuf[i++];
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
        } else {
            while (i < m_mbBufLen) {
                b0 = m_mbBuf[i++];
                if (b0 == 0x0a) {
                    break;
                }
            }
        }
        int nParaSize = i - nStart;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = m_mbBuf[nFromPos + i];
        }
        return buf;
    }

    //下一页
    private Vector<String> pageDown() {
        // Fills up to mLineCount lines starting at m_mbBufEnd and moves m_mbBufEnd past whatever
        // was shown. Any part of a paragraph that did not fit is given back, so the next page
        // begins with it.
        String strParagraph = "";
        Vector<String> lines = new Vector<>();
        // The lines are about to be renumbered, so the paragraph-end flags and the load and read
        // cursors are cleared first.
        reset_load_pos();
        reset_read_pos();

        while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
            byte[] paraBuf = readParagraphNext(m_mbBufEnd);
            // Before a new paragraph is added, the line before it is marked as a paragraph end;
            // the last paragraph on a page never gets a mark.
            if (lines.size() != 0)
                is_graph_end[lines.size() - 1] = true;
            m_mbBufEnd += paraBuf.length;
            try {
                strParagraph = new String(paraBuf, m_strCharsetName);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String strReturn = "";

            // The kind of line break is remembered so that any part that is given back can be
            // re-encoded with the same byte length.
            if (strParagraph.indexOf("\r\n") != -1) {
                strReturn = "\r\n";
                strParagraph = strParagraph
                        .replaceAll("\r\n", "");
            } else if (strParagraph.indexOf("\n") != -1) {
                strReturn = "\n";
                strParagraph = strParagraph
                        .replaceAll("\n", "");
            }


            while (strParagraph.length() > 0) {
                // With measureForwards set to true, this returns how many leading characters fit
                // within mVisibleWidth.
                int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                String str=strParagraph.substring(0, nSize);

                // Chunks made only of whitespace, such as blank paragraphs, take no line on the
                // page.
                if(str != null && str.trim().length() != 0)
                    lines.add(str);

                strParagraph = strParagraph.substring(nSize);
                // Stops partway through a paragraph once the page is full; the loop condition
                // above then ends the outer loop too.
                if (lines.size() >= mLineCount) {
                    break;
                }
            }
            // Example: the paragraph "abcdef\n" adds 7 bytes but only "abcd" fits, so the 3 bytes
            // of "ef\n" are taken back and the next page starts at "e".
            if (strParagraph.length() > 0) {
                try {
                    m_mbBufEnd -= (strParagraph + strReturn)
                            .getBytes(m_strCharsetName).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The page is new, so the shared state in EBook_GlobalVariable is reset before the lines
        // are returned.
        EBook_GlobalVariable.reset();
        EBook_GlobalVariable.resetBeginAndEnd();
        return lines;
    }

    //上一页
    private void pageUp() {
        // Prepends whole paragraphs read backwards from m_mbBufBegin until there are at least
        // mLineCount lines or byte 0 is reached. It then drops the surplus oldest lines, so the
        // page ends where the old one began.
        if (m_mbBufBegin < 0)
            m_mbBufBegin = 0;
        Vector<String> lines = new Vector<>();
        String strParagraph = "";
        while (lines.size() < mLineCount && m_mbBufBegin > 0) {
            Vector<String> paraLines = new Vector<>();
            byte[] paraBuf = readParagraphBack(m_mbBufBegin);
            m_mbBufBegin -= paraBuf.length;
            try {
                strParagraph = new String(paraBuf, m_strCharsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Both kinds of line break are removed before wrapping; a paragraph left empty is
            // counted below as one empty line.
            strParagraph = strParagraph.replaceAll("\r\n", "");
            strParagraph = strParagraph.replaceAll("\n", "");

            if(strParagraph.length() == 0) {
                paraLines.add(strParagraph);
            }
            while (strParagraph.length() > 0) {
                int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                String str=strParagraph.substring(0, nSize);

                if(str != null && str.trim().length() != 0)
                    paraLines.add(str);

                strParagraph = strParagraph.substring(nSize);
            }
            // Added at the front, because the paragraphs arrive in reverse order.
            lines.addAll(0, paraLines);
        }
        while (lines.size() > mLineCount) {
            try {
                // Moves Begin forward past each dropped line's encoded bytes, so the page kept
                // ends where the previous page began.
                m_mbBufBegin += lines.get(0).getBytes(m_strCharsetName).length;
                lines.remove(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Setting End equal to Begin lets the next pageDown lay the page out forwards from this
        // point.
        m_mbBufEnd = m_mbBufBegin;
        return;
    }

    //上一页的显示
    protected void prePage() {

        // Stays false while the page is being rebuilt and is set true again only after a page
        // actually changes.
        EBook_GlobalVariable.setCan_continue(false);
        // At the start of the chapter nothing changes; chapter 0 reports its first page, and any
        // other chapter sets needLoad so the caller loads the previous chapter.
        if (m_mbBufBegin <= 0) {
            m_mbBufBegin = 0;
            if (nowChapterIndex==0){
                m_isfirstPage = true;
            }
            else{
                m_isfirstPage=false;
                needLoad=true;
            }
            return;
        }
        m_isfirstPage=false;
        needLoad=false;
        m_lines.clear();
        // pageUp only moves m_mbBufBegin; pageDown then rebuilds m_lines from there and clears the
        // cursors.
        pageUp();
        // 显示上一页内容
        m_lines = pageDown();
        pageNum = pageNum!=0?pageNum-1:pageNum;
        EBook_GlobalVariable.setCan_continue(true);
    }

    //下一页的显示
    public void nextPage() {


        EBook_GlobalVariable.setCan_continue(false);
        // When the chapter's bytes are used up, the last chapter reports its last page and any
        // other chapter sets needLoad so the caller loads the next one.
        if (m_mbBufEnd >= m_mbBufLen) {
            if(nowChapterIndex==chapterSize-1) {
                m_islastPage = true;
            }
            else{
                m_islastPage=false;
                needLoad=true;
            }
            return;
        }
        m_islastPage=false;
        needLoad=false;
        m_lines.clear();
        // The new page starts where the previous page's layout stopped.
        m_mbBufBegin = m_mbBufEnd;
        m_lines = pageDown();
        pageNum = pageNum + 1;
        EBook_GlobalVariable.setCan_continue(true);
    }

    //上一个标点符号
    public  void getPreSentence()
    {
        int now_read_line=EBook_GlobalVariable.getNow_read_line();
        int now_read_pos=EBook_GlobalVariable.getNow_read_pos();

        if(now_read_line<0)
            return;

        if(m_lines.size()==0)
            return;

        // A cursor past the last line, which is how getNextSentence marks the end of a page, is
        // moved onto the last character.
        if(now_read_line>=m_lines.size()) {
            now_read_line = m_lines.size() - 1;
            now_read_pos=m_lines.get(now_read_line).length()-1;
        }

        boolean find=false;
        // 逐字模式：退回到前一个字母或数字
        if (read_mode==EBook_PageWidget.ONE_WORD){
            int letter_cnt=0;
            // In ONE_WORD mode the cursor moves back to the second letter or digit before it.
            // Example: in "abc" at 2, 'b' counts 1 and 'a' counts 2, so the cursor lands on 0.
            now_read_pos--;
            while(now_read_line>=0)
            {
                while(now_read_pos>=0)
                {
                    char c=m_lines.get(now_read_line).charAt(now_read_pos);
                    if(Character.isDigit(c) || Character.isLetter(c)) {
                        if(++letter_cnt==2) {
                            find = true;
                            break;
                        }
                    }
                    now_read_pos--;
                }
                if(find)
                    break;
                now_read_line--;
                if(now_read_line<0)
                    break;
                now_read_pos=m_lines.get(now_read_line).length()-1;
            }
            // No earlier letter on the page, so the cursor goes to the start of the page.
            if(now_read_line<0) {
                now_read_line = 0;
                now_read_pos = 0;
            }
            EBook_GlobalVariable.setNow_read_line(now_read_line);
            EBook_GlobalVariable.setNow_read_pos(now_read_pos);
            return;
        }

        // Starting at -1 means three marks must be crossed instead of two, which goes back one
        // sentence further. When the count starts at 0 and the cursor is on 'C' in "A,B,C", it
        // stops at the first comma and ends on 'B'.
        int endChar=-1;
        if(EBook_GlobalVariable.isBegin_reach() || !EBook_GlobalVariable.isEnd_reach()){
            endChar=0;
        }

        while(now_read_line>=0)
        {
            while(now_read_pos>=0)
            {

                char target=m_lines.get(now_read_line).charAt(now_read_pos);
                if(isSentenceEnd(target)) {
                    if(++endChar==2) {
                        find = true;
                        break;
                    }
                }
                now_read_pos--;
            }
            if(find)
                break;

            now_read_line--;
            if(now_read_line>=0)
                now_read_pos=m_lines.get(now_read_line).length()-1;

        }
        // Steps just past the mark that was found, moves to the next line if the mark ended its
        // line, and then skips ahead to the first letter or digit.
        if(now_read_line>=0) {
            now_read_pos++;
            if(now_read_pos>=m_lines.get(now_read_line).length()) {
                now_read_line++;
                now_read_pos = 0;
            }

            if(now_read_line<m_lines.size()) {
                while (now_read_pos<m_lines.get(now_read_line).length()) {
                    char c = m_lines.get(now_read_line).charAt(now_read_pos);
                    if (Character.isDigit(c) || Character.isLetter(c)) {
                        break;
                    }
                    else
                        now_read_pos++;
                }
                if(now_read_pos>=m_lines.get(now_read_line).length()) {
                    now_read_line++;
                    now_read_pos=0;
                }
            }
        }
        else {
            // Too few marks before the cursor, so it goes to the start of the page.
            now_read_line = 0;
            now_read_pos = 0;
        }

        EBook_GlobalVariable.setNow_read_line(now_read_line);
        EBook_GlobalVariable.setNow_read_pos(now_read_pos);
    }

    //判断字符是否为句末标点符号
    public boolean isSentenceEnd(char a){
        // These six marks, ASCII or full-width, count, so a comma ends a step too.
        return a==','|| a=='.' || a==';' || a=='?' || a==':' || a=='!'
                || a=='，'|| a=='。' || a=='；' || a=='？' || a=='：' || a=='！';
    }

    //下一个标点符号
    public  void getNextSentence()
    {
        // Moves the reading cursor to the start of the next sentence. In ONE_WORD mode it moves to
        // the nearest letter or digit instead.
        int find_mark,now_read_line,now_read_pos;
        find_mark = 0;
        now_read_line=EBook_GlobalVariable.getNow_read_line();
        now_read_pos=EBook_GlobalVariable.getNow_read_pos();

        if(m_lines.size()==0)
            return;

        if(now_read_line>=m_lines.size())
            return;

        // 逐字模式：前进到下一个字母或数字
        if (read_mode==EBook_PageWidget.ONE_WORD){
            // The scan includes the character under the cursor, so a cursor already on a letter or
            // digit stays where it is.
            while(now_read_line<m_lines.size())
            {
                while(now_read_pos<m_lines.get(now_read_line).length())
                {
                    char c=m_lines.get(now_read_line).charAt(now_read_pos);
                    if(Character.isDigit(c) || Character.isLetter(c)) {
                        break;
                    }
                    now_read_pos++;
                }

                if(now_read_pos<m_lines.get(now_read_line).length())
                    break;

                now_read_line++;
                now_read_pos=0;

            }

            // No letter or digit is left on the page, so the cursor is not changed.
            if(now_read_line>=m_lines.size())
            {
                return;
            }

            EBook_GlobalVariable.setNow_read_line(now_read_line);
            EBook_GlobalVariable.setNow_read_pos(now_read_pos);
            return;
        }

        // Does nothing when the end flag is set and the begin flag is not.
        if(!EBook_GlobalVariable.isBegin_reach() && EBook_GlobalVariable.isEnd_reach())
            return;

        // Finds the first sentence mark at or after the cursor.
        while(now_read_line<m_lines.size())
        {
            while(now_read_pos<m_lines.get(now_read_line).length())
            {
                if(isSentenceEnd(m_lines.get(now_read_line).charAt(now_read_pos))){
                    find_mark=1;
                    break;
                }
                now_read_pos++;
            }
            if(find_mark==1)
                break;

            now_read_line++;
            now_read_pos=0;
        }
        if(now_read_line>=m_lines.size()){
            // No mark is left, so the cursor is set to the line count, which is_read_finish treats
            // as finished.
            now_read_line=m_lines.size();
        }
        else {
            // Steps past the mark, then moves to the first letter or digit, going onto later lines
            // or to the line count if needed.
            now_read_pos++;
            if(now_read_pos>=m_lines.get(now_read_line).length())
            {
                now_read_line++;
                now_read_pos=0;
            }
            if(now_read_line<m_lines.size())
            {
                while(now_read_pos<m_lines.get(now_read_line).length())
                {
                    char c=m_lines.get(now_read_line).charAt(now_read_pos);
                    if(Character.isDigit(c) || Character.isLetter(c)) {
                        break;
                    }
                    now_read_pos++;
                }
                if(now_read_pos>=m_lines.get(now_read_line).length())
                {
                    now_read_line++;
                    now_read_pos=0;
                }
            }
        }
        EBook_GlobalVariable.setNow_read_line(now_read_line);
        EBook_GlobalVariable.setNow_read_pos(now_read_pos);
    }

    //画图
    public void myDraw(Canvas canvas) {

        // Baselines start at the top margin and move down fontSize*5/4 per line; with font 40 that
        // is 50 px, so the first baseline is at 65.
        int nLineSpace = marginHeight;

        //画背景和文字
        if(m_lines.size() > 0){
            try {
                if (m_book_bg == null)
                    canvas.drawColor(m_backColor);
                else
                    canvas.drawBitmap(m_book_bg, null, bgRect, null);

                for(String strLine:m_lines)
                {
                    nLineSpace += (m_fontSize * 5 / 4);
                    canvas.drawText(strLine, marginWidth, nLineSpace, mPaint);
                }
            } catch (Exception e1) {
                e1.getMessage();
            }

            try {
                // The highlight is drawn over the black text that was just drawn.
                drawTextBright(canvas,Color.rgb(255,165,0));
            } catch (Exception e1) {
                e1.getMessage();
            }
        }

        //画阅读进度百分比
        try {
            // Progress is the page's start byte over the chapter length; 5000 of 20000 bytes shows
            // "25.00%".
            double percent = (double)m_mbBufBegin * 1.0 / (double)m_mbBufLen * 100.0;
            strPercent = df.format(percent) + "%";
            Log.v("mmg", mHeight + "=" + mVisibleHeight + "=" + percentPaint.measureText(strPercent));
            // Right-aligned by subtracting the measured text width from the view width, 20 px
            // above the bottom edge.
            canvas.drawText(strPercent, mWidth - percentPaint.measureText(strPercent), mHeight - 20, percentPaint);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    public void set_read_mode(int mode){
        read_mode=mode;
    }
    public int get_read_mode(){
        return read_mode;
    }


    public boolean is_read_finish(){
        // getNextSentence sets the read line to m_lines.size() once no sentence is left.
        if(EBook_GlobalVariable.getNow_read_line()>=m_lines.size()){
            return true;
        }else {
            return false;
        }
    }

    //画字的颜色
    public  void drawTextBright(Canvas canvas,int color)
    {
        // Draws the highlighted stretch again in the given colour over the page text, then sets
        // the paint back to black for the next myDraw.
        int high_light_line,high_light_pos,end_pos;
        end_pos=0;

        high_light_line=EBook_GlobalVariable.getHigh_light_line();
        high_light_pos=EBook_GlobalVariable.getHigh_light_pos();

        if(high_light_line>=m_lines.size())
            return;

        // Same baseline formula as myDraw, so the highlight lies exactly on top of the original
        // text.
        int nLineSpace = marginHeight+(m_fontSize * 5 / 4)*(high_light_line+1);

        mPaint.setColor(color);

        // 逐字模式：只高亮一个字母或数字
        if (read_mode==EBook_PageWidget.ONE_WORD) {
            int find = 0;
            while (high_light_line < m_lines.size()) {
                while (high_light_pos < m_lines.get(high_light_line).length()) {
                    char c=m_lines.get(high_light_line).charAt(high_light_pos);
                    if (Character.isLetter(c) || Character.isDigit(c)) {
                        find = 1;
                        break;
                    }
                    high_light_pos++;
                }
                if (find == 1)
                    break;
                high_light_line++;
                high_light_pos=0;
            }


            if (high_light_line < m_lines.size()) {
                canvas.drawText(String.valueOf(m_lines.get(high_light_line).charAt(high_light_pos)),
                        marginWidth + mPaint.measureText(m_lines.get(high_light_line).substring(0, high_light_pos)),
                        marginHeight + (m_fontSize * 5 / 4) * (high_light_line+1), mPaint);
            }
            mPaint.setColor(Color.BLACK);
            return;
        }

        // 找出高亮范围的结束位置：第二段字母数字串的开头
        int st;
        st=0;
        int find_letter=0;
        end_pos=high_light_pos;
        int end_line=high_light_line;

        try {
            while (end_line < m_lines.size()) {
                while (end_pos < m_lines.get(end_line).length()) {
                    char c = m_lines.get(end_line).charAt(end_pos);
                    if (st == 0 || st == 2) {
                        if ( Character.isLetter(c) || Character.isDigit(c))
                            st++;
                        else {
                            end_pos++;
                            continue;
                        }
                    } else if (st == 1) {
                        if (Character.isLetter(c) || Character.isDigit(c))
                            end_pos++;
                        else
                            st++;
                    }
                    if (st == 3) {
                        find_letter = 1;
                        break;
                    }
                }
                if (find_letter == 1)
                    break;
                end_line++;
                end_pos = 0;
            }
        }catch (Exception e){
            e.getMessage();
        }

        try {
            // The whole range is on one line; an end_pos of 0 means the scan moved on to later
            // lines.
            if(end_line==high_light_line&&end_pos!=0) {

                // If either index is past the line's length, the whole line is highlighted
                // instead.
                if (m_lines.get(high_light_line).length() < high_light_pos || m_lines.get(high_light_line).length() < end_pos) {
                    end_pos=m_lines.get(high_light_line).length();
                    high_light_pos=0;
                }

                canvas.drawText(m_lines.get(high_light_line).substring(high_light_pos, end_pos),
                        marginWidth + mPaint.measureText(m_lines.get(high_light_line).substring(0, high_light_pos)),
                        nLineSpace, mPaint);
            }else {
                if (m_lines.get(high_light_line).length() < high_light_pos)
                    high_light_pos = m_lines.get(high_light_line).length();
                canvas.drawText(m_lines.get(high_light_line).substring(high_light_pos),
                        marginWidth + mPaint.measureText(m_lines.get(high_light_line).substring(0, high_light_pos)),
                        nLineSpace, mPaint);
            }

            for(int i=high_light_line+1;i<end_line;i++){
                nLineSpace += (m_fontSize * 5 / 4);
                canvas.drawText(m_lines.get(i),marginWidth,nLineSpace,mPaint);
            }
            // When no second run was found, end_line is equal to the line count and no partial end
            // line is drawn.
            if (end_line!=high_light_line && end_line<m_lines.size()) {
                int num=end_pos;
                if(m_lines.get(high_light_line).length()<end_pos)
                    num=m_lines.get(high_light_line).length();
                nLineSpace += (m_fontSize * 5 / 4);
                canvas.drawText(m_lines.get(end_line).substring(0,num),marginWidth,nLineSpace,mPaint);
            }
            mPaint.setColor(Color.BLACK);
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Must match the buffer's encoding: UTF-16LE and UTF-16BE use two-byte newline scanning, and
     * any other name uses the single byte 0x0a.
     */
    public void setM_strCharsetName(String m_strCharsetName) {
        this.m_strCharsetName = m_strCharsetName;
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }


    public boolean islastPage() {
        return m_islastPage;
    }

    public int getM_mbBufBegin() {
        return m_mbBufBegin;
    }

    /**
     * Only stores the offset; resetM_lines must run to lay a page out from it.
     */
    public void setM_mbBufBegin(int m_mbBufBegin) {
        this.m_mbBufBegin = m_mbBufBegin;
    }

    public int getM_mbBufEnd() {
        return m_mbBufEnd;
    }

    public void setM_mbBufEnd(int m_mbBufEnd) {
        this.m_mbBufEnd = m_mbBufEnd;
    }

    public String getStrPercent() {
        return strPercent;
    }

    public int getM_fontSize() {
        return m_fontSize;
    }

    /**
     * Unlike increaseFontSize, this neither lays out the current page again nor moves the cursor;
     * the change shows at the next layout.
     */
    public void setM_fontSize(int m_fontSize) {
        this.m_fontSize = m_fontSize;
        resetPaintAndLineCount();
    }

    public void calPageNum(){
        // Guards the division. Estimate: Begin 9000 with a 1000-byte page gives page 9.
        if((m_mbBufEnd+1-m_mbBufBegin)>0){
            pageNum = m_mbBufBegin / (m_mbBufEnd + 1 - m_mbBufBegin);
        }
    }

    public void increaseFontSize() {
        // The cursor is measured in characters against the old lines before the layout changes, so
        // recalPos can find it again afterwards.
        calReadChars();
        m_fontSize += 10;
        // Steps of 10 capped at 64, e.g. 60 goes to 64.
        if (m_fontSize > 64) {
            m_fontSize = 64;
        }
        resetPaintAndLineCount();
        resetM_lines();
        recalPos();
    }

    public void decreaseFontSize() {
        calReadChars();
        m_fontSize -= 10;
        // The lower limit is 16, e.g. 20 goes to 16.
        if (m_fontSize < 16)
            m_fontSize = 16;
        resetPaintAndLineCount();
        resetM_lines();
        recalPos();
    }

    public void calReadChars(){
        int cur_line,cur_pos;
        cur_line=EBook_GlobalVariable.getNow_read_line();
        cur_pos=EBook_GlobalVariable.getNow_read_pos();

        readCnt=0;
        // Example: with lines of 20 and 18 characters and the cursor at (2,5), the count is
        // 20+18+5 = 43.
        for(int i=0;i<cur_line;i++){
            readCnt+=m_lines.get(i).length();
        }
        // When the cursor is past the last line, only the full lines are counted.
        if(cur_line<m_lines.size())
            readCnt+=cur_pos;
    }
    public void recalPos(){
        int cntLine=0;
        int cntPos=0;
        // Example: 43 with new lines of 15 characters gives 28, then 13, which fits, so the cursor
        // goes to (2,13). A count of 0 gives (0,0).
        while (readCnt > 0 && cntLine!=m_lines.size()) {
            // A count that ends a line goes to the start of the next one, never past a line's end.
            if (readCnt < m_lines.get(cntLine).length()) {
                cntPos = readCnt;
                break;
            }
            else{
                readCnt-=m_lines.get(cntLine).length();
            }
            cntLine++;
        }
        EBook_GlobalVariable.setNow_read_line(cntLine);
        EBook_GlobalVariable.setNow_read_pos(cntPos);
        EBook_GlobalVariable.set_load_pos_by_read();
        // The sentence steps start from the highlight, so it moves to the mapped cursor too.
        EBook_GlobalVariable.set_Last_Light_pos();
    }
    public void resetPaintAndLineCount() {
        mPaint.setTextSize(m_fontSize);
        // Room for a five-digit percentage string in percentPaint.
        mPercentWidth = (int) percentPaint.measureText("10000") + 1;
        // Same formula as setPageWidgetSize; font 64 with a visible height of 1890 gives
        // 1880/64*4/5 = 23.5, so 23-1 = 22 lines.
        mLineCount = (int) ((mVisibleHeight-10) / m_fontSize*4/5) - 1; // 可显示的行数
        if(mLineCount<=0){
            mLineCount = 0;
        }
    }

    public void resetM_lines(){
        // Resets End to Begin so nextPage lays the same page out again rather than moving on; this
        // also adds one to pageNum.
        m_mbBufEnd=m_mbBufBegin;
        nextPage();
    }

    public boolean isPreAction() {
        return preAction;
    }

    public void setPreAction(boolean preAction) {
        this.preAction = preAction;
    }

    public void reset_load_pos(){

        // Clears all 400 paragraph-end flags, not only the ones used on the last page.
        for(int i=0;i<is_graph_end.length;i++)
            is_graph_end[i]=false;
        EBook_GlobalVariable.setNow_load_line(0);
        EBook_GlobalVariable.setNow_load_pos(0);
    }

    public void reset_read_pos(){
        EBook_GlobalVariable.setNow_read_line(0);
        EBook_GlobalVariable.setNow_read_pos(0);
    }


    public void add_read_pos(int add_cnt){
        if(add_cnt<=0)
            return;
        int cnt=add_cnt,line,pos;

        line=EBook_GlobalVariable.getHigh_light_line();
        pos=EBook_GlobalVariable.getHigh_light_pos();

        while(cnt!=0 && line<m_lines.size()){
            if(cnt+pos<m_lines.get(line).length())
            {
                pos=cnt+pos;
                break;
            }else {
                cnt-=m_lines.get(line).length()-pos;
                line++;
                pos=0;
            }
        }
        EBook_GlobalVariable.setHigh_light_line(line>=m_lines.size()?line%m_lines.size():line);
        EBook_GlobalVariable.setHigh_light_pos(pos);
    }


    // 按模式从当前读取位置取出内容：0 本页剩余全部，1 一段，2 一句，3 一个字母或数字
    public String getContent(int mode)
    {
        StringBuffer buffer;
        buffer=new StringBuffer();
        int line,pos;
        line=EBook_GlobalVariable.getNow_load_line();
        pos=EBook_GlobalVariable.getNow_load_pos();

        // Returns null when the page is empty or the load cursor is already past its last line.
        if(m_lines==null || m_lines.size()==0 || EBook_GlobalVariable.getNow_load_line()>=m_lines.size())
            return null;

        if(mode==EBook_PageWidget.FULL_TEXT) {
            // FULL_TEXT takes everything from the load cursor to the end of the page and moves the
            // cursor to the end.
            buffer.append(m_lines.get(line).substring(pos));
            line++;
            while (line<m_lines.size()) {
                buffer.append(m_lines.get(line));
                line++;
            }
            line=m_lines.size();
            pos=0;
        } else if(mode==EBook_PageWidget.ONE_GRAPH) {
            // ONE_GRAPH reads up to and including the next line flagged in is_graph_end; the last
            // paragraph has no flag, so it runs to the end of the page.
            if(line<m_lines.size())
            {
                buffer.append(m_lines.get(line).substring(pos));
                if(is_graph_end[line]==true){
                    line++;
                }else {
                    line++;
                    while (line<m_lines.size()) {
                        buffer.append(m_lines.get(line));
                        if(is_graph_end[line])
                        {
                            line++;
                            break;
                        }
                        else
                            line++;
                    }
                }
            }
            pos=0;

        } else if(mode==EBook_PageWidget.ONE_SENTENCE){
                // ONE_SENTENCE copies characters up to and including the next mark. Example: "Hi,
                // you." from 0 returns "Hi," and leaves the cursor at 3.
                while (line < m_lines.size()) {
                    while (pos < m_lines.get(line).length()) {
                        char c=m_lines.get(line).charAt(pos);
                        buffer.append(c);
                        if(isSentenceEnd(c))
                            break;
                        else
                            pos++;
                    }
                    if (pos < m_lines.get(line).length())
                    {
                        break;
                    }
                    line++;
                    pos = 0;
                }
                if(line<m_lines.size())
                {
                    pos++;
                    // A mark that ends its line moves the cursor to the start of the next line.
                    if(pos==m_lines.get(line).length()) {
                        line++;
                        pos = 0;
                    }
                }

        }else if(mode==EBook_PageWidget.ONE_WORD){
            // ONE_WORD skips characters that are not letters or digits and returns one letter or
            // digit, or "" if none is left on the page.
            while (line < m_lines.size()) {
                while (pos < m_lines.get(line).length()) {
                    char c=m_lines.get(line).charAt(pos);
                    if (Character.isDigit(c) || Character.isLetter(c)) {
                        buffer.append(c);
                        break;
                    }
                    else {
                        pos++;
                    }
                }
                if (pos < m_lines.get(line).length())
                {
                    break;
                }
                line++;
                pos = 0;
            }
            if(line<m_lines.size())
            {
                pos++;
                if(pos==m_lines.get(line).length()) {
                    line++;
                    pos = 0;
                }
            }
        }
        // Saved so the next call carries on from where this one stopped.
        EBook_GlobalVariable.setNow_load_line(line);
        EBook_GlobalVariable.setNow_load_pos(pos);

        return buffer.toString();
    }

    public int getNowChapterIndex() {
        return nowChapterIndex;
    }

    public void setNowChapterIndex(int nowChapterIndex) {
        this.nowChapterIndex = nowChapterIndex;
    }

    /**
     * nextPage compares the index with chapterSize-1 to decide whether it is on the last page or
     * must load the next chapter.
     */
    public void setChapterSize(int chapterSize) {
        this.chapterSize = chapterSize;
    }

    public int getDataLength() {
        return m_mbBufLen;
    }
    public byte getByteAt(int position) {
        return m_mbBuf[position];
    }

    public int getPageNum(){
        return pageNum;
    }
}
