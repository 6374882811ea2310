/*
 * Reads a .docx or .doc document, either from a path on the device or after a download, and turns
 * its characters into braille cells. The user moves through the text page by page and seven
 * characters at a time, hears each window's dot numbers and can feel them as vibrations. Loading
 * runs as messages on mHandler: execDataSource shows a loading dialog and either posts
 * CMD_DOWN_FINISH or starts DownLoaderTask, and the handler passes the file's text to
 * showBrialleWord, which posts CMD_SHOW_PAGE so goNextPage cuts the first page. The page and
 * window methods keep pageStartSymbol, nPageLen and sBraille in step, and their moves end in
 * setHighLightArea, which paints and speaks the window. Touches go through dispatchTouchEvent to a
 * gesture detector that hit-tests the buttons and maps flings to moves, the speech engine's
 * completion messages advance the window, and onDestroy saves the page and window as a bookmark
 * that is read back at start.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.loading.ZLoadingDialog;
import cn.evvetia.starlib.loading.Z_TYPE;
import cn.evvetia.starlib.onlinereader.ttsSynthesizer;
import cn.evvetia.starlib.radiowork.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BrailleTouchActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BrailleTouchActivity";
    private SharedPreferences mSharedPreferences;
    /**
     * The name extra. It is shown as the title up to its first dot, used as the bookmark key and
     * used as the base of the downloaded file's name.
     */
    private String sTitle = null;
    /**
     * The url extra: either a path that exists on the device, which is read in place, or an
     * address handed to DownLoaderTask.
     */
    private String sTitleUrl = null;
    /**
     * The style extra. The handler reads the file as .docx for "docx|" and as .doc for "doc|",
     * ignoring case.
     */
    private String sTitleStyle = null;

    DownLoaderTask downTask = null;

    /**
     * Folder under the app's external downloads directory where downloads are stored.
     * execDataSource sets it in both of its branches.
     */
    public String sdPath = "";
    public String sOutZipFile = "";
    /**
     * File name inside sdPath: sTitle in the local case, or sTitle plus .docx or .doc for a
     * download.
     */
    public String sDownRar = "";

    /**
     * tv_bword holds the current page; at first it holds the whole text, which goNextPage
     * measures. tv_braille shows the dot digits of the highlighted window.
     */
    TextView tv_bword = null;
    TextView tv_braille = null;

    /**
     * The highlight window is the range [start, end) of offsets into the current page, not into
     * the whole text. It is HIGH_LIGHT_OFFSET (7) characters wide unless it is clipped at the end
     * of a page.
     */
    int nHighLightStart = 0;
    static private final int HIGH_LIGHT_OFFSET = 7;

    int nHighLightEnd = HIGH_LIGHT_OFFSET;

    /**
     * sBraille is the current page's text, and sCurBraille is the window that setHighLightArea
     * cuts from it.
     */
    String sBraille = "";
    String sCurBraille = "";
    /**
     * Rebuilt from sBraille on each page change, which drops the spans that setHighLightArea piled
     * onto the previous page.
     */
    SpannableString ssBraille = null;

    Button btn_preBraille = null;
    Button btn_play = null;
    Button btn_nextBraille = null;
    Button btn_LastPage = null;
    Button btn_NextPage = null;

    /**
     * Which of the six dots the cell in the play dialog raises. The dot buttons' click listeners
     * read these to choose a long or a short vibration.
     */
    public boolean bBrialleOne = false;
    public boolean bBrialleTwo = false;
    public boolean bBrialleThree = false;
    public boolean bBrialleFour = false;
    public boolean bBrialleFive = false;
    public boolean bBrialleSix = false;

    public int nCurBraille = 0;
    /**
     * Copy of the cells of the played window. It is static so the dialog's next-cell button can
     * reopen Braille_Output on it, and iCurBrialle is the index of the cell shown.
     */
    public static String[] sNextBraille;
    public static int iCurBrialle = 0;
    public static int nBrilleCount = 0;

    public static int nArrAnswer;
    /**
     * True while a vibration sequence runs. Dot-button taps and new sequences are ignored until
     * Task clears it.
     */
    public static boolean mbIsVrbrate = false;
    /**
     * Dot digits of the cell in the dialog, replayed by the vibrate button.
     */
    public String vrbrate_str = "";

    public String sEditText = "";
    public String sBrailleShow = "";

    public static String sBrailleOut = "";

    /**
     * Timer that clears mbIsVrbrate 500 ms after a vibration sequence. A new one replaces it for
     * each sequence.
     */
    private Timer mTimer = null;
    private Task mTask = null;

    /**
     * Converts between dot-point strings, braille characters and digit strings, and sends a cell
     * to the device.
     */
    private usbComm m_usbComm = null;

    /**
     * The whole converted and filtered text. Every page is a substring of it.
     */
    String sBrailleContent = null;

    public GestureDetector mGestureDetector;

    /**
     * Message codes for mHandler. CMD_DOWN_FINISH starts reading the file, and CMD_SHOW_PAGE shows
     * the first page.
     */
    public static final int CMD_DOWN_FINISH = 0;
    public static final int CMD_SHOW_PAGE = 204;

    private String voicer = "xiaoyan";
    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    private String curLang = "CHINESE"; // 当前语言标志

    public static final String PREFER_NAME = "com.iflytek.setting";

    /**
     * Static, so it is fetched once and shared by later instances of this screen.
     */
    public static AccessibilityManager mAccessibilityManager;
    /**
     * Dot digits of the last highlighted window. go_Braille_output splits it into cells.
     */
    String sCurBraillePoint = "";

    // 当前页在全文中的开始位置
    private int pageStartSymbol = 0;

    /**
     * Bookmark holding the start of the current page in the whole text. It is saved on destroy and
     * restored as pageStartSymbol.
     */
    private int nSaveAccPoint = 0;

    private boolean bMoveMode = false;

    /**
     * Length of the page shown. goNextBraille turns the page when the window reaches it, and
     * goPrePage steps back by it.
     */
    private int nPageLen = 0;
    /** Length of a full page, the last one goNextPage cut before the end of the text. */
    private int nFullPageLen = 0;

    /**
     * Loading dialog, created on CMD_LOAD_RUN and dismissed on CMD_LOAD_FINISH or CMD_DOWN_FAIL.
     * It is null while none is shown.
     */
    ZLoadingDialog zLoadingDialog = null;
    public static final int CMD_LOAD_RUN = 201;
    public static final int CMD_LOAD_FINISH = 202;
    public static final int CMD_VOICE_FINISH = ttsSynthesizer.VOICE_COMPLETE;

    /**
     * nTotalBookLen is the length of the whole text. nTotalRead adds the length reached on each
     * finished page, and goNextBraille stops once it reaches the total.
     */
    private int nTotalBookLen = 0;
    private int nTotalRead = 0;

    Button btnBack = null;
    Button btnRightMenu = null;

    /**
     * Speech speed sent to the engine in steps of 10 from the menu. It starts at 0 here, not at
     * the engine's current speed.
     */
    int voiceSpeed = 0;
    int voiceVulume = 0;

    /**
     * Used by the menu's volume items on the music stream.
     */
    private AudioManager audioManager = null;

    /**
     * Created on the main thread while the activity is built, so every case runs there. Its
     * messages come from this screen, DownLoaderTask and the speech engine.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CMD_DOWN_FINISH: {
                    try {
                        // A local file is read where it is; a downloaded one from the download folder.
                        String filename = isPathExist(sTitleUrl) ? sTitleUrl : sdPath + sDownRar;

                        // The style must be "docx|" or "doc|" in either case; any other value shows
                        // nothing.
                        if (sTitleStyle.equalsIgnoreCase("docx|")) {
                            showBrialleWord(docxRead.readDocx(filename));
                        } else if (sTitleStyle.equalsIgnoreCase("doc|")) {
                            showBrialleWord(docxRead.readDoc(filename));
                        }
                    } catch (Exception e) {
                        // Any failure while reading or converting the file is announced as a
                        // document that can't be read, and the screen closes.
                        e.printStackTrace();
                        HomeActivity.tts.speak("无法朗读当前文档 ");
                        finish();
                    }
                }
                break;

                case CMD_SHOW_PAGE:
                    // LOAD_FINISH is queued before the page is built, so the loading dialog closes
                    // on the next pass of the queue, after goNextPage has run.
                    Message message = mHandler.obtainMessage();
                    message.what = CMD_LOAD_FINISH;
                    mHandler.sendMessage(message);

                    // This runs one loop pass after showBrialleWord put the full text in tv_bword,
                    // so goNextPage measures the visible lines of that text to cut the first page.
                    goNextPage();

                    break;

                case CMD_LOAD_RUN:
                    // A second CMD_LOAD_RUN while a dialog is up does not stack another dialog.
                    if (zLoadingDialog == null) {
                        zLoadingDialog = new ZLoadingDialog(BrailleTouchActivity.this);
                        zLoadingDialog.setLoadingBuilder(Z_TYPE.SEARCH_PATH)
                                .setLoadingColor(Color.parseColor("#ff5305"))
                                .setHintText("正在加载中...")
                                .setHintTextColor(Color.GRAY)
                                .setDialogBackgroundColor(Color.parseColor("#cc111111"))
                                .show();
                    }

                    break;

                // A failed download left no file to read: the user is told, the screen closes, and
                // so does its loading dialog below.
                case DownLoaderTask.CMD_DOWN_FAIL:
                    Toast.makeText(BrailleTouchActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    finish();
                case CMD_LOAD_FINISH:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                        zLoadingDialog = null;
                    }
                    break;

                // HomeActivity.tts was given this handler; its VOICE_COMPLETE at the end of each
                // spoken window moves the highlight on by one window.
                case CMD_VOICE_FINISH:
                    goNextBraille();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView, because the window
        // rejects it once content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_bword);
        // Installs the title layout that holds the back and menu buttons, which are looked up
        // below through the window.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_touch_title);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //返回按钮
        btnBack = getWindow().findViewById(R.id.back);
        btnBack.setContentDescription("返回");
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        //右侧按钮
        btnRightMenu = getWindow().findViewById(R.id.RightMenu);
        btnRightMenu.setContentDescription("菜单");
        if (btnRightMenu != null) {
            btnRightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
        }

        Context context = getApplicationContext();
        if (mAccessibilityManager == null) {
            mAccessibilityManager = (AccessibilityManager) context
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        touchinit();
    }

    private void touchinit() {
        tv_bword = findViewById(R.id.tv_bword);
        // Lets the text scroll. setHighLightArea later swaps this for LinkMovementMethod.
        tv_bword.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_braille = findViewById(R.id.tv_braille);
        btn_preBraille = findViewById(R.id.preBraille);
        btn_play = findViewById(R.id.playOrPause);
        btn_nextBraille = findViewById(R.id.NextBraille);
        btn_LastPage = findViewById(R.id.LastPage);
        btn_NextPage = findViewById(R.id.NextPage);

        btn_preBraille.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_LastPage.setOnClickListener(this);
        btn_NextPage.setOnClickListener(this);
        btn_nextBraille.setOnClickListener(this);

        tv_bword.setOnClickListener(this);

        // One converter shared by highlighting, the play dialog and the USB send.
        m_usbComm = new usbComm(BrailleTouchActivity.this);

        // Speech-complete messages now come to mHandler, which advances the window. onDestroy sets
        // the handler back to null.
        HomeActivity.tts.setmHandler(mHandler);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        sTitle = name;
        setTitle(name);

        sTitleUrl = intent.getStringExtra("url");
        sTitleStyle = intent.getStringExtra("style");
        // This runs before execDataSource so the saved page start and window are in place when the
        // first page is cut.
        GetMarkByPreference();//获取上次记录书签

        TextView titleText = getWindow().findViewById(R.id.title);
        if (titleText != null) {
            // Shows the part of the name before the first dot, so "book.docx" shows "book".
            titleText.setText(name.substring(0, name.indexOf(".")));
        }

        execDataSource();

        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);

        // Fed with every touch on the screen by dispatchTouchEvent.
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            //移动的最大垂直距离和移动的最小水平距离
            final float verticalMinDistance = 150;
            //移动的最小速率
            final float minVelocity = 150;
            boolean iScroll = true;
            int isScrollOrFling = 0;

            //按下时判断是否落在某个按钮区域内
            @Override
            public boolean onDown(MotionEvent e) {
                // With touch exploration on, a one-pointer press does not trigger any button by
                // its position; it only resets the fling flags.
                if (BrailleTouchActivity.mAccessibilityManager.isTouchExplorationEnabled()) {
                    if (e.getPointerCount() == 1) {
                        iScroll = true;
                        bMoveMode = false;
                        return false;
                    }
                }

                // These are screen coordinates, compared with each button's position in the
                // window. The two agree when the window starts at the screen's corner.
                float x = e.getRawX();
                float y = e.getRawY();

                // The first button that contains the point acts, and it acts on the press. A fling
                // that starts on a button therefore also triggers that button.
                if (isControlRange(btn_nextBraille, x, y)) {
                    goNextBraille();
                } else if (isControlRange(btn_preBraille, x, y)) {
                    goPreBraille();
                } else if (isControlRange(btn_play, x, y)) {
                    go_Braille_output();
                } else if (isControlRange(btn_LastPage, x, y)) {
                    // Page jumps reset the window to 0..7 first, because the page methods
                    // highlight with whatever window is current.
                    nHighLightStart = 0;
                    nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                    goPrePage();
                } else if (isControlRange(btn_NextPage, x, y)) {
                    nHighLightStart = 0;
                    nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                    goNextPage();
                }else if (isControlRange(btnBack, x, y)) {
                    finish();
                }else if (isControlRange(btnRightMenu, x, y)) {
                    showPopupMenu(btnRightMenu);
                }

                return false;
            }

            //手指轻触屏幕一段时间后（超过瞬时事件的时间），一个MotionEvent ACTION_DOWN触发
            @Override
            public void onShowPress(MotionEvent e) {}
            //用户（轻触触摸屏后）松开后，由一个1个MotionEvent ACTION_UP触发
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
            // 手指按在触摸屏上，它的时间范围在按下起效，在长按之前有效
            @Override
            public void onLongPress(MotionEvent e) {}

            //用户按下触摸屏，并拖动，由1个MotionEvent ACTION_DOWN,多个ACTION_MOVE触发
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            //参数解释：
            //e1：第1个ACTION_DOWN MotionEvent
            //e2：最后一个ACTION_MOVE MotionEvent
            //velocityX：X轴上的移动速度，像素/秒
            //velocityY：Y轴上的移动速度，像素/秒
            //触发条件 ：1个ACTION_DOWN, 多个ACTION_MOVE ,1个ACTION_UP触发
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Vertical flings are checked first, so a diagonal fling over 100 px and 100 px/s
                // on both axes turns the page. For example, 150 px down at 400 px/s opens the next
                // page, while 150 px right moves the window forward.
                bMoveMode = true;
                iScroll = false;
                float threshold = 100;
                if(e2.getY() - e1.getY() > threshold
                        && Math.abs(velocityY) > threshold){//向下飞
                    nHighLightStart = 0;
                    nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                    goNextPage();
                }
                else if (e1.getY() - e2.getY() > threshold
                        && Math.abs(velocityY) > threshold) { //向上飞
                    nHighLightStart = 0;
                    nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                    goPrePage();
                }
                else if (e1.getX() - e2.getX() > threshold
                        && Math.abs(velocityX) > threshold) {//向左飞
                    goPreBraille();
                } else if (e2.getX() - e1.getX() > threshold
                        && Math.abs(velocityX) > threshold) {//向右飞
                    goNextBraille();
                }
                bMoveMode = false;
            return false;
            }
        });
    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // 使用XML资源文件创建菜单
        popupMenu.getMenuInflater().inflate(R.menu.touch, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Items are told apart by their title text, so the titles in the touch menu
                // resource must match these strings exactly.
                if (menuItem.getTitle().equals("语速加快")) {
                    // From 100, one more step gives 110. That value is refused but kept, so the
                    // next slow-down sets 100 again.
                    voiceSpeed+=10;
                    if (voiceSpeed > 100) {
                        HomeActivity.tts.speak("当前已是最快语速");
                        return false;
                    }
                    HomeActivity.tts.setSpeed(voiceSpeed);
                    HomeActivity.tts.speak("语速加快");
                } else if (menuItem.getTitle().equals("语速减慢")) {
                    // From 10, a step down gives 0, which is refused while the engine keeps 10.
                    // From the starting 0, the first step gives -10 and is refused too.
                    voiceSpeed-=10;
                    if (voiceSpeed <= 0) {
                        HomeActivity.tts.speak("当前已是最慢语速");
                        return false;
                    }
                    HomeActivity.tts.setSpeed(voiceSpeed);
                    HomeActivity.tts.speak("语速减慢");
                } else if (menuItem.getTitle().equals("音量增加")) {
                    if (audioManager != null) {
                        // Raises the media stream by one step and shows the system volume bar.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                        HomeActivity.tts.speak("音量增加");
                    }
                } else if (menuItem.getTitle().equals("音量减少")) {
                    if (audioManager != null) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                        HomeActivity.tts.speak("减少音量");
                    }
                } else if (menuItem.getTitle().equals("收藏")) {
                    // setfavorite announces its own result before this second message.
                    setfavorite();
                    HomeActivity.tts.speak("收藏成功");
                }

                // 菜单项被点击时的处理逻辑
                return true;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {}
        });

        // 显示菜单
        popupMenu.show();
    }

    /**
     * The bounds are exclusive. For a button at left 0 that is 100 px wide, x of 0 or 100 falls
     * outside and only values strictly between them fall inside.
     */
    private boolean isControlRange(Button btnControl, float x, float y) {
        int[] location = new int[2];
        btnControl.getLocationInWindow(location);

        int left = location[0];
        int top = location[1];
        int right = left + btnControl.getWidth();
        int bottom = top + btnControl.getHeight();

        if (x > left && x < right && y > top && y < bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Touch events go only to the gesture detector and super is not called, so no view on the
     * screen receives touches. The buttons react through onDown's hit test instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    private void execDataSource() {
        // Queued first, so the loading dialog is shown before the read or download result is
        // handled.
        Message message = mHandler.obtainMessage();
        message.what = CMD_LOAD_RUN;
        mHandler.sendMessage(message);

        // A url that is a local file goes straight to reading; any other is downloaded into sdPath
        // first, unless an earlier download is there.
        if (isPathExist(sTitleUrl)) {
            sDownRar = sTitle;
            // Set here too, although the handler reads sTitleUrl itself when that path exists.
            sdPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/BrailleRead/";

            Message finished = mHandler.obtainMessage();
            finished.what = CMD_DOWN_FINISH;
            mHandler.sendMessage(finished);
        } else {
            sdPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/BrailleRead/";

            sOutZipFile = sdPath + sTitle;

            // mkdir makes only the last folder. getExternalFilesDir has already created the
            // downloads folder above it.
            if (!isPathExist(sdPath)) {
                File file = new File(sdPath);
                if (!file.exists()) {
                    file.mkdir();
                }
            }

            // ".docx" is tested first because ".doc" also matches inside ".docx". indexOf > 0
            // ignores a match at the very start of the url.
            if (sTitleUrl.indexOf(".docx") > 0) {
                sDownRar = sTitle + ".docx";
            } else if (sTitleUrl.indexOf(".doc") > 0) {
                sDownRar = sTitle + ".doc";
            }

            // A file left by an earlier download is read without downloading it again.
            if (isPathExist(sdPath + sDownRar)) {
                Message finished = mHandler.obtainMessage();
                finished.what = CMD_DOWN_FINISH;
                mHandler.sendMessage(finished);
            } else {
                // The task is given mHandler, and its failure arrives there as
                // DownLoaderTask.CMD_DOWN_FAIL.
                downTask = new DownLoaderTask(sTitleUrl, sdPath, sDownRar, this, mHandler);
                downTask.execute();
            }
        }
    }

    /**
     * new File(null) throws NullPointerException, so a missing url extra fails here.
     */
    public static boolean isPathExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Each character goes through getBrailleFromF8Code. The loop breaks after index 10001, so at
     * most 10002 characters are converted and the rest of the document is dropped.
     */
    public String BrailleFont2Unicode(String content) {
        int nLen = content.length();
        String sBraille = "";

        for (int i = 0; i < nLen; i++) {
            String sCode = content.substring(i, i + 1);
            sBraille = sBraille + getBrailleFromF8Code(sCode);

            if (i > 10000)
                break;
        }

        return sBraille;
    }

    /**
     * arrBraille and arrPoint are read at the same index. The first entry equal to sCode gives its
     * point string, which transDataToBrialle turns into the output, and a character with no entry
     * is returned unchanged.
     */
    public String getBrailleFromF8Code(String sCode) {
        String sRet = "";
        String sPoint = "";
        int nCount = wordCodeToBraille.arrBraille.length;
        for (int i = 0; i < nCount; i++) {
            if (wordCodeToBraille.arrBraille[i].equals(sCode)) {
                sPoint = wordCodeToBraille.arrPoint[i];
                break;
            }
        }

        if (sPoint.length() > 0) {
            usbComm usb = new usbComm(this);
            sRet = usb.transDataToBrialle(sPoint);
        } else {
            sRet = sCode;
        }

        return sRet;
    }


    /**
     * Converts the document text, filters it, stores it as the whole book and shows it. It then
     * queues CMD_SHOW_PAGE so the first page is cut on a later loop pass.
     */
    private void showBrialleWord(String word) {
        sBrailleContent = word;
        sBrailleContent = BrailleFont2Unicode(sBrailleContent);

        String sOut = "";
        for (int i = 0; i < sBrailleContent.length(); i++) {
            String sBit = sBrailleContent.substring(i, i + 1);

            // 跳过单字节字符和特定的三字节字符
            byte[] bytes = sBit.getBytes();
            // getBytes uses the platform charset, which is UTF-8 on Android, so one byte means
            // ASCII. Letters, digits, spaces and line breaks are therefore all dropped, and the
            // text becomes one run.
            int nLen = bytes.length;
            if (nLen == 1) {

            } else if (nLen == 3) {
                // Only this one three-byte sequence is dropped. Other three-byte characters, such
                // as braille cells and CJK, are kept, as is anything longer.
                if ((bytes[0] == -18) && (bytes[1] == -119) && (bytes[2] == -77)) {
                } else {
                    sOut = sOut + sBit;
                }
            } else {
                sOut = sOut + sBit;
            }
        }
        sBrailleContent = sOut;

        // Measured after filtering, so it matches the offsets used by the page methods.
        this.nTotalBookLen = sBrailleContent.length();

        tv_bword.setText(sBrailleContent);

        Message message = mHandler.obtainMessage();
        message.what = CMD_SHOW_PAGE;
        mHandler.sendMessage(message);
    }

    /**
     * Cuts the next page from sBrailleContent at pageStartSymbol. The page length is the number of
     * characters on the fully visible lines of what tv_bword holds now: the whole text on the
     * first call, and the previous page after that.
     */
    private void goNextPage() {
        // A pageStartSymbol at or past the end means the last page was already shown.
        if (pageStartSymbol>= sBrailleContent.length()) {
            Toast.makeText(BrailleTouchActivity.this, "已经读完", Toast.LENGTH_LONG).show();
            return;
        }

        // Records the start of the page about to be cut as the bookmark.
        if (nSaveAccPoint != pageStartSymbol) {
            nSaveAccPoint = pageStartSymbol;
        }

        int viewHeight = tv_bword.getHeight();

        int scrollY = tv_bword.getScrollY();
        Layout layout = tv_bword.getLayout();
        int topLine    = layout.getLineForVertical(scrollY);
        int bottomLine = layout.getLineForVertical((scrollY + viewHeight));
        if (tv_bword.getHeight() < layout.getLineBottom(bottomLine)) {
            bottomLine--;
        }

        // The line offsets belong to the text now in the view, so adding pageStartSymbol maps them
        // into the whole text. With no scroll, the top line starts at 0 and start equals
        // pageStartSymbol.
        int start = pageStartSymbol + tv_bword.getLayout().getLineStart(topLine);
        int end = pageStartSymbol + tv_bword.getLayout().getLineEnd(bottomLine);

        // The last page ends with the text.
        if (end >= sBrailleContent.length()) {
            end = sBrailleContent.length();
        } else {
            nFullPageLen = end - start;
        }
        // An empty measure falls back to an end offset of 250 in the whole text.
        if ((end - start) <= 0)
            end = 250;

        String sTxt = sBrailleContent.substring(start, end);
        nPageLen = sTxt.length();

        // Example: a start of 300 with 290 characters shown leaves pageStartSymbol at 590, the end
        // of this page.
        pageStartSymbol += nPageLen;
        tv_bword.setText(sTxt);

        sBraille = sTxt;
        ssBraille = new SpannableString(sBraille);

        // The window indices are kept as they are, so callers set them before calling;
        // setHighLightArea clips them to this page.
        setHighLightArea(nHighLightStart, nHighLightEnd);
    }

    private void goPrePage() {
        if (pageStartSymbol < 0) {
            return;
        }

        // The lines visible now give a second page length, which is used when no full page has
        // been cut yet.
        int viewHeight = tv_bword.getHeight();
        int scrollY = tv_bword.getScrollY();
        Layout layout = tv_bword.getLayout();

        int topLine    = layout.getLineForVertical(scrollY);
        int bottomLine = layout.getLineForVertical((scrollY + viewHeight));
        if (tv_bword.getHeight() < layout.getLineBottom(bottomLine)) {
            bottomLine--;
        }

        if (pageStartSymbol <= 0) {
            Toast.makeText(BrailleTouchActivity.this, "已经是第一页", Toast.LENGTH_LONG).show();
            return;
        }

        // pageStartSymbol is the end of the page shown, so the page before it ends where the shown
        // one begins, and is a full page (or the lines that fit, if none was cut yet).
        int end  = pageStartSymbol - nPageLen;
        // Example: with 600..900 shown, pageStartSymbol is 900 and nPageLen is 300, so end is 600.
        // With nFullPageLen at 300, start is 300.
        int start = Math.max(0, end - Math.max(nFullPageLen,
                layout.getLineEnd(bottomLine) - layout.getLineStart(topLine)));

        // An end of 0 means the page shown starts the text.
        if (end == 0) {
            Toast.makeText(BrailleTouchActivity.this, "已经是第一页", Toast.LENGTH_LONG).show();
            return;
        }

        // This is reached only when neither length is positive, since otherwise start is below
        // end.
        if ((end - start) <= 0) {
            if (pageStartSymbol - end == end)
                start = 0;
            else
                start = pageStartSymbol - end; // 我们返回上一页，所以用结束点
        }

        String sTxt = sBrailleContent.substring(start, end);

        // pageStartSymbol becomes the end of the page just shown, and the bookmark its start.
        pageStartSymbol = end;
        nPageLen = sTxt.length();
        // Here the bookmark is set straight to the new page's start, whereas goNextPage takes it
        // from the old pageStartSymbol.
        nSaveAccPoint = start;
        tv_bword.setText(sTxt);

        sBraille = sTxt;
        ssBraille = new SpannableString(sBraille);

        setHighLightArea(nHighLightStart, nHighLightEnd);
    }

    /**
     * nStart..nEnd is clipped to sBraille. The whole page is painted white
     * first, then the window is painted blue, and the window's dot numbers are spoken and shown in
     * tv_braille.
     */
    private void setHighLightArea(int nStart, int nEnd) {
        // Example: on a 20-character page, 14..21 becomes 14..20, and 25..32 becomes 20..20, an
        // empty window.
        nEnd = Math.min(nEnd, sBraille.length());
        nStart = Math.max(0, Math.min(nStart, nEnd));
        sCurBraille = sBraille.substring(nStart, nEnd);

        // Spans are added to the same ssBraille on each call and stay until the page changes.
        ssBraille.setSpan(new BackgroundColorSpan(Color.WHITE), 0, sBraille.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_bword.setText(ssBraille);//先清除整页的高亮
        tv_bword.setMovementMethod(LinkMovementMethod.getInstance());//点击超链接有效

        ssBraille.setSpan(new BackgroundColorSpan(Color.BLUE), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_bword.setText(ssBraille);
        // The dot digits are also kept in sCurBraillePoint for the play dialog.
        String sOut = m_usbComm.transCharToBin(sCurBraille);

        sCurBraillePoint = sOut;

        String voiceText = formatBrailleVoice(sOut);
        // Every highlight is spoken, including those from page turns and taps, so each one ends in
        // a VOICE_COMPLETE that moves the window on.
        HomeActivity.tts.speak(voiceText);

        tv_braille.setText(sOut);

        tv_bword.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Swaps the digits 1 to 6 for Chinese numerals so the engine reads each dot as a number. Other
     * characters pass through, so "125" becomes "一二五".
     */
    public static String formatBrailleVoice(String sData) {
        String temp = sData.replace("1", "一");
        temp = temp.replace("2", "二");
        temp = temp.replace("3", "三");
        temp = temp.replace("4", "四");
        temp = temp.replace("5", "五");
        temp = temp.replace("6", "六");

        return temp;
    }

    /**
     * Shows one cell, sNext[iCurBrialle], as six dot buttons. Each byte minus '0' (48)
     * gives the dot number, so '1' (49) raises dot 1. '0' and any other byte set nothing.
     */
    public void Braille_Output(final String[] sNext) {
        // Created before the checks, so on a null cell it is dismissed without being shown.
        AlertDialog dialog = new AlertDialog.Builder(BrailleTouchActivity.this).create();
        View view = View.inflate(this, R.layout.brialle_input_dialog, null);
        final Button buttonone = view.findViewById(R.id.braille_one);
        final Button buttontwo = view.findViewById(R.id.braille_two);
        final Button buttonthree = view.findViewById(R.id.braille_three);
        final Button buttonfour = view.findViewById(R.id.braille_four);
        final Button buttonfive = view.findViewById(R.id.braille_five);
        final Button buttonsix = view.findViewById(R.id.braille_six);

        // Reset so the dot buttons reflect only this cell.
        bBrialleOne = false;
        bBrialleTwo = false;
        bBrialleThree = false;
        bBrialleFour = false;
        bBrialleFive = false;
        bBrialleSix = false;

        // Every dot's description starts as unraised, and the loop below switches the raised ones.
        buttonone.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_white));
        buttontwo.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_white));
        buttonthree.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_white));
        buttonfour.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_white));
        buttonfive.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_white));
        buttonsix.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_white));

        // iCurBrialle is static and indexes whichever array is passed: arrData on the first call,
        // and sNextBraille after that.
        final String sCell = sNext[iCurBrialle];

        if (sCell == null) {
            dialog.dismiss();

            return;
        }

        // Copied only while the static array is null. go_Braille_output sets it back to null, so
        // each played window is copied once and the next-cell button walks through its cells.
        if (sNextBraille == null) {
            sNextBraille = new String[sNext.length];
            for (int i=0;i<sNext.length;i++) {
                sNextBraille[i] = sNext[i];
            }
        }

        // Example: cell "125" gives bytes 49, 50 and 53, so dots 1, 2 and 5 turn black and sSpeak
        // becomes "125".
        byte[] digits = sCell.getBytes();
        String sSpeak = "";
        for (int i = 0; i < digits.length; i++) {
            int nOut = digits[i] - '0';

            switch (nOut) {
                case 0:
                    break;
                case 1:
                    buttonone.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_black));
                    buttonone.setBackgroundResource(R.drawable.braille_black);
                    bBrialleOne = true;
                    sSpeak = sSpeak + "1";
                    break;
                case 2:
                    buttontwo.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_black));
                    buttontwo.setBackgroundResource(R.drawable.braille_black);
                    bBrialleTwo = true;
                    sSpeak = sSpeak + "2";
                    break;
                case 3:
                    buttonthree.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_black));
                    buttonthree.setBackgroundResource(R.drawable.braille_black);
                    bBrialleThree = true;
                    sSpeak = sSpeak + "3";
                    break;
                case 4:
                    buttonfour.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_black));
                    buttonfour.setBackgroundResource(R.drawable.braille_black);
                    bBrialleFour = true;
                    sSpeak = sSpeak + "4";
                    break;
                case 5:
                    buttonfive.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_black));
                    buttonfive.setBackgroundResource(R.drawable.braille_black);
                    bBrialleFive = true;
                    sSpeak = sSpeak + "5";
                    break;
                case 6:
                    buttonsix.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_black));
                    buttonsix.setBackgroundResource(R.drawable.braille_black);
                    bBrialleSix = true;
                    sSpeak = sSpeak + "6";
                    break;

                default:
                    break;
            }
        }

        // Digits are spoken in the order they appear in the cell, repeats included.
        HomeActivity.tts.speak(formatBrailleVoice(sSpeak));

        vrbrate_str = sSpeak;
        // The raw cell string is sent to the device unchanged.
        m_usbComm.device_sendData(sCell);

        // Each dot button vibrates long if its dot is raised and short if not, through
        // vribrate_oneTime.
        buttonone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleOne);
            }
        });

        buttontwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleTwo);
            }
        });

        buttonthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleThree);
            }
        });

        buttonfour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleFour);
            }
        });

        buttonfive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleFive);
            }
        });

        buttonsix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vribrate_oneTime(bBrialleSix);
            }
        });

        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_Vibrate = view.findViewById(R.id.btn_vibrate);
        // vibrate_speak runs on its own thread, as it sleeps between the dots. The timer then
        // clears mbIsVrbrate 500 ms after it returns, and taps are ignored until then.
        btn_Vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mbIsVrbrate == true) {
                    return;
                }

                mbIsVrbrate = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        vibrate_speak(vrbrate_str);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (mTask != null) {
                            mTask = null;
                        }

                        // The timer is made on the worker thread. mTimer and mTask are fields
                        // shared by every tap in this dialog.
                        mTimer = new Timer();
                        mTask = new Task();
                        mTimer.schedule(mTask, 500);
                    }
                }).start();
            }
        });

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        // The last cell labels this button as exit, and earlier cells label it as next cell.
        if (iCurBrialle < (sNext.length - 1)) {
            btn_cancel.setText("下一方");
        } else {
            btn_cancel.setText("退出");
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on and reopens the dialog on the copied cells before closing this one.
                // After the last cell, the index passes the end and only the close happens.
                iCurBrialle++;

                if (iCurBrialle < sNextBraille.length) {
                    Braille_Output(sNextBraille);
                }

                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    // 单个点位的振动提示：有点长振，无点短振
    public void vribrate_oneTime(boolean bSet) {
        // Ignored while a full sequence plays, so the two don't overlap.
        if (mbIsVrbrate) {
            return;
        }

        if (bSet) {
            // 300 ms for a raised dot, 100 ms for a flat one.
            VibrateUtil.Vibrate(BrailleTouchActivity.this, 300);
        } else {
            VibrateUtil.Vibrate(BrailleTouchActivity.this, 100);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The engine is the app's one; this screen only stops listening and speaking.
            HomeActivity.tts.setmHandler(null);
            if (HomeActivity.tts.isSpeaking())
                HomeActivity.tts.pause();

            // This sits inside the try after the speech calls, so an exception from them skips
            // saving the bookmark.
            SaveMarkToPreference();
        } catch (Exception e) {
            e.getMessage();
        }

        super.onDestroy();
    }

    private void SaveMarkToPreference() {
        // Saves the page start in the whole text and the window start within that page under
        // sTitle, the key GetMarkByPreference looks up.
        Util.setBookInfoPreference(BrailleTouchActivity.this, sTitle, nSaveAccPoint, nHighLightStart);
    }

    private void GetMarkByPreference() {
        // An empty record leaves the page start at 0 and sets the window to 0..7.
        String oldData = Util.getBookInfoPreference(BrailleTouchActivity.this, sTitle);
        String sSection = "";
        String sStartOffset = "";

        if (oldData.length() > 0) {
            sSection = Util.getValidData("section=", oldData);
            sStartOffset = Util.getValidData("start=", oldData);

            // 初始化记忆点在这里设置
            if (sSection != null) {
                // Integer.parseInt throws NumberFormatException on a value that isn't a number,
                // and nothing here catches it.
                nSaveAccPoint = Integer.parseInt(sSection);

                // A saved start of 0 or less leaves pageStartSymbol at its initial 0.
                if (nSaveAccPoint > 0)
                    pageStartSymbol = nSaveAccPoint;
            } else {
                pageStartSymbol = 0;
                nSaveAccPoint = 0;
            }

            if (sStartOffset != null) {
                nHighLightStart = Integer.parseInt(sStartOffset);
                // Example: start=14 restores the window 14..21 on the first page shown.
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
            } else {
                nHighLightStart = 0;
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
            }
        } else {
            nHighLightStart = 0;
            nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
        }
    }

    /**
     * Moves the window back one step, for example start 14 becomes 7..14. When fewer than 7
     * characters lie before start, the previous page is loaded and the window is set to the last 7
     * of nPageLen (that page).
     */
    private void goPreBraille() {
        // Example: window 14..21 steps to 7..14, 7..14 steps to 0..7, and 0..7 goes to the
        // previous page.
        if ((nHighLightStart - HIGH_LIGHT_OFFSET) >= 0) {
            nHighLightEnd = nHighLightStart;
            nHighLightStart = nHighLightStart - HIGH_LIGHT_OFFSET;
            if (nHighLightStart < 0) {
                nHighLightStart = 0;
            }
        } else {
            // goPrePage first highlights and speaks with the old window; the window is then
            // replaced and highlighted again below. If goPrePage returns at the first page,
            // nPageLen is unchanged and the window moves to the end of the page shown.
            goPrePage();

            nHighLightEnd = nPageLen;
            // Example: a 300-character page gives 293..300, and a page of 5 gives -2..5, which
            // setHighLightArea clips to 0..5.
            nHighLightStart = nHighLightEnd - HIGH_LIGHT_OFFSET;
        }

        setHighLightArea(nHighLightStart, nHighLightEnd);
    }

    private void goNextBraille() {
        // nTotalRead grows only on page turns here, by the page end reached, and starts at 0 each
        // time the screen opens.
        if (this.nTotalRead >= nTotalBookLen) {
            Toast.makeText(BrailleTouchActivity.this, "已经读完", Toast.LENGTH_LONG).show();

            return;
        }

        // Example: on a 300-character page, window 294..300 has end 300, so 300 is added to
        // nTotalRead and the next page opens at 0..7.
        if (nHighLightEnd >= nPageLen) {
            this.nTotalRead = this.nTotalRead + nHighLightEnd;
            nHighLightStart = 0;
            nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
            goNextPage();
            // The new page starts at its first window.
            return;
        }

        // Example: 7..14 becomes 14..21.
        nHighLightStart = nHighLightEnd;
        nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;

        // The last window of a page is clipped. With 20 characters, 14..21 becomes 14..20, and its
        // end then turns the page on the next step.
        if ((nHighLightStart + HIGH_LIGHT_OFFSET) > sBraille.length()) {
            nHighLightEnd = sBraille.length();
        }

        setHighLightArea(nHighLightStart, nHighLightEnd);
    }

    /**
     * sCurBraillePoint holds the dot digits from the last highlight. It is split into per-cell
     * strings, and the dialog restarts at cell 0 of this window.
     */
    private void go_Braille_output() {
        String[] arrData = m_usbComm.getArrPointFromBraille(sCurBraillePoint);
        nBrilleCount = arrData.length;
        iCurBrialle = 0;
        // Cleared so Braille_Output copies this window's cells instead of keeping the previous
        // window's.
        sNextBraille = null;
        Braille_Output(arrData);
    }

    /**
     * Click path for the same controls as onDown's hit test. Because dispatchTouchEvent sends
     * touches only to the gesture detector, this runs only when a click is performed on a view by
     * means other than a touch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LastPage:
                nHighLightStart = 0;
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                goPrePage();
                break;
            case R.id.NextPage:
                nHighLightStart = 0;
                nHighLightEnd = nHighLightStart + HIGH_LIGHT_OFFSET;
                goNextPage();
                break;
            case R.id.preBraille:
                goPreBraille();
                break;
            case R.id.NextBraille:
                goNextBraille();
                break;
            case R.id.playOrPause:
                go_Braille_output();
                break;
            case R.id.tv_bword:
                // Tapping the text re-highlights and re-speaks the current window.
                setHighLightArea(nHighLightStart, nHighLightEnd);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the quiet period after a vibration sequence, letting taps vibrate again.
     */
    class Task extends TimerTask {
        public void run() {
            mbIsVrbrate = false;
        }
    }

    /**
     * Favorites are stored as a count plus entries numbered from 1. A new entry takes count + 1,
     * and an entry that already exists is not added twice.
     */
    private void setfavorite() {
        String url = Util.formatPrefenceData();
        if (Util.IsFavoriteExistUrl(BrailleTouchActivity.this, url) == true) {
            HomeActivity.tts.speak("已收藏");

            return;
        } else {
            int nCount = Util.getFavoriteCount(BrailleTouchActivity.this);

            nCount++;

            Util.setFavoriteCount(BrailleTouchActivity.this, nCount);
            Util.setPrefenceString(BrailleTouchActivity.this, nCount, url);

            HomeActivity.tts.speak("完毕收藏");
        }
    }

    /**
     * Uses the same scheme as setfavorite on the history count and entries, without speaking.
     */
    private void setHistory() {
        String url = Util.formatPrefenceData();
        if (Util.IsExistHistoryUrl(BrailleTouchActivity.this, url) == true) {
            return;
        } else {
            int nCount = Util.getHistoryCount(BrailleTouchActivity.this);

            nCount++;

            Util.setHistoryCount(BrailleTouchActivity.this, nCount);
            Util.setHistoryPrefenceString(BrailleTouchActivity.this, nCount, url);
        }
    }

    /**
     * Plays dots 1 to 6 in that order, whatever order sDot lists them in. It blocks with sleeps,
     * so it runs on a worker thread.
     */
    public void vibrate_speak(String sDot) {
        mbIsVrbrate = true;

        int[] ArrVribrate = {0, 0, 0, 0, 0, 0};

        for (int i = 0; i < ArrVribrate.length; i++) {
            // Only the presence of each digit counts, so a repeated digit vibrates once.
            if (sDot.indexOf(String.valueOf(i + 1)) >= 0) {
                ArrVribrate[i] = 1;
            } else {
                ArrVribrate[i] = 0;
            }
        }

        for (int i = 0; i < ArrVribrate.length; i++) {
            if (ArrVribrate[i] == 1) {
                // A raised dot takes 600 ms (300 on) and a flat one 399 ms (100 on), so cell "125"
                // lasts 3 × 600 + 3 × 399 = 2997 ms.
                VibrateUtil.Vibrate(BrailleTouchActivity.this, 300);

                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                VibrateUtil.Vibrate(BrailleTouchActivity.this, 100);

                try {
                    Thread.sleep(399);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
