/*
 * Displays one reader page that BookPageFactory renders into an offscreen bitmap, and reads that
 * page aloud through tts in chunks, each made of leading separators, one run of letters or digits,
 * and trailing separators. After the first layout the view sizes its bitmaps, gives
 * BookPageFactory its size and calls the listener's layoutComplete. A configuration change repeats
 * the sizing, redraws and restarts speech. SpeakNext, SpeakPre and mySpeak share startIndex,
 * endIndex and one utterance-param map, walk the text from getContent forward or backward, and
 * report page crossings to the toReader handler. Every touch-down toggles pause and resume;
 * doActionUp, reached through the internal handler, turns hover swipes into page, sentence or
 * start-choice moves and then restarts speech.
 */
package cn.evvetia.starlib.onlinereader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Scroller;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Only the two-argument constructor exists, so the view is built from a layout with attributes. It
 * returns true from both touch and hover handlers, so it consumes every such event it receives.
 */
public class EBook_PageWidget extends View{
    /**
     * Read modes are stored in read_mode and passed to BookPageFactory.getContent. Any mode other
     * than FULL_TEXT lets SpeakNext advance to the next piece once the current one is spoken to
     * its end, and ONE_WORD adds the searchWord expansion to each spoken chunk.
     */
    static final int FULL_TEXT = 0;
    private static final String LOG_TAG = "PageWidget";
    static final int ONE_GRAPH = 1;
    static final int ONE_SENTENCE = 2;
    static final int ONE_WORD = 3;
    boolean is_finger_move;
    /**
     * Diagonal of the view, set in resetScreenSize; drawCurrentPageShadow uses it as the length of
     * its shadow strips.
     */
    private float mMaxLength;
    private int mCornerX;//拖拽点对应的页脚   
    private int mCornerY;//拖拽点对应的页脚   
    /**
     * Message code that makes the internal handler run doActionUp; GestureDelayThread posts it
     * after its delay.
     */
    private final int GESTURE_POINT_UP = 1;
    private Context mContext;
    private Scroller mScroller;//Scroller 类为动画效果产生平滑的动画过渡，实现焦点的滚动
    private Paint mPaint;
    /**
     * Page text last fetched by SpeakNext, SpeakPre or JumpToPrePage. JumpToNextPage reads its
     * length, so one of those must have stored non-null text first.
     */
    private String curspeakText = null;
    /**
     * Page counter for speech, moved by one each time SpeakNext or SpeakPre runs past a page edge
     * and by the Jump methods; callers can read or overwrite it.
     */
    private int mReadCurPage = 0;
    /**
     * Receives READ_NEXT_PAGE, READ_PRE_PAGE, PRE_PAGE, NEXT_PAGE and the start-choice messages.
     * It must be set through setToReader before any of those paths run, or sendEmptyMessage is
     * called on null.
     */
    private Handler toReader;
    /**
     * Both bitmaps are view-sized ARGB_8888 and are rebuilt by initBitmap on each resize. They
     * stay null until the first layout and again after recycleBitmap.
     */
    private Bitmap mCurPageBitmap = null;
    private Bitmap mNextPageBitmap = null;
    private Path mPath0;//mPath0表示 绘制的是背景
    private Path mPath1;//mPath1表示 绘制的是翻页部分
    //绘图颜色
    private int[] mBackShadowColors;
    private int[] mFrontShadowColors;
    //阴影
    private GradientDrawable mBackShadowDrawableLR;
    private GradientDrawable mBackShadowDrawableRL;
    private GradientDrawable mFolderShadowDrawableLR;
    private GradientDrawable mFolderShadowDrawableRL;
    private GradientDrawable mFrontShadowDrawableHBT;
    private GradientDrawable mFrontShadowDrawableHTB;
    private GradientDrawable mFrontShadowDrawableVLR;
    private GradientDrawable mFrontShadowDrawableVRL;
    /**
     * Canvas over mCurPageBitmap that BookPageFactory.myDraw paints the page into. It is null
     * until the first layout, so redraw methods called earlier hand myDraw a null canvas.
     */
    public Canvas mCurPageCanvas;
    private EBook_PageWidgetListener pageWidgetListener;
    final long click_interval = 50;
    private Paint textPaint;
    long last_click_time, now_click_time;
    /**
     * fir_point and sec_point record the second-pointer down and up positions from onTouchEvent.
     */
    Point fir_point = new Point(), sec_point = new Point();
    /**
     * doActionUp compares these two. Hover enter fills down_point; hover exit, or a plain
     * ACTION_UP, fills up_point.
     */
    Point down_point = new Point(),up_point = new Point();
    /**
     * is_two_finger is set when a second pointer goes down and cleared on the final up.
     * is_double_click is set by doDoubleTap and cleared only by GestureDelayThread after its wait.
     */
    boolean is_two_finger, is_double_click;
    /**
     * Set true whenever a speak method pauses tts before queueing new text, and reset to false
     * just before the new text is fetched.
     */
    public boolean stop_by_user;
    /**
     * Every speak method clears it. doActionUp restarts speech with mySpeak only while it is
     * false.
     */
    public boolean stop_sign;
    /**
     * Toggled by each doDoubleTap. True means the last toggle paused tts, so the next one resumes
     * it.
     */
    private boolean bttsStop = false;
    int read_mode = FULL_TEXT;
    /**
     * Width and height are zero during construction, so bitmap sizing waits for the first global
     * layout. The listener removes itself, so it runs only once. pageWidgetListener must be set
     * before that layout, or layoutComplete is called on null.
     */
    public EBook_PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPath0 = new Path();
        mPath1 = new Path();
        createDrawable();
        mPaint = new Paint();
        textPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);

        ColorMatrix cm = new ColorMatrix();
        float array[] = {0.55f, 0, 0, 0, 80.0f,
                0, 0.55f, 0, 0, 80.0f,
                0, 0, 0.55f, 0, 80.0f,
                0, 0, 0, 0.2f, 0};
        cm.set(array);
        new ColorMatrixColorFilter(cm);

        mScroller = new Scroller(getContext());
        resetTouchLocation();

        setFocusable(true);
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        resetScreenSize();
                        pageWidgetListener.layoutComplete();
                    }
                });

        // One map reused by every speak call. It is cleared before each utterance id is put in, so
        // an id never carries over to the next chunk.
        param = new HashMap<String, String>();
    }

    /**
     * Must run only after layout, because Bitmap.createBitmap throws for a zero width or height.
     * Example: a 1080 x 1920 view gives mMaxLength = hypot(1080, 1920), about 2202.9.
     */
    private void resetScreenSize() {
        mWidth = this.getWidth();
        mHeight = this.getHeight();
        initBitmap();

        mMaxLength = (float) Math.hypot(mWidth, mHeight);
        Log.i(LOG_TAG, "pageWidget------> Width: " + mWidth + " Height: " + mHeight + " MaxLength: " + mMaxLength);
        BookPageFactory.getInstance().setPageWidgetSize(mWidth, mHeight);
    }

    private void initBitmap() {
        // The old pair is recycled before the new pair is made, so a resize does not hold two sets
        // of page bitmaps at once.
        recycleBitmap();

        mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCurPageCanvas = new Canvas(mCurPageBitmap);
        Canvas mNextPageCanvas = new Canvas(mNextPageBitmap);
    }


    /**
     * After this, both fields are null, and onDraw draws nothing until resetScreenSize builds new
     * bitmaps.
     */
    public void recycleBitmap() {
        if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
            mCurPageBitmap.recycle();
        }
        if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
            mNextPageBitmap.recycle();
        }
        mCurPageBitmap = null;
        mNextPageBitmap = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        resetScreenSize();
                        BookPageFactory.getInstance().resetM_lines();
                        resetTouchLocation();
                        reDrawAndSpeak();
                    }
                });
    }
    /**
     * Zero until the first layout. canDragOver and drawCurrentPageShadow depend on them.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Same steps as reDrawAndSpeak, but without the try blocks, so an exception from drawing or
     * speaking reaches the caller.
     */
    public int reDrawAndSpeakEx() {
        BookPageFactory.getInstance().myDraw(mCurPageCanvas);
        this.invalidate();
        return SpeakNext(read_mode);
    }
    /**
     * Redraws, then speaks the chunk before startIndex. An exception in either step is swallowed,
     * and the result is then 0, the same value returned when nothing is spoken.
     */
    public int reDrawPreSpeak(){
        Log.i("MYVIEW", "call readrawans speak");
        try {
            BookPageFactory.getInstance().myDraw(mCurPageCanvas);
            this.invalidate();
        }
        catch (Exception e){
            e.getMessage();
        }
        int utterId = 0;
        try {
            utterId = SpeakPre(read_mode);
        }
        catch (Exception e){

            e.getMessage();
        }
        return utterId;
    }

    /**
     * Character offset into the current getContent text; the next SpeakNext starts its chunk
     * there, and the next SpeakPre ends its chunk there.
     */
    public void setLastPos(int last_pos){
        this.startIndex = last_pos;
    }
    /**
     * Drawing and speaking sit in separate try blocks, so a failed draw still lets SpeakNext run.
     * The returned id is 0 when speaking fails or nothing is spoken.
     */
    public int reDrawAndSpeak() {
        Log.i("MYVIEW", "call readrawans speak");
        try {
            BookPageFactory.getInstance().myDraw(mCurPageCanvas);
            this.invalidate();
        }
        catch (Exception e){
            e.getMessage();
        }
        int utterId = 0;
        try {
            utterId = SpeakNext(read_mode);
        }
        catch (Exception e){

            e.getMessage();
        }
        return utterId;
    }

    public void reDrawAndNotSpeak() {
        BookPageFactory.getInstance().myDraw(mCurPageCanvas);
        this.invalidate();
    }

    public void setPageWidgetListener(EBook_PageWidgetListener listener) {
        pageWidgetListener = listener;
    }

    /**
     * loadPrevChapter and loadNextChapter are called after a page move when
     * BookPageFactory.needLoad reports true. layoutComplete is called once, after the first layout
     * has sized the bitmaps.
     */
    public interface EBook_PageWidgetListener {
        public void loadPrevChapter();

        public void loadNextChapter();

        public void layoutComplete();
    }

    public void set_read_mode(int read_mode) {
        this.read_mode = read_mode;
    }

    public int get_read_mode() {
        return this.read_mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Masking with 0xff strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any pointer.
        switch (action&0xff) {
            case MotionEvent.ACTION_DOWN:
                // Runs on every first touch-down, so each touch toggles speech between paused and
                // resumed.
                doDoubleTap();
                break;
            case MotionEvent.ACTION_UP:
                Log.i("MYTAG", "on up");
                // After a two-finger gesture the final up only clears the flag and records no
                // position. Otherwise the position is recorded only while is_double_click is
                // false.
                if (is_two_finger) {
                    is_two_finger = false;
                } else if (!is_double_click) {
                    up_point.x = (int)event.getX();
                    up_point.y = (int)event.getY();
                    is_finger_move = false;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.i("MYTAG", "on 2 finger up");
                // getX() with no index reads pointer 0, so this records the first finger's
                // position, not the position of the pointer that went up.
                sec_point.x = (int) event.getX();
                sec_point.y = (int) event.getY();

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i("MYTAG", "on 2 finger down");
                is_two_finger = true;
                fir_point.x = (int) event.getX();
                fir_point.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("MYTAG", "!!!!!!!!!!!!!!!!!figure move!!!!!!!!!!!!!");
                break;
        }
        return true;
    }


    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action&0xff)
        {

            case MotionEvent.ACTION_HOVER_MOVE:
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                down_point.x = (int)event.getX();
                down_point.y = (int)event.getY();
                doActionDown();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                up_point.x = (int)event.getX();
                up_point.y = (int)event.getY();

                break;
                default:
                    Log.i("MYVIEW","what?");
                    break;

        }
        return true;
    }
    /**
     * Does nothing when tts is null. On resume, if BookPageFactory reports the page read to the
     * end, the factory moves to the next page before tts continues.
     */
    public void doDoubleTap() {
        last_click_time = now_click_time;
        is_double_click = true;
        Log.i("MYTAG","double click");
        if (tts != null) {
            if (!bttsStop) {
                bttsStop = !bttsStop;
                tts.pause();
            } else {
                bttsStop = !bttsStop;
                if (BookPageFactory.getInstance().is_read_finish()) {
                    BookPageFactory.getInstance().nextPage();
                }
                tts.resume();
            }
        }
    }

    public  void doActionDown() {
    }
    /**
     * A swipe counts when it moves more than 50 px along one axis and less than 50 px along the
     * other. Example: down (100,600), up (110,400) gives dy 200 and dx 10, so it is an upward
     * swipe.
     */
    private void doActionUp() {
        if(tts == null) return;
        // Speech is paused before any position change, so tts is not left speaking the old chunk.
        if (tts.isSpeaking()) {
            stop_by_user = true;
            tts.pause();
        }
        // The first vertical swipe only records a choice (up READ_FROM_LAST, down READ_FROM_BEGIN)
        // and sets has_choose. Later upward swipes go to the previous page and downward ones to
        // the next page.
        if(down_point.y - up_point.y > 50 && Math.abs(up_point.x - down_point.x) < 50){
            if (!has_choose){
                Log.i("MYVIEW","read_from_last");
                has_choose = true;
                toReader.sendEmptyMessage(EBookReaderActivity.READ_FROM_LAST);
            }
            else {
                Log.i("MYVIEW","================doPrePage ============== ");
                doPrePage();
            }
        }
        else if(up_point.y - down_point.y > 50 && Math.abs(up_point.x - down_point.x) < 50) {
            if (!has_choose){
                Log.i("MYVIEW","read_from_begin");
                has_choose = true;
                toReader.sendEmptyMessage(EBookReaderActivity.READ_FROM_BEGIN);
            }
            else {
                Log.i("MYVIEW","================doNextPage ============== ");
                doNextPage();
            }
        }
        else if(down_point.x - up_point.x > 50 && Math.abs(up_point.y - down_point.y) < 50) {

            Log.i("MYVIEW","================doPreSentence ============== ");
            doPreSentence();
        }
        else if(up_point.x - down_point.x>50 && Math.abs(up_point.y - down_point.y)<50){

            Log.i("MYVIEW","================doNextSentence ============== ");
            doNextSentence();
        }


          // Runs for every gesture, including one that matched no direction. The page is redrawn,
          // and mySpeak queues the whole current content again from index 0.
          invalidate();
          Log.i("MYVIEW","stop_sign == "+stop_sign);
          if( ! stop_sign) mySpeak(read_mode);
    }

    /**
     * tts must be non-null here, because isSpeaking is called without the null check that
     * doActionUp has. startIndex is zeroed so the next chunk starts at the beginning of the new
     * sentence.
     */
    public void doPreSentence() {
        if (tts.isSpeaking()) {
            stop_by_user = true;
            tts.pause();
        }
        // The EBook_GlobalVariable calls run in a fixed order around the factory move:
        // set_Last_read_pos before getPreSentence, then set_load_pos_by_read and
        // set_Last_Light_pos after it.
        EBook_GlobalVariable.set_Last_read_pos();
        startIndex = 0;
        BookPageFactory.getInstance().getPreSentence();
        EBook_GlobalVariable.set_load_pos_by_read();
        EBook_GlobalVariable.set_Last_Light_pos();
    }

    /**
     * Same steps as doPreSentence, but an exception during the move is swallowed; startIndex may
     * already be 0 by then.
     */
    public void doNextSentence() {
        if (tts.isSpeaking()) {
            stop_by_user = true;
            tts.pause();
        }
        try {
            EBook_GlobalVariable.set_Last_read_pos();
            startIndex = 0;
            BookPageFactory.getInstance().getNextSentence();
            EBook_GlobalVariable.set_load_pos_by_read();
            EBook_GlobalVariable.set_Last_Light_pos();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Moves first, then checks the new state. On the first page only a toast is shown. Otherwise a
     * chapter load is requested if the factory needs one. PRE_PAGE is always sent.
     * pageWidgetListener must be set.
     */
    public void doPrePage(){
        BookPageFactory.getInstance().prePage();
        if(BookPageFactory.getInstance().isfirstPage()) {
            Toast.makeText(mContext, mContext.getString(R.string.ebook_page_first), Toast.LENGTH_SHORT).show();
        }else if(BookPageFactory.getInstance().needLoad()){
            pageWidgetListener.loadPrevChapter();
        }
        toReader.sendEmptyMessage(EBookReaderActivity.PRE_PAGE);
    }

    /**
     * Mirrors doPrePage: the factory moves first, a toast appears on the last page, a chapter load
     * may be requested otherwise, and NEXT_PAGE is always sent. Both pageWidgetListener and
     * toReader must be set.
     */
    public void doNextPage(){
        BookPageFactory.getInstance().nextPage();
        if(BookPageFactory.getInstance().islastPage()) {
            Toast.makeText(mContext, mContext.getString(R.string.ebook_page_last), Toast.LENGTH_SHORT).show();
        }else if(BookPageFactory.getInstance().needLoad()){
            pageWidgetListener.loadNextChapter();
        }
        toReader.sendEmptyMessage(EBookReaderActivity.NEXT_PAGE);
    }

    private HashMap<String, String> param ;
    /**
     * Assigned by the owner. The speak methods do nothing while it is null, but doPreSentence and
     * doNextSentence call it without a check.
     */
    public ttsSynthesizer tts;
    /**
     * Added to each utterance id. It starts at 1 and SpeakNext and SpeakPre add 2 per chunk, so
     * the value they use stays odd. The last chunk of a page uses 0 in its place.
     */
    private int speakID = 1;
    /**
     * In the current content, the position after the last chunk SpeakNext spoke, or the start of
     * the last chunk SpeakPre spoke.
     */
    private int startIndex = 0;
    private int endIndex = 0;

    /**
     * Speaks the chunk that ends at startIndex by scanning backwards with the same three loops as
     * SpeakNext. Afterwards endIndex is set to the new startIndex, so repeated calls keep walking
     * toward the start of the page. When startIndex is already 0, nothing is spoken, both indices
     * reset to 0, READ_PRE_PAGE goes to toReader, and mReadCurPage is decremented.
     */
    public int SpeakPre(int read_mode) {
        int utterId = 0;
        if (tts != null) {
            if(tts.isSpeaking()){
                stop_by_user = true;
                tts.pause();
            }
            // Speech state and the EBook_GlobalVariable positions are reset before the content is
            // fetched, so getContent sees the updated positions.
            stop_sign = false;
            EBook_GlobalVariable.set_load_pos_by_read();
            EBook_GlobalVariable.resetBeginAndEnd();
            stop_by_user = false;
            curspeakText = BookPageFactory.getInstance().getContent(read_mode);
            // Empty or null content returns 0 with both indices unchanged.
            if (curspeakText == null || curspeakText.equals("")) {
                return utterId;
            }
            String word_show_str = "";
            // Example with the text "Hello, big world." and startIndex 17: the loops stop at 11,
            // "world." is spoken, and 11 becomes the new end. The next calls speak "big " (7 to
            // 11) and then "Hello, " (0 to 7). Right after SpeakNext, the chunk before startIndex
            // is the one SpeakNext just spoke.
            endIndex = startIndex;
            if (startIndex > 0) {
                // The chunk ends before startIndex: its separators and then its run of letters
                // and digits are stepped over, so startIndex comes to the run's first letter.
                while (startIndex > 0) {
                    char curchar = curspeakText.charAt(startIndex - 1);
                    if (Character.isLetter(curchar) || Character.isDigit(curchar)) {
                        break;
                    }
                    startIndex--;
                }
                while (startIndex > 0) {
                    char curchar = curspeakText.charAt(startIndex - 1);
                    if (!Character.isLetter(curchar) && !Character.isDigit(curchar)) {
                        break;
                    }
                    startIndex--;
                }
                while (startIndex > 0) {
                    char curchar = curspeakText.charAt(startIndex);
                    if (Character.isLetter(curchar) || Character.isDigit(curchar)) {
                        break;
                    }
                    startIndex--;
                }
                param.clear();
                // A chunk that reaches offset 0 uses 0 instead of speakID in its id, just as the
                // page's final chunk does in SpeakNext.
                if (startIndex > 0) {
                    param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                            String.valueOf((endIndex - startIndex)
                                    * EBook_Utils.OFFSET + speakID));
                    utterId = (endIndex - startIndex)
                            * EBook_Utils.OFFSET + speakID;
                } else {
                    param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                            String.valueOf((endIndex - startIndex)
                                    * EBook_Utils.OFFSET + 0));
                    utterId = 0
                            + (endIndex - startIndex) * EBook_Utils.OFFSET;
                }
                word_show_str = String.valueOf(curspeakText
                        .subSequence(startIndex, endIndex));
                if (read_mode == ONE_WORD) {
                    String word = EBook_Utils.searchWord(word_show_str);
                    if (word != null)
                        word_show_str = word_show_str + ","
                                + word
                                + mContext.getString(R.string.ebook_token_de)
                                + word_show_str;
                }
                tts.speak(word_show_str, TextToSpeech.QUEUE_ADD, param);
                speakID++;
                speakID++;
                endIndex = startIndex;
            } else {
                startIndex = 0;
                endIndex = 0;
                toReader.sendEmptyMessage(EBookReaderActivity.READ_PRE_PAGE);
                mReadCurPage--;
            }
            // Holds the spoken text, including any ONE_WORD expansion. It is "" after a page
            // crossing.
            curContentPiece = word_show_str;
        }
        return utterId;
    }

    private String curContentPiece = "";
    /**
     * The shortened form is stored back, so repeated calls give the same result. Example: "Hello,
     * world. " (14 chars) becomes "Hello, wor..." (13 chars), and a second call cuts it back to
     * the same 13 chars.
     */
    public String GetCurContentPiece() {
        if (curContentPiece.length() > 10)
            curContentPiece = curContentPiece.substring(0, 10) + "...";
        return curContentPiece;
    }

    /**
     * Speaks the one chunk that starts at startIndex and then moves startIndex to its end, so each
     * call continues where the last one stopped. Returns the utterance id it used, or 0 when the
     * page text is null.
     */
    public int SpeakNext(int read_mode) {
        int utterId = 0;

        if (tts != null) {
            if(tts.isSpeaking()) {
                stop_by_user = true;
                tts.pause();
            }
            stop_sign = false;
            EBook_GlobalVariable.set_load_pos_by_read();
            EBook_GlobalVariable.resetBeginAndEnd();
            // endIndex starts at startIndex and the three loops push it forward, so each chunk is
            // the substring between them.
            endIndex = startIndex;
            stop_by_user = false;
            curspeakText = BookPageFactory.getInstance().getContent(read_mode);
            // A paragraph, sentence or word spoken to its end: the read position moves past it
            // and the next one is spoken from its start; with none left the page turns below.
            if (read_mode != FULL_TEXT && curspeakText != null && endIndex >= curspeakText.length()) {
                EBook_GlobalVariable.set_read_pos_by_load();
                startIndex = endIndex = 0;
                curspeakText = BookPageFactory.getInstance().getContent(read_mode);
                if (curspeakText == null) curspeakText = "";
            }
            // Null content returns 0 with no page move. An empty string instead reaches the else
            // branch and turns the page.
            if (curspeakText == null) {
                return utterId;
            }
            String word_show_str = "";
            if (endIndex < curspeakText.length()) {
                while (endIndex < curspeakText.length()) {
                    char curchar = curspeakText.charAt(endIndex);
                    if (Character.isLetter(curchar) || Character.isDigit(curchar)) {
                        break;
                    }
                    ++endIndex;
                }
                // With "Hello, big world." and startIndex 0, the loops stop at 5 after "Hello" and
                // then at 7 after ", ". "Hello, " is spoken and startIndex becomes 7; later calls
                // give "big " (7 to 11) and "world." (11 to 17).
                while (endIndex < curspeakText.length()) {
                    char curchar = curspeakText.charAt(endIndex);
                    if (!Character.isLetter(curchar) && !Character.isDigit(curchar)) {
                        break;
                    }
                    ++endIndex;
                }
                while (endIndex < curspeakText.length()) {
                    char curchar = curspeakText.charAt(endIndex);
                    if (Character.isLetter(curchar) || Character.isDigit(curchar)) {
                        break;
                    }
                    ++endIndex;
                }
                param.clear();
                // The chunk that reaches the end of the content uses 0 instead of speakID in its
                // id. For "world." above, that id is 6 * EBook_Utils.OFFSET.
                if (endIndex < curspeakText.length()) {
                    param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                            String.valueOf((endIndex - startIndex)
                                    * EBook_Utils.OFFSET + speakID));
                    utterId = (endIndex - startIndex)
                            * EBook_Utils.OFFSET + speakID;
                } else {
                    param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                            String.valueOf((endIndex - startIndex)
                                    * EBook_Utils.OFFSET + 0));
                    utterId = 0
                            + (endIndex - startIndex) * EBook_Utils.OFFSET;
                }
                word_show_str = String.valueOf(curspeakText
                        .subSequence(startIndex, endIndex));
                // In ONE_WORD mode the spoken text becomes the word, a comma, the
                // EBook_Utils.searchWord result, the ebook_token_de string and the word again; a
                // word the table lacks is spoken as itself.
                if (read_mode == ONE_WORD) {
                    String word = EBook_Utils.searchWord(word_show_str);
                    if (word != null)
                        word_show_str = word_show_str + ","
                                + word
                                + mContext.getString(R.string.ebook_token_de)
                                + word_show_str;
                }
                     tts.speak(word_show_str, TextToSpeech.QUEUE_ADD, param);
                speakID++;
                speakID++;
                // The next call continues from the end of this chunk.
                startIndex = endIndex;
            } else {
                // Read the first word in next page.
                startIndex = 0;
                endIndex = 0;
                // Past the end of the page: indices reset to 0 so reading restarts at the first
                // word of the next page. toReader gets READ_NEXT_PAGE; mReadCurPage is advanced.
                toReader.sendEmptyMessage(EBookReaderActivity.READ_NEXT_PAGE);
                mReadCurPage++;
            }
            curContentPiece = word_show_str;
        }
        return utterId;
    }

    /**
     * Only resets the indices and signals; it does not call BookPageFactory.nextPage itself.
     * curspeakText must be non-null for its length to be read.
     */
    public void JumpToNextPage() {
        endIndex = 0;
        startIndex = 0;
        mReadCurPage++;
        EBook_GlobalVariable.set_last_read_location(curspeakText.length());
        toReader.sendEmptyMessage(EBookReaderActivity.READ_NEXT_PAGE);
    }

    /**
     * doPrePage moves the factory and sends PRE_PAGE, so toReader receives both PRE_PAGE and
     * READ_PRE_PAGE. The new page's content is fetched after the move, and its length is passed
     * negated to set_last_read_location.
     */
    public void JumpToPrePage() {
        endIndex = 0;
        startIndex = 0;
        doPrePage();
        EBook_GlobalVariable.set_load_pos_by_read();
        EBook_GlobalVariable.resetBeginAndEnd();
        mReadCurPage--;
        curspeakText = BookPageFactory.getInstance().getContent(read_mode);
        EBook_GlobalVariable.set_last_read_location(-curspeakText.length());
        toReader.sendEmptyMessage(EBookReaderActivity.READ_PRE_PAGE);
    }

    public int getCurReadPage() {
        return mReadCurPage;
    }

    public void setCurReadPage(int current_page) {
        mReadCurPage = current_page;
    }

    /**
     * The same as getPageBuffer, except that it also clears stop_by_user. Both need getContent to
     * return non-null, or length() throws.
     */
    public int getReadIndex() {
        EBook_GlobalVariable.set_load_pos_by_read();
        EBook_GlobalVariable.resetBeginAndEnd();
        stop_by_user = false;
        return BookPageFactory.getInstance().getContent(read_mode).length();
    }

    public int getPageBuffer() {
        EBook_GlobalVariable.set_load_pos_by_read();
        EBook_GlobalVariable.resetBeginAndEnd();
        return BookPageFactory.getInstance().getContent(read_mode).length();
    }

    /**
     * Queues the whole content in one pass. A blank utterance with id "-1" flushes the queue
     * first, every chunk is added after it, and a blank with id "-2" is added last, even when the
     * content is empty.
     */
    public void mySpeak(int read_mode) {
        if (tts != null) {
            if (tts.isSpeaking()) {
                stop_by_user = true;
                tts.pause();
            }
            stop_sign = false;
            EBook_GlobalVariable.set_load_pos_by_read();
            EBook_GlobalVariable.resetBeginAndEnd();
             // This local shadows the curspeakText field, so the field keeps whatever text
             // SpeakNext or SpeakPre last stored.
             String curspeakText = BookPageFactory.getInstance().getContent(read_mode);
            if (curspeakText != null && !curspeakText.equals("")) {
                param.clear();
                param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "-1");
                tts.speak("                    ", TextToSpeech.QUEUE_FLUSH, param);

                // The chunk indexes are the fields, so SpeakNext goes on after what is queued
                // here. This local speakID grows by 1 per chunk, not by 2.
                endIndex = startIndex = 0;
                int speakID = 1;
                while (endIndex < curspeakText.length()) {
                    while (endIndex < curspeakText.length()) {
                        char curchar = curspeakText.charAt(endIndex);
                        if (Character.isLetter(curchar) || Character.isDigit(curchar)) {
                            break;
                        }
                        ++endIndex;
                    }
                    while (endIndex < curspeakText.length()) {
                        char curchar = curspeakText.charAt(endIndex);
                        if (!Character.isLetter(curchar) && !Character.isDigit(curchar)) {
                            break;
                        }
                        ++endIndex;
                    }
                    while (endIndex < curspeakText.length()) {
                        char curchar = curspeakText.charAt(endIndex);
                        if (Character.isLetter(curchar) || Character.isDigit(curchar)) {
                            break;
                        }
                        ++endIndex;
                    }
                    param.clear();
                    if (endIndex < curspeakText.length()) {
                        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                String.valueOf((endIndex - startIndex)
                                        * EBook_Utils.OFFSET + speakID));
                    } else {
                        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                String.valueOf((endIndex - startIndex)
                                        * EBook_Utils.OFFSET + 0));
                    }
                    String word_show_str = String.valueOf(curspeakText
                            .subSequence(startIndex, endIndex));
                    if (read_mode == ONE_WORD) {
                        String word = EBook_Utils.searchWord(word_show_str);
                        if (word != null)
                            word_show_str = word_show_str + ","
                                    + word
                                    + mContext.getString(R.string.ebook_token_de)
                                    + word_show_str;
                    }
                    // QUEUE_ADD keeps every chunk after the flushing blank, in page order.
                    tts.speak(word_show_str, TextToSpeech.QUEUE_ADD, param);
                    speakID++;
                    startIndex = endIndex;
                }
            }
            param.clear();
            param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "-2");
            tts.speak("                    ", TextToSpeech.QUEUE_ADD, param);
        }
    }

    public void setToReader(Handler toReader) {
        this.toReader = toReader;
    }


    /**
     * Waits 50 ms so a following touch can set is_double_click or is_two_finger, then posts
     * msgType to handler only if neither flag cancels it. is_double_click is cleared afterwards
     * either way.
     */
    class GestureDelayThread extends Thread {
        private int msgType;

        public GestureDelayThread(int msgType) {
            this.msgType = msgType;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!is_double_click && msgType == 0) {
                handler.sendEmptyMessage(msgType);
            } else if (!is_two_finger && !is_double_click && msgType == GESTURE_POINT_UP) {
                handler.sendEmptyMessage(msgType);
            }
            is_double_click = false;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view. doActionUp therefore runs there, even when GestureDelayThread posts
     * the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GESTURE_POINT_UP:
                {
                    doActionUp();
                    break;
                }
                // Message 10 re-lays out the page lines, then redraws and speaks the next chunk.
                case 10: {
                    BookPageFactory.getInstance().resetM_lines();
                    Log.i("MYVIEW","In pageWidget new Handler!");
                    reDrawAndSpeak();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called during construction and after a configuration change; it puts the drag point at
     * (0.01, 0.01) and the corner at the origin.
     */
    private void resetTouchLocation(){
        mTouch.x = 0.01f;
        mTouch.y = 0.01f;
        mCornerX = 0;
        mCornerY = 0;
    }

    /**
     * Intersects line P1P2 with line P3P4 using y = ax + b, where b = (x1*y2 - x2*y1) / (x1 - x2).
     * Example: (0,0)-(2,2) and (0,2)-(2,0) give a1 = 1, b1 = 0, a2 = -1, b2 = 2, so the crossing
     * is (1,1). Vertical or parallel lines divide by zero and give an infinite or NaN point
     * instead of an exception.
     */
    public PointF getCross(PointF P1, PointF P2, PointF P3, PointF P4) {
        PointF CrossP = new PointF();
        // 二元函数通式： y=ax+b
        float a1 = (P2.y - P1.y) / (P2.x - P1.x);
        float b1 = ((P1.x * P2.y) - (P2.x * P1.y)) / (P1.x - P2.x);

        float a2 = (P4.y - P3.y) / (P4.x - P3.x);
        float b2 = ((P3.x * P4.y) - (P4.x * P3.y)) / (P3.x - P4.x);
        CrossP.x = (b2 - b1) / (a1 - a2);
        CrossP.y = a1 * CrossP.x + b1;
        return CrossP;
    }

    private PointF mTouch = new PointF();//当前拖拽点的坐标
    private PointF mBezierStart1 = new PointF();//贝塞尔曲线起始点
    private PointF mBezierControl1 = new PointF();//贝塞尔曲线控制点
    /**
     * canDragOver compares this against a tenth of the width.
     */
    private float mTouchToCornerDis;
    private PointF mBezierStart2 = new PointF();//第二条线的起始点   
    private PointF mBezierControl2 = new PointF();//第二条线的控制点   
    private String bookName = "";
    /**
     * Set by the first vertical swipe. From then on onDraw fills the view with gray before drawing
     * the page, so the gray shows wherever the bitmap is transparent.
     */
    public boolean has_choose;

    public void setBookName(String str) {
        bookName = str;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (has_choose) {
            canvas.drawColor(0xffaaaaaa);
        }
        drawCurrentPageArea(canvas, mCurPageBitmap);
    }

    /**
     * 画当前页
     */
    private void drawCurrentPageArea(Canvas canvas, Bitmap bitmap) {
        // The bitmap is null before the first layout and after recycleBitmap; in that case nothing
        // is drawn.
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * 创建阴影的GradientDrawable
     */
    private void createDrawable() {
        // Folder shadows fade from fully transparent to 0xB0 alpha. Back shadows fade from opaque
        // to transparent, and front shadows from half alpha (0x80) to transparent. The orientation
        // decides which end holds the first color.
        int[] color = {0x00333333, 0xB0333333};
        //整个翻页效果中右边卷了一角的阴影效果
        mFolderShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
        mFolderShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //整个翻页效果中左边卷了一角上阴影效果
        mFolderShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
        mFolderShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        //左上到右下角的背景阴影效果
        mBackShadowColors = new int[2];
        mBackShadowColors[0] = 0xff111111;
        mBackShadowColors[1] = 0x00111111;
        //右下到左上方向角背景阴影效果
        mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mBackShadowColors);
        mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //左下到右上方向角背景阴影效果
        mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
        mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);


        //左向右的翻页阴影
        mFrontShadowColors = new int[2];
        mFrontShadowColors[0] = 0x80111111;
        mFrontShadowColors[1] = 0x00111111;
        //绘制水平方向（左->右）阴影效果
        mFrontShadowDrawableVLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mFrontShadowColors);
        mFrontShadowDrawableVLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //绘制右到左
        mFrontShadowDrawableVRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mFrontShadowColors);
        mFrontShadowDrawableVRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        //绘制上到下
        mFrontShadowDrawableHTB = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mFrontShadowColors);
        mFrontShadowDrawableHTB.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //绘制下到上
        mFrontShadowDrawableHBT = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, mFrontShadowColors);
        mFrontShadowDrawableHBT.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * 当前页阴影
     */
    public void drawCurrentPageShadow(Canvas canvas) {
        // Example with mIsRTandLB false, mTouch (500,800) and mBezierControl1 (600,700):
        // atan2(100, -100) is 3π/4, so degree is -π/2. This gives d1 ≈ 0 and d2 = -35.35, so the
        // path starts at (500, 835.35).
        double degree;
        if (mIsRTandLB) {
            degree = Math.PI / 4 - Math.atan2(mBezierControl1.y - mTouch.y, mTouch.x - mBezierControl1.x);
        } else {
            degree = Math.PI / 4 - Math.atan2(mTouch.y - mBezierControl1.y, mTouch.x - mBezierControl1.x);
        }
        double d1 = Math.cos(degree) * 35.35;
        double d2 = Math.sin(degree) * 35.35;
        float x = (float) (mTouch.x + d1);
        float y;
        if (mIsRTandLB) {
            y = (float) (mTouch.y + d2);
        } else {
            y = (float) (mTouch.y - d2);
        }
        mPath1.reset();
        mPath1.moveTo(x, y);
        mPath1.lineTo(mTouch.x, mTouch.y);
        mPath1.lineTo(mBezierControl1.x, mBezierControl1.y);
        mPath1.lineTo(mBezierStart1.x, mBezierStart1.y);
        mPath1.close();
        float rotateDegrees;
        canvas.save();

        // The XOR and then INTERSECT clip keeps pixels inside mPath1 that lie outside mPath0.
        canvas.clipPath(mPath0, Region.Op.XOR);
        canvas.clipPath(mPath1, Region.Op.INTERSECT);
        int leftx;
        int rightx;
        GradientDrawable mCurrentPageShadow;
        // mIsRTandLB picks which side of mBezierControl1 the 25-pixel strip lies on and which
        // gradient direction is used. The strip runs mMaxLength upward from the control point
        // before the canvas is rotated.
        if (mIsRTandLB) {     //左下及右上
            leftx = (int) (mBezierControl1.x);
            rightx = (int) mBezierControl1.x + 25;
            mCurrentPageShadow = mFrontShadowDrawableVLR;
        } else {
            leftx = (int) (mBezierControl1.x - 25);
            rightx = (int) mBezierControl1.x + 1;
            mCurrentPageShadow = mFrontShadowDrawableVRL;
        }
        // The canvas is rotated about mBezierControl1 so that the upright strip lines up with the
        // segment from mTouch to that control point.
        rotateDegrees = (float) Math.toDegrees(Math.atan2(mTouch.x - mBezierControl1.x, mBezierControl1.y - mTouch.y));
        canvas.rotate(rotateDegrees, mBezierControl1.x, mBezierControl1.y);
        mCurrentPageShadow.setBounds(leftx, (int) (mBezierControl1.y - mMaxLength), rightx, (int) (mBezierControl1.y));
        mCurrentPageShadow.draw(canvas);
        canvas.restore();

        mPath1.reset();
        mPath1.moveTo(x, y);
        mPath1.lineTo(mTouch.x, mTouch.y);
        mPath1.lineTo(mBezierControl2.x, mBezierControl2.y);
        mPath1.lineTo(mBezierStart2.x, mBezierStart2.y);
        mPath1.close();
        canvas.save();
        canvas.clipPath(mPath0, Region.Op.XOR);
        canvas.clipPath(mPath1, Region.Op.INTERSECT);
        canvas.clipRect(0, 0, mWidth, mHeight);
        int top;
        int bottom;

        if (mIsRTandLB) {
            top = (int) mBezierControl2.y;
            bottom = (int) (mBezierControl2.y + 25);
            mCurrentPageShadow = mFrontShadowDrawableHTB;
        } else {
            top = (int) (mBezierControl2.y - 25);
            bottom = (int) (mBezierControl2.y + 1);
            mCurrentPageShadow = mFrontShadowDrawableHBT;
        }
        rotateDegrees = (float) Math.toDegrees(Math.atan2(mBezierControl2.y - mTouch.y, mBezierControl2.x - mTouch.x));
        canvas.rotate(rotateDegrees, mBezierControl2.x, mBezierControl2.y);
        // When the second control point lies above the view, mHeight is subtracted from its y
        // before measuring. If the distance exceeds mMaxLength, the strip is shifted left by that
        // distance rather than ending at the control point.
        float controlY;
        if (mBezierControl2.y < 0)
            controlY = mBezierControl2.y - mHeight;
        else
            controlY = mBezierControl2.y;

        int controlDistance = (int) Math.hypot(mBezierControl2.x, controlY);
        if (controlDistance > mMaxLength)
            mCurrentPageShadow.setBounds((int) (mBezierControl2.x - 25) - controlDistance, top, (int) (mBezierControl2.x + mMaxLength) - controlDistance, bottom);
        else
            mCurrentPageShadow.setBounds((int) (mBezierControl2.x - mMaxLength), top, (int) (mBezierControl2.x), bottom);

        mCurrentPageShadow.draw(canvas);
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, each draw pass copies its position into mTouch and requests
        // another redraw, so the drag point follows the animation frame by frame.
        if (mScroller.computeScrollOffset()) {
            float x = mScroller.getCurrX();
            float y = mScroller.getCurrY();
            mTouch.x = x;
            mTouch.y = y;
            postInvalidate();
        }
    }

    public void abortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Integer division is used: a 1080-pixel width needs a distance above 108.
     */
    public boolean canDragOver() {
        if (mTouchToCornerDis > mWidth / 10)
            return true;
        return false;
    }

    /**
     * Returns true when mCornerX is 0 or negative, that is, when the drag corner is on the left
     * edge.
     */
    public boolean DragToRight() {
        if (mCornerX > 0)
            return false;
        return true;
    }

    /**
     * Selects the gradient drawables and the signs that drawCurrentPageShadow uses.
     */
    private boolean mIsRTandLB;//是否属于右上左下    

    public void calcCornerXY(float x, float y) {

    }
}
