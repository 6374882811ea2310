/*
 * Shows one book on screen and reads it aloud: the intent gives a path, RequestEbookContentTask
 * loads the bytes on a background thread (plain or .blc text as raw bytes, .doc through
 * WordExtractor, .docx from the t elements of word/document.xml) and hands them to the shared
 * BookPageFactory, then posts READ_FROM_LAST so the last bookmark is restored and speech starts.
 * The handler is the hub: buttons, gestures, menu dialogs, the speech engine's completion
 * callbacks and the ReadCtrl, TipCtrl and WaitCtrl threads all post message codes to it. Negative
 * codes are commands; any other value is an utterance id from which a text location is derived.
 * Speech pauses on menu open and resumes on each dialog's close path, and background music follows
 * through from_stop. onDestroy stores font size, music state and the last read position for the
 * next start.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.textmining.text.extraction.WordExtractor;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * this class is for book read
 * */
public class EBookReaderActivity extends Activity implements EBook_PageWidget.EBook_PageWidgetListener {

	/**
	 * Draws the pages and owns the speech engine in its tts field, which init_Reader creates; most
	 * handler branches call tts without a null check.
	 */
	private EBook_PageWidget mPageWidget;
	/**
	 * The BookPageFactory singleton: holds the book bytes, the current page window (buffer begin
	 * and end), the font size and the read mode.
	 */
	private BookPageFactory mPageFactory;

	// define some global value
	public GestureDetector mGestureDetector;
	/**
	 * Filled in init_Reader from the default display's pixel size; zero until an instance has run
	 * init_Reader.
	 */
	public static int screenWidth = 0; // screen width
	public static int screenHeight = 0;// screen height
	/**
	 * Static and fetched only once per process, from the application context; onDown asks it
	 * whether touch exploration is on.
	 */
	public static AccessibilityManager mAccessibilityManager;

	private static final String LOG_TAG = "RadioReaderActivity";

	/**
	 * Intent extra keys read in init_Reader: the first holds a file path or a folder, the second
	 * the file name used for the title and, for a folder, to complete the path.
	 */
	public static final String EXTRA_KEY_BOOK_NAME = "ebookName";
	public static final String REAL_KEY_BOOK_NAME = "realBookName";

	// some private fields
	private String ebookName;
	private String realBookName;

	/**
	 * The command codes are negative and all distinct; a message whose what matches none of them
	 * falls into the handler's last branch and is treated as an utterance id carrying a text
	 * location. REDRAW_AND_SPEAK and NOT_SPEAK also serve as utterance ids in respeakParam and
	 * notspeakParam.
	 */
	public static final int REDRAW_AND_SPEAK = -16; // just update the new page
	// for speak text
	public static final int NOT_SPEAK = -17; // just update the new page for not
	// speak text
	public static final int READ_CONTINUE = -18; // continue read
	public static final int READ_ME = -19; // just read it
	/**
	 * The handler's FONT_ZOOM_OUT branch calls increaseFontSize and its FONT_ZOOM_IN branch calls
	 * decreaseFontSize.
	 */
	public static final int FONT_ZOOM_IN = -111;
	public static final int FONT_ZOOM_OUT = -112;
	/**
	 * These mirror the begin-reach and end-reach flags in EBook_GlobalVariable; ReadCtrl stops
	 * prompting once end-reach is set.
	 */
	public static final int BEGIN_REACH = -11;
	public static final int END_REACH = -12;
	public static final int READ_FULL_TEXT_CONTINUE = -13;
	public static final int READ_FROM_BEGIN = -14;
	public static final int READ_FROM_LAST = -15;
	public static final int READ_NEXT_PAGE = -20;
	public static final int READ_PRE_PAGE = -21;
	/**
	 * Music codes act on mediaPlayer only; each branch does nothing to music when no track was
	 * prepared.
	 */
	public static final int MUSIC_PLAY = -113;
	public static final int MUSIC_STOP = -114;
	public static final int MUSIC_SHOW = -115;
	public static final int TITLE_SHOW = -116;
	public static final int EXIT_EBOOK = -117;
	public static final int PRE_PAGE = -118;
	public static final int NEXT_PAGE = -119;
	public static final int MUSIC_PAUSE = -120;
	public static final int MUSIC_RESUME = -121;
	public static final int MUSIC_PRE = -122;
	public static final int MUSIC_NEXT = -123;

	/**
	 * Static flag set by MUSIC_PAUSE only when music was really playing; the close paths of the
	 * menu and its dialogs send MUSIC_RESUME only when it is set, so music that was off stays off.
	 */
	public static boolean from_stop = false;
	public Button btn_menu = null;

	/**
	 * Asset file name read by getFavoriateStation and rewritten by SaveDataToXML.
	 */
	public static final String xmlPath = "favoriate.xml";
	/**
	 * Connection with empty callbacks; unbindTalkBack is the only method that passes it on.
	 */
	private ServiceConnection serConn = null;

	private AudioManager audioManager;
	/**
	 * Looping background music; stays null when MusicManger offers no track, and is released and
	 * cleared in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Polling thread started in init_Reader and interrupted in onDestroy, which ends its loop.
	 */
	private ReadCtrl readCtrl;

	/**
	 * Speech parameters whose utterance id is REDRAW_AND_SPEAK or NOT_SPEAK, so when an
	 * announcement ends, VOICE_COMPLETE reposts that id and the handler either does nothing more
	 * or redraws without speaking.
	 */
	private HashMap<String, String> respeakParam = new HashMap<String, String>();
	private HashMap<String, String> notspeakParam = new HashMap<String, String>();
	/**
	 * Formats a bookmark's added time as year-month-day then 24-hour hours, minutes and seconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private int interrupt = 0;

	/**
	 * Static reference to the popup now shown, cleared in its dismiss listener; the close-menu
	 * item dismisses it.
	 */
	public static PopupMenu GlobeMenu;
	private boolean bMoveMode = false;
	/**
	 * Set by ExecMenuSelectEvent so onOptionsMenuClosed skips its own resume when an item was
	 * chosen, since the chosen item's dialogs resume reading on their close paths.
	 */
	private boolean menu_click = false;

	/**
	 * Any exception thrown during setup is caught and dropped, so the activity stays open with
	 * whatever setup finished before the throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			init_Reader();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	TextView title_book = null;

	/**
	 * Setup order: views and listeners, page widget wiring, intent extras and title, page factory
	 * reset, bookmarks and word table, music, speech engine, polling threads, then the loading
	 * task and finally the gesture detector. All of it runs in onCreate on the main thread, so no
	 * touch can arrive before the detector exists.
	 */
	private void init_Reader() {
		Context context = this.getApplicationContext();
		// get Accessibilitymanager service
		if (mAccessibilityManager == null) {
			mAccessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // get screen width
		screenHeight = dm.heightPixels;// get screen height
		Log.i("moonface", "hehe " + screenWidth);
		Log.v("mmg", "Oncreate");
		// The layout has to be set before the findViewById calls below can find the buttons and
		// the page widget.
		setContentView(R.layout.ebook_reader);
		btn_menu = findViewById(R.id.btn_menu);
		title_book = findViewById(R.id.title_book);
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadPopupMenu(v);
			}
		});
		btn_pre = findViewById(R.id.btn_lasttext);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id returned by the widget is posted as a message; a non-command id reaches
				// the handler's last branch, which records its location and redraws.
				int utterId = mPageWidget.reDrawAndSpeakEx();
				handler.sendEmptyMessage(utterId);
			}
		});
		// bPlayAndPause starts true, so the first press pauses speech and the next resumes it.
		btn_play = findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mPageWidget.tts) {
					if (bPlayAndPause) {
						mPageWidget.tts.pause();
					} else {
						mPageWidget.tts.resume();
					}
					bPlayAndPause = !bPlayAndPause;
				}
			}
		});
		btn_next = findViewById(R.id.btn_nexttext);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageWidget.doNextSentence();
			}
		});
		btn_prePage = findViewById(R.id.btn_lastpage);
		btn_prePage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageWidget.JumpToPrePage();

			}
		});
		btn_nextPage = findViewById(R.id.btn_nextpage);
		btn_nextPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageWidget.JumpToNextPage();
			}
		});
		// Cleared so the loading task reads the file; a .txt or a decoded .blc sets it again, and
		// a second run of the task then returns 1 without reading.
		mbLoadContent = false;
		mPageWidget = findViewById(R.id.pageWidget_ebook);
		mPageWidget.setPageWidgetListener(this);
		mPageWidget.requestFocusFromTouch();
		// Gives the widget this activity's handler as its message target.
		mPageWidget.setToReader(handler);
		// While has_choose is false ReadCtrl skips every poll; TipCtrl sets it true after half of
		// EBook_Utils.ASK_INTEVAL.
		mPageWidget.has_choose = false;
		// read the selected items
		Intent intent = getIntent();
		// ebookName is the book's path, or the folder that holds the file realBookName names.
		ebookName = intent.getStringExtra(EXTRA_KEY_BOOK_NAME);
		realBookName = intent.getStringExtra(REAL_KEY_BOOK_NAME);
		// the title is the book name without its suffixes (".txt.blc", ".docx"...)
		String title = realBookName.indexOf('.') > 0 ? realBookName.substring(0, realBookName.indexOf('.')) : realBookName;
		// A name whose first dot is at index 0, such as ".txt", is kept whole because the test
		// needs an index above zero.
		title_book.setText(title);
		ApplicationContext.SetInstance(EBookReaderActivity.this);
		// The singleton is reset to chapter 0 with a chapter count of 1, so the whole book is
		// handled as one chapter.
		mPageFactory = BookPageFactory.getInstance();
		mPageFactory.setNowChapterIndex(0);
		mPageFactory.setPreAction(false);
		mPageFactory.setChapterSize(1);

		// The ids are stored as strings because the speech parameter map holds strings;
		// VOICE_COMPLETE later carries them back as msg.arg1.
		respeakParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				String.valueOf(REDRAW_AND_SPEAK));
		notspeakParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				String.valueOf(NOT_SPEAK));

		// 初始化书签
		BookMarkManager.initBookMarks(EBookReaderActivity.this);
		EBook_Utils.getWordTable(getAssets());
		// ReadCtrl's condition reads this flag when the read mode is full text.
		EBook_GlobalVariable.setCan_continue(true);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);// 获取音频服务
		// The callbacks are empty; nothing is bound here, since bindTalkBack does nothing.
		serConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {

			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		bindTalkBack();
		// The left channel is muted and the right set to 0.8; a failed setDataSource or prepare is
		// only printed, and looping is set either way.
		String nextMusic = MusicManger.getNextMusic();
		if (nextMusic != null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setVolume(0, 0.8f);
			try {
				mediaPlayer.setDataSource(nextMusic);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.setLooping(true);// 设置需要重复播放
		}
		// Global reading state is cleared before the new book's text is loaded, so positions from
		// an earlier book are not applied to it.
		EBook_GlobalVariable.reset();
		// The highlight, where the sentence steps start, goes to the start of the new book's page.
		EBook_GlobalVariable.set_Highlight_zero();
		// The synthesizer is given the handler, which receives its VOICE_COMPLETE messages with
		// the utterance id in arg1.
		mPageWidget.tts = new ttsSynthesizer();
		mPageWidget.tts.initTTS(EBookReaderActivity.this, handler);
		mPageWidget.requestFocusFromTouch();

		readCtrl = new ReadCtrl();
		readCtrl.start();
		// TipCtrl only waits and then sets has_choose, which lets ReadCtrl start working.
		new TipCtrl().start();
		// The value was written by onDestroy; "play" means music was playing when the last reader
		// closed, and MUSIC_RESUME starts the new player if one was prepared.
		musicState = getSharedPreferences("musicState", MODE_PRIVATE)
				.getString("musicState", "stop");
		Log.v("mmg", "musicState");
		if (musicState.equalsIgnoreCase("play")) {
			handler.sendEmptyMessage(MUSIC_RESUME);
		}
		// A path that names a file, or a bundled book under /assets/, is opened directly.
		// Otherwise realBookName is a file inside the ebookName folder; ebookName becomes its
		// path, which also keys its bookmarks.
		if (new File(ebookName).isFile() || ebookName.startsWith("/assets/")) {
			new RequestEbookContentTask().execute(new String[] { ebookName });
		} else {
			ebookName = ebookName + "/" + realBookName;
			new RequestEbookContentTask()
					.execute(new String[] { ebookName });
		}

		// dispatchTouchEvent hands every touch to this detector, so button taps are resolved by
		// hit tests in onDown rather than by the views themselves.
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					float verticalMinDistance = 150;
					float minVelocity = 150;
					boolean iScroll = true;
					int isScrollOrFling = 0;

					@Override
					public boolean onDown(MotionEvent e) {
						// With touch exploration on and one finger down, no button acts, so a
						// finger sliding over the screen does not press buttons; otherwise the
						// buttons are tested in order and the first hit wins.
						if (mAccessibilityManager.isTouchExplorationEnabled()
								&& e.getPointerCount() == 1) {
							// 在TalkBack状态下，滑动手指的时候时候不响应单击事件
							iScroll = true;
							bMoveMode = false;
						} else {
							// 找到被点击的Button
							if (IsInButtonControl(btn_menu, e)) {
								LoadPopupMenu(btn_menu);
							} else if (IsInButtonControl(btn_pre, e)) {
								// Acts only while the engine is silent; lastUtterId is the id the
								// auto-continue branch last recorded, so the handler's last branch
								// reapplies that location.
								if (!mPageWidget.tts.isSpeaking()) {
									mPageWidget.reDrawPreSpeak();
									handler.sendEmptyMessage(lastUtterId);
								}
							} else if (IsInButtonControl(btn_play, e)) {
								if (null != mPageWidget.tts) {
									if (bPlayAndPause) {

										mPageWidget.tts.pause();
									} else {
										mPageWidget.tts.resume();
									}
									bPlayAndPause = !bPlayAndPause;
								}
							} else if (IsInButtonControl(btn_next, e)) {
								if (!mPageWidget.tts.isSpeaking()) {
									mPageWidget.reDrawAndSpeak();
									handler.sendEmptyMessage(lastUtterId);
								}
							} else if (IsInButtonControl(btn_prePage, e)) {
								mPageWidget.JumpToPrePage();
							} else if (IsInButtonControl(btn_nextPage, e)) {
								mPageWidget.JumpToNextPage();
							}
						}
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							final float velocityX, final float velocityY) {
						// Vertical swipes are tested first: a downward fling of more than 100
						// pixels at more than 100 pixels per second goes to the next page, an
						// upward one to the previous page. Only then does a leftward swipe step
						// back a sentence and a rightward one forward. Example: dx of 300, dy of
						// 120 downward and vertical speed 200 turns the page, although the
						// horizontal travel is larger.
						bMoveMode = true;
						iScroll = false;
						if ((e2.getY() - e1.getY()) > 100
								&& Math.abs(velocityY) > 100) {
							mPageWidget.JumpToNextPage();

						} else if ((e1.getY() - e2.getY()) > 100
								&& Math.abs(velocityY) > 100) {
							mPageWidget.JumpToPrePage();

						} else if ((e1.getX() - e2.getX()) > 100
								&& Math.abs(velocityX) > 100) {
							mPageWidget.doPreSentence();
							mPageWidget.reDrawAndSpeakEx();

						} else if ((e2.getX() - e1.getX()) > 100
								&& Math.abs(velocityX) > 100) {
							// Exceptions from the sentence step are caught and dropped so a failed
							// fling leaves the screen as it was.
							try {
								mPageWidget.doNextSentence();
								mPageWidget.reDrawAndSpeak();
							} catch (Exception ex) {
								ex.getMessage();
							}

						}
						bMoveMode = false;
						return false;
					}
				});
	}

	/**
	 * The touch is taken in raw screen coordinates and the button box from getLocationInWindow
	 * plus its size. Bounds are strict: for a button at x 100 with width 50, x 100 and x 150 are
	 * outside and x 101 is inside.
	 */
	private boolean IsInButtonControl(Button button, MotionEvent e) {
		float touchX = e.getRawX();
		float touchY = e.getRawY();
		int[] loc = new int[2];
		button.getLocationInWindow(loc);
		int btnLeft = loc[0];
		int btnRight = loc[0] + button.getWidth();
		int btnTop = loc[1];
		int btnBottom = loc[1] + button.getHeight();
		if (touchX > btnLeft && touchX < btnRight && touchY > btnTop
				&& touchY < btnBottom) {
			return true;
		}
		return false;
	}

	/**
	 * super is never called, so views get no touch events; the click listeners set in init_Reader
	 * run only when a click is performed without a touch, such as one from an accessibility
	 * service.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return this.mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * The count is kept as a string under "num" in the "favoraite" preferences; a missing value
	 * gives 0, and text that is not a number makes parseInt throw.
	 */
	private int getFavoriateNum() {
		String num = getSharedPreferences("favoraite", MODE_PRIVATE).getString(
				"num", "");
		if (num.length() > 0) {
			return Integer.parseInt(num);
		}
		return 0;
	}

	private void saveFavoriateNum(int num) {
		SharedPreferences.Editor editor = getSharedPreferences("favoraite",
				MODE_PRIVATE).edit();
		editor.putString("num", String.valueOf(num));
		// commit writes synchronously, so favoriteBook can read the new count right away.
		editor.commit();
	}

	/**
	 * The name is the text after the last '/' up to the first '.': "/sdcard/books/story.txt.blc"
	 * gives "story". Each call adds a new entry under "favoriate_" plus the count before the
	 * increment, so the first goes to "favoriate_0" and the same book favorited twice gets two
	 * entries. A file name with no dot makes substring throw.
	 */
	private void favoriteBook() {
		String path = EBook_ExecFileClass.sBookPath;
		String name = path.substring((path.lastIndexOf("/") + 1), path.length());
		name = name.substring(0, name.indexOf("."));
		int num = getFavoriateNum();
		saveFavoriateNum(num + 1);
		SharedPreferences.Editor editor = getSharedPreferences("favoriate_" + String.valueOf(num),
				MODE_PRIVATE).edit();
		editor.putString("name", name);
		editor.putString("path", path);
		editor.commit();
	}

	// get the charset name
	private String getCharSetName(byte[] chapterBuf) {
		if (chapterBuf[0] == (byte) 0xFF && chapterBuf[1] == (byte) 0xFE) {
			return "UTF-16LE";
		} else if (chapterBuf[0] == (byte) 0xFE && chapterBuf[1] == (byte) 0xFF) {
			return "UTF-16BE";
		} else if (chapterBuf[0] == (byte) 0xEF && chapterBuf[1] == (byte) 0xBB
				&& chapterBuf[2] == (byte) 0xBF) {
			return "UTF-8";
		} else {
			return "gbk";
		}
	}

	/**
	 * Closing the options menu without choosing an item resumes: READ_CONTINUE is posted and music
	 * resumes if the menu paused it. menu_click is cleared afterwards so the next close is judged
	 * afresh.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		Log.v("mmg", "onOptionMenuClosed");
		if (!menu_click) {
			handler.sendEmptyMessage(READ_CONTINUE);
			// 禁止TalkBack
			disableTalkBack();
			if (from_stop) {
				handler.sendEmptyMessage(MUSIC_RESUME);
			}
		}
		menu_click = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.v("mmg", "Onback");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("mmg", "onRestart");
		// 禁止TalkBack
		disableTalkBack();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("mmg", "onStop");
		// 重启TalkBack
		enableTalkBack();
	}

	/**
	 * Order matters: music state is saved only when a player exists, and the player is stopped and
	 * released afterwards. stop_by_user is set before the engine shuts down so that, if a
	 * completion for the cut utterance arrives, the handler clears the flag instead of moving on.
	 * The polling thread is interrupted, then the last read location and page are stored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		enableTalkBack();
		Log.v("mmg", "OnDestroy");
		mPageWidget.recycleBitmap();
		// The factory's font size is stored so it can be used again on a later start.
		EBook_Utils.setFontSize(this, mPageFactory.getM_fontSize());
		SharedPreferences.Editor sharedata = getSharedPreferences("musicState",
				Context.MODE_APPEND).edit();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				sharedata.putString("musicState", "play");
			} else {
				sharedata.putString("musicState", "stop");
			}
			sharedata.commit();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mPageWidget.tts != null) {
			mPageWidget.tts.pause();
			mPageWidget.stop_by_user = true;
			mPageWidget.tts.shutdown();
			mPageWidget.tts = null;
		}
		readCtrl.interrupt();
		SaveLastReadInCache(EBook_GlobalVariable.get_last_read_location(),
				mPageWidget.getCurReadPage());
		finish();
	}

	/**
	 * A single "LastMark" record shared by all books; each call overwrites the previous location
	 * and page.
	 */
	private void SaveLastReadInCache(int location, int page) {

		SharedPreferences.Editor sharedata = getSharedPreferences("LastMark", MODE_PRIVATE)
				.edit();
		sharedata.putInt("location", location);
		sharedata.putInt("page", page);
		sharedata.commit();

	}

	/**
	 * Called from the loading thread; a missing record gives location 0, and only the location is
	 * passed on, as the global now-load position.
	 */
	private void SetlastReadInCache() {
		SharedPreferences sp = getSharedPreferences("LastMark", MODE_PRIVATE);
		if (sp != null) {
			int location = sp.getInt("location", 0);
			int page = sp.getInt("page", 0);
			EBook_GlobalVariable.setNow_load_pos(location);
		}

	}

	/**
	 * A new popup is built on each call and kept in GlobeMenu. Item clicks go to
	 * ExecMenuSelectEvent; returning false does not keep the popup open. Whenever the popup
	 * closes, reading resumes with reDrawAndSpeak and the returned id is posted to the handler.
	 */
	private void LoadPopupMenu(View anchor) {
		PopupMenu popup = new PopupMenu(EBookReaderActivity.this, anchor);
		GlobeMenu = popup;
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.radio_reader_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				ExecMenuSelectEvent(item);
				return false;
			}
		});

		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				GlobeMenu = null;
				int utterId = mPageWidget.reDrawAndSpeak();
				handler.sendEmptyMessage(utterId);
			}
		});
		popup.show();
	}

	/**
	 * The same menu resource is inflated, plus five items with the fixed ids below, all always
	 * shown as actions and wired to listener.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.radio_reader_menu, menu);
		MenuItem menu_back = menu.add(Menu.NONE, MENU_BACK, 0,
				R.string.operation_back);
		menu_back.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_back.setOnMenuItemClickListener(listener);
		MenuItem menu_pre_page = menu.add(Menu.NONE, MENU_PRE_PAGE, 0,
				R.string.operation_prepage);
		menu_pre_page.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_pre_page.setOnMenuItemClickListener(listener);
		MenuItem menu_next_page = menu.add(Menu.NONE, MENU_NEXT_PAGE, 0,
				R.string.operation_nextpage);
		menu_next_page.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_next_page.setOnMenuItemClickListener(listener);

		MenuItem menu_pre = menu.add(Menu.NONE, MENU_PRE_SENTENCE, 0,
				R.string.operation_presentence);
		menu_pre.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_pre.setOnMenuItemClickListener(listener);
		MenuItem menu_next = menu.add(Menu.NONE, MENU_NEXT_SENTENCE, 0,
				R.string.operation_nextsentence);
		menu_next.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_next.setOnMenuItemClickListener(listener);
		// Kept so the handler can speak the zoom item's title after a font change; null until this
		// method has run, which the FONT_ZOOM_OUT branch checks.
		zoom_outItem = menu.findItem(R.id.zoom_outItem);
		zoom_inItem = menu.findItem(R.id.zoom_inItem);
		Log.v("mmg", "create");
		return true;
	}

	public MenuItem zoom_inItem;
	public MenuItem zoom_outItem;

	/**
	 * Returning false lets the click continue to onOptionsItemSelected, which passes it to
	 * ExecMenuSelectEvent as well.
	 */
	MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			// The exit flag is set before finish so code reading EBook_GlobalVariable knows the
			// reader was closed on purpose.
			case MENU_BACK:
				Toast.makeText(EBookReaderActivity.this,
						getApplicationContext().getString(
								R.string.ebook_button_exit_press),
						Toast.LENGTH_SHORT).show();
				EBook_GlobalVariable.setCan_exit(true);
				EBookReaderActivity.this.finish();
				break;
			case MENU_PRE_SENTENCE:
				mPageWidget.doPreSentence();
				mPageWidget.reDrawAndSpeakEx();
				break;
			case MENU_NEXT_SENTENCE:
				mPageWidget.doNextSentence();
				mPageWidget.reDrawAndSpeakEx();
				break;
			case MENU_PRE_PAGE:
				mPageWidget.JumpToPrePage();
				break;
			case MENU_NEXT_PAGE:
				mPageWidget.JumpToNextPage();
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Opening the menu stops speech with both flags set and pauses music, recording in from_stop
	 * whether it was playing, so every close path can resume what was running; returning true lets
	 * the menu show.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Log.v("mmg", "opened");
		mPageWidget.stop_by_user = true;
		mPageWidget.stop_sign = true;
		mPageWidget.tts.pause();
		enableTalkBack();
		handler.sendEmptyMessage(MUSIC_PAUSE);
		return true;
	}

	/**
	 * Item ids for the menu items added in onCreateOptionsMenu, values 17 to 23, all distinct.
	 */
	private static final int MENU_ZOOM_OUT = 18;
	private static final int MENU_ZOOM_IN = 19;
	private static final int MENU_PRE_SENTENCE = 20;
	private static final int MENU_NEXT_SENTENCE = 21;
	private static final int MENU_BACK = 17;
	private static final int MENU_PRE_PAGE = 22;
	private static final int MENU_NEXT_PAGE = 23;

	/**
	 * menu_click is set first so the menu's close handler does not resume on its own. Each dialog
	 * opened here resumes on confirm and on cancel: READ_CONTINUE is posted and MUSIC_RESUME when
	 * from_stop is set.
	 */
	private void ExecMenuSelectEvent(MenuItem item) {
		Log.v("mmg", "Onclick");
		menu_click = true;
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.item_ebook_addBookMark) {
			addBookMark();
		} else if (menuItemId == R.id.item_ebook_viewBookMark) {
			viewBookMark();
		} else if (menuItemId == R.id.item_ebook_jump) {
			jumpToPercent();
		} else if (menuItemId == R.id.item_ebook_read_from_begin) {

			// WaitCtrl sleeps EBook_Utils.ASK_INTEVAL milliseconds and then posts READ_FROM_BEGIN,
			// so the restart comes after a delay.
			WaitCtrl waitctrl = new WaitCtrl(EBook_Utils.ASK_INTEVAL);
			waitctrl.start();

		} else if (menuItemId == R.id.item_ebook_pattern) {
			// The list positions map to read modes: 0 full text, 1 paragraph, 2 sentence, 3 word.
			// Widget and factory always get the same mode, then the load position is taken from
			// the reading position, the page redrawn and speech started in that mode.
			new AlertDialog.Builder(EBookReaderActivity.this)
					.setTitle(
							getApplicationContext().getString(
									R.string.ebook_read_mode))
					.setItems(
							new String[] {
									getApplicationContext().getString(
											R.string.ebook_read_all),
									getApplicationContext().getString(
											R.string.ebook_read_phase),
									getApplicationContext().getString(
											R.string.ebook_read_sentence),
									getApplicationContext().getString(
											R.string.ebook_read_word) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										mPageWidget.set_read_mode(EBook_PageWidget.FULL_TEXT);
										mPageFactory.set_read_mode(EBook_PageWidget.FULL_TEXT);
										EBook_GlobalVariable
												.set_load_pos_by_read();
										mPageFactory
												.myDraw(mPageWidget.mCurPageCanvas);
										mPageWidget.postInvalidate();
										mPageWidget.mySpeak(mPageWidget
												.get_read_mode());
										disableTalkBack();
										handler.sendEmptyMessage(READ_CONTINUE);
										if (from_stop) {
											handler.sendEmptyMessage(MUSIC_RESUME);
										}
										break;
									case 1:
										mPageWidget.set_read_mode(EBook_PageWidget.ONE_GRAPH);
										mPageFactory.set_read_mode(EBook_PageWidget.ONE_GRAPH);
										EBook_GlobalVariable
												.set_load_pos_by_read();
										mPageFactory
												.myDraw(mPageWidget.mCurPageCanvas);
										mPageWidget.postInvalidate();
										mPageWidget.mySpeak(mPageWidget
												.get_read_mode());
										disableTalkBack();
										handler.sendEmptyMessage(READ_CONTINUE);
										if (from_stop) {
											handler.sendEmptyMessage(MUSIC_RESUME);
										}
										break;
									case 2:
										mPageWidget.set_read_mode(EBook_PageWidget.ONE_SENTENCE);
										mPageFactory.set_read_mode(EBook_PageWidget.ONE_SENTENCE);
										EBook_GlobalVariable
												.set_load_pos_by_read();
										mPageFactory
												.myDraw(mPageWidget.mCurPageCanvas);
										mPageWidget.postInvalidate();
										mPageWidget.mySpeak(mPageWidget
												.get_read_mode());
										disableTalkBack();
										handler.sendEmptyMessage(READ_CONTINUE);
										if (from_stop) {
											handler.sendEmptyMessage(MUSIC_RESUME);
										}
										break;
									case 3:
										mPageWidget.set_read_mode(EBook_PageWidget.ONE_WORD);
										mPageFactory.set_read_mode(EBook_PageWidget.ONE_WORD);
										EBook_GlobalVariable
												.set_load_pos_by_read();
										mPageFactory
												.myDraw(mPageWidget.mCurPageCanvas);
										mPageWidget.postInvalidate();
										mPageWidget.mySpeak(mPageWidget
												.get_read_mode());// 阅读模式为单字模式
										disableTalkBack();
										handler.sendEmptyMessage(READ_CONTINUE);
										if (from_stop) {
											handler.sendEmptyMessage(MUSIC_RESUME);
										}
										break;
									}
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							disableTalkBack();
							handler.sendEmptyMessage(READ_CONTINUE);
							if (from_stop) {
								handler.sendEmptyMessage(MUSIC_RESUME);
							}
						}
					}).show();
		} else if (menuItemId == R.id.item_ebook_sleep) {
			// The six labels line up with the six entries of itemsValue below, one for one.
			String[] items = {
					getApplicationContext().getString(R.string.ebook_hour_half),
					getApplicationContext().getString(R.string.ebook_hour_one),
					getApplicationContext().getString(R.string.ebook_hour_two),
					getApplicationContext()
							.getString(R.string.ebook_hour_four),
					getApplicationContext().getString(
							R.string.ebook_hour_eight),
					getApplicationContext().getString(R.string.ebook_cancel) };
			AlertDialog.Builder ab = new AlertDialog.Builder(this)
					.setTitle(
							getApplicationContext().getString(
									R.string.ebook_sleep)).setIcon(
							android.R.drawable.ic_dialog_info);
			// 定义插入的内容

			final long[] itemsValue = { 30 * 60, 60 * 60, 2 * 60 * 60,
					4 * 60 * 60, 8 * 60 * 60, -10000 };
			// 添加对话框组件

			int initItem = 0;

			ab.setSingleChoiceItems(items, initItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// setSleepTime also clears the elapsed count, so a new choice restarts
							// the timer from zero.
							readCtrl.setSleepTime(itemsValue[which] * 1000);
							dialog.dismiss();
							mPageWidget.reDrawAndSpeak();
							disableTalkBack();
							handler.sendEmptyMessage(READ_CONTINUE);
							if (from_stop) {
								handler.sendEmptyMessage(MUSIC_RESUME);
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					disableTalkBack();
					handler.sendEmptyMessage(READ_CONTINUE);
					if (from_stop) {
						handler.sendEmptyMessage(MUSIC_RESUME);
					}
				}
			}).show();
		}

		else if (menuItemId == R.id.zoom_outItem) {
			handler.sendEmptyMessage(FONT_ZOOM_OUT);
			disableTalkBack();
			handler.sendEmptyMessage(READ_CONTINUE);
			if (from_stop) {
				handler.sendEmptyMessage(MUSIC_RESUME);
			}
		} else if (menuItemId == R.id.zoom_inItem) {
			handler.sendEmptyMessage(FONT_ZOOM_IN);
			disableTalkBack();
			handler.sendEmptyMessage(READ_CONTINUE);
		} else if (menuItemId == R.id.item_favoriate) {
			// Adds a record to preferences, shows a toast and resumes; the XML favorites file is
			// not touched here.
			favoriteBook();
			DoFavorite();
			handler.sendEmptyMessage(READ_CONTINUE);
		} else if (menuItemId == R.id.item_voiceSetting) {
			voiceSetting();
		} else if (menuItemId == R.id.item_close_menu) {
			// Only the popup built by LoadPopupMenu is closed; its dismiss listener then resumes
			// reading.
			if (GlobeMenu != null) {
				GlobeMenu.dismiss();
			}
		}
	}

	private void DoFavorite() {
		Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		ExecMenuSelectEvent(item);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens one of three submenus; backing out of this dialog only posts READ_CONTINUE.
	 */
	private void voiceSetting() {
		new AlertDialog.Builder(EBookReaderActivity.this)
				.setTitle(
						getApplicationContext().getString(
								R.string.ebook_voice_set))
				.setItems(
						new String[] {
								getApplicationContext().getString(
										R.string.ebook_voicer),
								getApplicationContext().getString(
										R.string.ebook_voice_speed),
								getApplicationContext().getString(
										R.string.ebook_voice_pitch) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									speakerSetting();
									break;
								case 1:
									speakSpeedSetting();
									break;
								case 2:
									speakPitchSetting();
									break;
								default:
									break;
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handler.sendEmptyMessage(READ_CONTINUE);
					}
				}).show();
	}

	/**
	 * The chosen row's voice name is passed to the engine; stop_by_user is cleared after any
	 * choice, so the next completion is not swallowed.
	 */
	private void speakerSetting() {
		new AlertDialog.Builder(EBookReaderActivity.this)
				.setTitle(
						getApplicationContext().getString(
								R.string.ebook_voice_set))
				.setItems(
						new String[] {
								getApplicationContext().getString(
										R.string.ebook_voicer_xiaoyan),
								getApplicationContext().getString(
										R.string.ebook_voicer_xiaomei),
								getApplicationContext().getString(
										R.string.ebook_voicer_nannan),
								getApplicationContext().getString(
										R.string.ebook_voicer_xiaoqiang) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mPageWidget.tts.setVoicer("xiaoyan");
									break;
								case 1:
									mPageWidget.tts.setVoicer("xiaomei");
									break;
								case 2:
									mPageWidget.tts.setVoicer("nannan");
									break;
								case 3:
									mPageWidget.tts.setVoicer("xiaoqiang");
									break;
								default:
									break;
								}
								mPageWidget.stop_by_user = false;
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handler.sendEmptyMessage(READ_CONTINUE);
					}
				}).show();
	}

	/**
	 * The row index maps to the label's value, so index 3 sets speed 50; the list has seven rows,
	 * so which is always 0 to 6 and the default case does not occur.
	 */
	private void speakSpeedSetting() {
		new AlertDialog.Builder(EBookReaderActivity.this)
		.setTitle("语速设置")
		.setItems(new String[] { "10", "20", "30", "50","60", "80", "100" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int speed = 0;
						switch (which) {
						case 0:
							speed = 10;
							break;
						case 1:
							speed = 20;
							break;
						case 2:
							speed = 30;
							break;
						case 3:
							speed = 50;
							break;
						case 4:
							speed = 60;
							break;
						case 5:
							speed = 80;
							break;
						case 6:
							speed = 100;
							break;
						default:
							break;
						}
						mPageWidget.tts.setSpeed(speed);
					}
				})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(READ_CONTINUE);
			}
		}).show();
	}

	/**
	 * Same mapping as the speed list: index 5 sets pitch 80.
	 */
	private void speakPitchSetting() {
		new AlertDialog.Builder(EBookReaderActivity.this)
		.setTitle("语调设置")
		.setItems(new String[] { "10", "20", "30", "50","60", "80", "100" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int pitch = 0;
						switch (which) {
						case 0:
							pitch = 10;
							break;
						case 1:
							pitch = 20;
							break;
						case 2:
							pitch = 30;
							break;
						case 3:
							pitch = 50;
							break;
						case 4:
							pitch = 60;
							break;
						case 5:
							pitch = 80;
							break;
						case 6:
							pitch = 100;
							break;
						default:
							break;
						}
						mPageWidget.tts.setPitch(pitch);
					}
				})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(READ_CONTINUE);
			}
		}).show();
	}

	/**
	 * The text box starts with the current content piece, which becomes the mark's name unless
	 * edited; confirm saves the mark and then resumes.
	 */
	private void addBookMark() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EBookReaderActivity.this);
		final EditText editText = new EditText(this);
		builder.setTitle(R.string.ebook_addBookMark);
		editText.setText(mPageWidget.GetCurContentPiece());
		editText.setContentDescription(getString(R.string.ebook_bookMarkName));
		builder.setView(editText);
		builder.setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doAddBookMark(editText.getText().toString());
						mPageWidget.reDrawAndSpeak();
						disableTalkBack();
						handler.sendEmptyMessage(READ_CONTINUE);
						if (from_stop) {
							handler.sendEmptyMessage(MUSIC_RESUME);
						}
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.v("mmg", "OnCancelListener");
				disableTalkBack();
				handler.sendEmptyMessage(READ_CONTINUE);
				if (from_stop) {
					handler.sendEmptyMessage(MUSIC_RESUME);
				}
			}
		});
		builder.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						disableTalkBack();
						handler.sendEmptyMessage(READ_CONTINUE);
						if (from_stop) {
							handler.sendEmptyMessage(MUSIC_RESUME);
						}
					}
				});
		builder.create().show();
	}

	/**
	 * The mark is stored under ebookName, the book's full path, with the displayed page's first
	 * byte and the page number. The loop removes stored marks whose name equals the new one, then
	 * the mark is added and the whole set saved.
	 */
	private void doAddBookMark(String bookMarkName) {
		BookMark bookMark = new BookMark();
		bookMark.setBookName(this.ebookName);

		ChapterMark chapterMark = new ChapterMark();
		chapterMark.setMarkName(bookMarkName);
		chapterMark.setChapterTitle("");
		chapterMark.setChapterIndex(String.valueOf(mPageFactory
				.getNowChapterIndex()));
		chapterMark.setAddedTime(dateFormat.format(new Date()));
		// The page's first byte, not the sentence being read, so restoring returns to the top of
		// that page.
		int location = mPageFactory.getM_mbBufBegin();
		int page = mPageWidget.getCurReadPage();
		// Stored as "location,page", location being the page's first byte; READ_FROM_LAST and
		// the bookmark list parse this form.
		String begin = String.valueOf(location) + "," + String.valueOf(page);
		chapterMark.setBegin(begin);
		Log.v("---------doAddBookMark---------", String.valueOf(location));
		chapterMark.setPercent(String.valueOf(mPageFactory.getStrPercent()));

		// Channel fields are blanked only when the book has no stored entry yet.
		if (!BookMarkManager.isBookMarkExist(ebookName)) {

			bookMark.setBookUrl("");
			bookMark.setChannelName("");
			bookMark.setChannelUrl("");
		}
		ArrayList<ChapterMark> chapterMarks = BookMarkManager
				.getBookMarks(ebookName);
		if (chapterMarks != null) {
			for (int i = 0; i < chapterMarks.size(); i++) {
				if (chapterMarks.get(i).getMarkName().equals(bookMarkName)) {
					chapterMarks.remove(i);
				}
			}
		}
		bookMark.addChapterMark(chapterMark);
		BookMarkManager.addBookMark(bookMark);
		BookMarkManager.saveBookMarks(EBookReaderActivity.this);
	}

	/**
	 * With no stored entry an info dialog is shown; otherwise a list of the stored marks, where a
	 * tap jumps to a mark and a long press offers to delete it.
	 */
	private void viewBookMark() {
		if (!BookMarkManager.isBookMarkExist(ebookName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					EBookReaderActivity.this);
			builder.setTitle(R.string.ebook_bookMark);
			builder.setMessage(R.string.ebook_bookMarkNotExist);
			builder.setPositiveButton(R.string.common_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							disableTalkBack();
							handler.sendEmptyMessage(READ_CONTINUE);
							if (from_stop) {
								handler.sendEmptyMessage(MUSIC_RESUME);
							}
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					disableTalkBack();
					handler.sendEmptyMessage(READ_CONTINUE);
					if (from_stop) {
						handler.sendEmptyMessage(MUSIC_RESUME);
					}
				}
			});
			builder.create().show();
		} else {
			final AlertDialog dialog = new AlertDialog.Builder(
					EBookReaderActivity.this).create();
			dialog.setTitle(R.string.ebook_bookMark);

			ListView listView = new ListView(EBookReaderActivity.this);
			listView.setCacheColorHint(0);
			listView.setDivider(getResources().getDrawable(R.drawable.list_line));

			final BookMarkAdapter adapter = new BookMarkAdapter(
					EBookReaderActivity.this);
			final ArrayList<ChapterMark> chapterMarks = BookMarkManager
					.getBookMarks(ebookName);
			adapter.setList(chapterMarks);
			listView.setAdapter(adapter);
			dialog.setView(listView);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface di) {
					disableTalkBack();
					handler.sendEmptyMessage(READ_CONTINUE);
					if (from_stop) {
						handler.sendEmptyMessage(MUSIC_RESUME);
					}
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					// The byte offset is the text before the comma: "2048,5" gives 2048. Setting
					// both buffer bounds there and calling nextPage lays out the page starting at
					// that byte; the page number part is not used here.
					String locationStr = chapterMarks.get(position).getBegin();
					locationStr = locationStr
							.substring(0, locationStr.indexOf(","));
					int location = Integer.parseInt(locationStr);
					mPageFactory.setM_mbBufEnd(location);
					mPageFactory.setM_mbBufBegin(location);
					mPageFactory.nextPage();
					mPageWidget.reDrawAndSpeak();
					disableTalkBack();
					handler.sendEmptyMessage(READ_CONTINUE);
					if (from_stop) {
						handler.sendEmptyMessage(MUSIC_RESUME);
					}
				}
			});

			// Deleting removes the mark by position and refreshes the list. When the last one
			// goes, the book's entry is removed, the list closed and the no-bookmark notice shown.
			// Bookmarks are saved in every case; returning true keeps the long press from also
			// firing a tap.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int index, long id) {
					AlertDialog.Builder innerDialog = new AlertDialog.Builder(
							EBookReaderActivity.this);
					innerDialog.setTitle(R.string.ebook_deleteBookMark);
					innerDialog
							.setMessage(getString(
									R.string.ebook_deleteBookMarkPartA)
									+ chapterMarks.get(index).getMarkName()
									+ getString(R.string.ebook_deleteBookMarkPartB));

					innerDialog.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di,
										int which) {
									chapterMarks.remove(index);
									adapter.notifyDataSetChanged();
									if (chapterMarks.size() == 0) {
										BookMarkManager
												.removeBookMarks(ebookName);
										dialog.dismiss();

										AlertDialog.Builder builder = new AlertDialog.Builder(
												EBookReaderActivity.this);
										builder.setTitle(R.string.ebook_bookMark);
										builder.setMessage(R.string.ebook_bookMarkNotExist);
										builder.setPositiveButton(
												R.string.common_confirm, null);
										builder.create().show();
									}
									BookMarkManager
											.saveBookMarks(EBookReaderActivity.this);
								}
							});
					innerDialog.setNeutralButton(R.string.common_cancel, null);
					innerDialog.create().show();

					return true;
				}
			});
			dialog.show();
		}
	}

	/**
	 * Two fields hold the whole and fractional parts of a percentage, joined with a dot: "37" and
	 * "5" give "37.5", 0.375, and in a 10,000-byte book start at byte 3750. Values above 100 are
	 * capped at the end. Both fields empty make "." and a NumberFormatException, which shows a
	 * format error toast.
	 */
	private void jumpToPercent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EBookReaderActivity.this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(
				R.layout.ebook_jump_dialog_view, null);
		final EditText editText_percent_a = (EditText) textEntryView
				.findViewById(R.id.editText_jump_percent_a);
		final EditText editText_percent_b = (EditText) textEntryView
				.findViewById(R.id.editText_jump_percent_b);
		builder.setTitle(R.string.ebook_jump);
		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String percentA = editText_percent_a.getText()
									.toString();
							String percentB = editText_percent_b.getText()
									.toString();
							String percentAll = percentA + "." + percentB;
							double percent = Double.parseDouble(percentAll) / 100;
							if (percent > 1) {
								percent = 1;
							}
							int startPos = (int) (mPageFactory.getDataLength() * percent);
							mPageFactory.setM_mbBufEnd(startPos);
							mPageFactory.setM_mbBufBegin(startPos);
							mPageFactory.nextPage();
							// For any value but zero the factory steps one page back and forward
							// again after the first layout; at zero the first page stays as laid
							// out from byte 0.
							if (percent != 0.0) {
								mPageFactory.prePage();
								mPageFactory.nextPage();
							}
							mPageWidget.reDrawAndSpeak();
						} catch (NumberFormatException e) {
							Toast.makeText(EBookReaderActivity.this,
									R.string.ebook_jumpPercentFormatError,
									Toast.LENGTH_LONG).show();
						}
						// Reached after success and after a format error alike, so reading always
						// resumes once the dialog is confirmed.
						disableTalkBack();
						handler.sendEmptyMessage(READ_CONTINUE);
						if (from_stop) {
							handler.sendEmptyMessage(MUSIC_RESUME);
						}
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				disableTalkBack();
				handler.sendEmptyMessage(READ_CONTINUE);
				if (from_stop) {
					handler.sendEmptyMessage(MUSIC_RESUME);
				}
			}
		});
		builder.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						disableTalkBack();
						handler.sendEmptyMessage(READ_CONTINUE);
						if (from_stop) {
							handler.sendEmptyMessage(MUSIC_RESUME);
						}
					}
				});
		builder.create().show();
	}

	// TalkBack control is currently a no-op
	public void disableTalkBack() {
	}

	public void enableTalkBack() {
	}

	public void bindTalkBack() {
	}

	public void unbindTalkBack() {
		unbindService(serConn);
	}

	/**
	 * Id of the utterance the auto-continue branch last acted on; onDown reposts it for the
	 * previous and next buttons.
	 */
	int lastUtterId = 0;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; background
	 * threads and the speech engine reach the UI only by posting to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// readingIdle is true when nothing is being spoken and speech was not stopped. Speech
			// is paused before the font size and page layout are recomputed. The zoom item's title
			// is then spoken with REDRAW_AND_SPEAK as its id when idle, or NOT_SPEAK otherwise, so
			// finishing it redraws the page without speaking. Exceptions are caught and dropped.
			if (msg.what == FONT_ZOOM_OUT) {
				try {
					boolean readingIdle = false;
					if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
						readingIdle = true;
					}
					if (mPageWidget.tts.isSpeaking()) {
						mPageWidget.stop_by_user = true;
						mPageWidget.tts.pause();
					}
					mPageFactory.increaseFontSize();
					mPageFactory.calPageNum();
					mPageFactory.resetPaintAndLineCount();
					if (readingIdle) {
						if (zoom_outItem != null)
							mPageWidget.tts.speak(zoom_outItem.getTitle()
									.toString(), TextToSpeech.QUEUE_FLUSH,
									respeakParam);
					} else {
						if (zoom_outItem != null)
							mPageWidget.tts.speak(zoom_outItem.getTitle()
									.toString(), TextToSpeech.QUEUE_FLUSH,
									notspeakParam);
					}

				} catch (Exception e) {
					e.getMessage();
				}
			} else if (msg.what == FONT_ZOOM_IN) {
				boolean readingIdle = false;
				if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
					readingIdle = true;
				}
				if (mPageWidget.tts.isSpeaking()) {
					mPageWidget.stop_by_user = true;
					mPageWidget.tts.pause();
				}
				mPageFactory.decreaseFontSize();
				mPageFactory.calPageNum();
				mPageFactory.resetPaintAndLineCount();

				mPageWidget.tts.speak("调节完毕", TextToSpeech.QUEUE_FLUSH,
						respeakParam);
			}

			else if (msg.what == ttsSynthesizer.VOICE_COMPLETE) {
				int utterId = msg.arg1;
				if (utterId == REDRAW_AND_SPEAK) {
					handler.sendEmptyMessage(REDRAW_AND_SPEAK);
				} else if (utterId == NOT_SPEAK) {
					handler.sendEmptyMessage(NOT_SPEAK);
				} else if (mPageWidget.stop_by_user) {
					mPageWidget.stop_by_user = false;
				} else if (utterId == BEGIN_REACH) {
					handler.sendEmptyMessage(BEGIN_REACH);
				} else if (utterId == END_REACH) {
					// The end flag makes ReadCtrl stop posting READ_CONTINUE.
					EBook_GlobalVariable.setBegin_reach(false);
					EBook_GlobalVariable.setEnd_reach(true);
				} else if (utterId == NEXT_PAGE) {
					handler.sendEmptyMessage(END_REACH);
					// The page number spoken is getPageNum() plus one, so 4 is announced as 5; on
					// the last page the book-complete message is spoken instead. Both
					// announcements use notspeakParam, so their completion redraws without
					// speaking.
					int pageNumber = mPageFactory.getPageNum() + 1;
					if (BookPageFactory.getInstance().islastPage()) {
						mPageWidget.tts.speak(
								getApplicationContext().getString(
										R.string.ebook_read_complete),
								TextToSpeech.QUEUE_FLUSH, notspeakParam);
					} else {
						mPageWidget.tts.speak(
								getApplicationContext().getString(
										R.string.ebook_read_this)
										+ pageNumber
										+ getApplicationContext().getString(
												R.string.ebook_read_page),
								TextToSpeech.QUEUE_FLUSH, notspeakParam);
					}

				} else {
					// Auto-continue: when the engine is idle, the next piece is spoken and the id
					// of the piece just heard is reposted, so the fallback branch moves the
					// recorded position past it, to the start of the piece now spoken.
					if (!mPageWidget.tts.isSpeaking()) {
						lastUtterId = utterId;
						mPageWidget.reDrawAndSpeak();
						handler.sendEmptyMessage(utterId);
					}
				}
			} else if (msg.what == MUSIC_PLAY) {
				boolean readingIdle = false;
				if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
					readingIdle = true;
				}
				if (mediaPlayer != null) {
					if (from_stop) {
						from_stop = false;
					}
					mediaPlayer.start();
				}
			}

			else if (msg.what == MUSIC_STOP) {
				boolean readingIdle = false;
				if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
					readingIdle = true;
				}
				if (mPageWidget.tts.isSpeaking()) {
					mPageWidget.stop_by_user = true;
					mPageWidget.tts.pause();
				}
				if (mediaPlayer != null) {

					if (from_stop) {
						from_stop = false;
					}
					mediaPlayer.pause();
				}
			} else if (msg.what == MUSIC_PAUSE) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					from_stop = true;
				}
			} else if (msg.what == MUSIC_RESUME) {
				if ((mediaPlayer != null) && (!mediaPlayer.isPlaying())) {
					mediaPlayer.start();
					from_stop = false;
				}
			} else if (msg.what == MUSIC_PRE) {
				boolean readingIdle = false;
				if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
					readingIdle = true;
				}
				if (mPageWidget.tts.isSpeaking()) {
					mPageWidget.stop_by_user = true;
					mPageWidget.tts.pause();
				}
				if (mediaPlayer != null) {
					mediaPlayer.reset();
				}
				String preMusic = MusicManger.getPreMusic();
				if (preMusic != null) {
					try {
						mediaPlayer.setDataSource(preMusic);
						mediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mediaPlayer.setLooping(true);// 设置需要重复播放
					mediaPlayer.start();
				}
			} else if (msg.what == MUSIC_NEXT) {
				boolean readingIdle = false;
				if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
					readingIdle = true;
				}
				if (mPageWidget.tts.isSpeaking()) {
					mPageWidget.stop_by_user = true;
					mPageWidget.tts.pause();
				}
				if (mediaPlayer != null) {
					mediaPlayer.reset();
				}
				String nextMusic = MusicManger.getNextMusic();
				if (nextMusic != null) {
					try {
						mediaPlayer.setDataSource(nextMusic);
						mediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mediaPlayer.setLooping(true);// 设置需要重复播放
					mediaPlayer.start();
				}
			} else if (msg.what == TITLE_SHOW) {
			} else if (msg.what == MUSIC_SHOW) {
				boolean readingIdle = false;
				if (!mPageWidget.tts.isSpeaking() && !mPageWidget.stop_sign) {
					readingIdle = true;
				}
				if (mPageWidget.tts.isSpeaking()) {
					mPageWidget.stop_by_user = true;
					mPageWidget.tts.pause();
				}
			} else if (msg.what == REDRAW_AND_SPEAK) {
			} else if (msg.what == NOT_SPEAK) {
				mPageWidget.reDrawAndNotSpeak();
			} else if (msg.what == READ_FULL_TEXT_CONTINUE) {
				mPageWidget.doNextPage();
				mPageWidget.reDrawAndSpeak();
			} else if (msg.what == READ_CONTINUE) {
				Log.i("MYVIEW", "READ_CONTINUE");
			} else if (msg.what == READ_ME) {
				mPageWidget.stop_by_user = true;
				mPageWidget.tts.pause();
				mPageWidget.tts.speak((String) msg.obj,
						TextToSpeech.QUEUE_FLUSH, null);
			} else if (msg.what == BEGIN_REACH) {
				EBook_GlobalVariable.setBegin_reach(true);
				EBook_GlobalVariable.setEnd_reach(false);
				mPageFactory.myDraw(mPageWidget.mCurPageCanvas);
				mPageWidget.postInvalidate();

			} else if (msg.what == END_REACH) {
			} else if (msg.what == READ_FROM_BEGIN) {
				Log.v("mmg", "READ_FROM_BEGIN");
				mPageWidget.stop_by_user = true;
				mPageWidget.stop_sign = true;
				mPageWidget.tts.pause();
				EBook_GlobalVariable.reset();
				EBook_GlobalVariable.set_Highlight_zero();
				EBook_GlobalVariable.resetBeginAndEnd();
				mPageFactory.setM_mbBufEnd(0);
				mPageFactory.setM_mbBufBegin(0);
				mPageFactory.nextPage();
				mPageFactory.calPageNum();
				mPageWidget.setLastPos(0);
				mPageWidget.reDrawAndSpeak();
			} else if (msg.what == READ_NEXT_PAGE) {
				int last = EBook_GlobalVariable.get_last_read_location();
				mPageFactory.add_read_pos(last);
				mPageFactory.nextPage();
				mPageFactory.calPageNum();
				mPageWidget.reDrawAndSpeak();
			} else if (msg.what == READ_PRE_PAGE) {
				int last = EBook_GlobalVariable.get_last_read_location();
				mPageFactory.prePage();
				mPageFactory.add_read_pos(last);
				mPageFactory.calPageNum();
				mPageWidget.reDrawAndSpeak();
			} else if (msg.what == READ_FROM_LAST) {
				try {
					ArrayList<ChapterMark> chapterMarks = BookMarkManager
							.getBookMarks(ebookName);
					if (chapterMarks != null && chapterMarks.size() != 0) {
						if (chapterMarks.size() <= 0) {
							return;
						}
						String locationStr = chapterMarks.get(
								chapterMarks.size() - 1).getBegin();
						if (locationStr == null) {
							return;
						}
						int index = locationStr.indexOf(",");
						if (index > 0) {
							String locationPart = locationStr.substring(0, index);
							String pagePart = locationStr.substring(index + 1,
									locationStr.length());
							int location = Integer.valueOf(locationPart);
							int page = Integer.valueOf(pagePart);
							Log.v("---------READ_FROM_LAST---------", locationStr);
							// The begin field is "location,page", as written by doAddBookMark: the
							// page starting at byte location is laid out, as the bookmark list
							// does. A begin with no comma, or one starting with a comma, skips
							// the restore but still redraws.
							mPageFactory.setM_mbBufEnd(location);
							mPageFactory.setM_mbBufBegin(location);
							mPageFactory.nextPage();
							mPageWidget.setCurReadPage(page);
						}
					}
					// The page is read from its start, whatever was read before, in this book or
					// another.
					EBook_GlobalVariable.reset_last_location();
					mPageWidget.setLastPos(0);
					mPageFactory.calPageNum();
					mPageWidget.reDrawAndSpeak();
				} catch (Exception e) {
					e.getMessage();
				}
			} else if (msg.what == EXIT_EBOOK) {
				EBook_GlobalVariable.setCan_exit(true);
				EBookReaderActivity.this.finish();
			} else if (msg.what == PRE_PAGE) {
				// Announced as getPageNum() plus one, with notspeakParam so no reading follows on
				// its own.
				int pageNumber = mPageFactory.getPageNum() + 1;
				mPageWidget.tts.speak(
						getApplicationContext().getString(
								R.string.ebook_read_this)
								+ pageNumber
								+ getApplicationContext().getString(
										R.string.ebook_read_page),
						TextToSpeech.QUEUE_FLUSH, notspeakParam);
			} else if (msg.what == NEXT_PAGE) {
				int pageNumber = mPageFactory.getPageNum() + 1;
				if (BookPageFactory.getInstance().islastPage()) {
					mPageWidget.tts.speak(getApplicationContext().getString(
							R.string.ebook_read_complete),
							TextToSpeech.QUEUE_FLUSH, notspeakParam);
				} else {
					mPageWidget.tts.speak(
							getApplicationContext().getString(
									R.string.ebook_read_this)
									+ pageNumber
									+ getApplicationContext().getString(
											R.string.ebook_read_page),
							TextToSpeech.QUEUE_FLUSH, notspeakParam);
				}

			} else {
				// The location is the id divided by EBook_Utils.OFFSET with integer division, so
				// for a non-negative id every value from k × OFFSET up to (k + 1) × OFFSET − 1
				// gives location k. Location 0 is recorded but the page is not redrawn.
				int utter_id = msg.what;
				int location = utter_id / EBook_Utils.OFFSET;
				String tmp = String.valueOf(EBook_GlobalVariable
						.get_last_read_location())
						+ "==="
						+ String.valueOf(location);
				Log.v("---------set_last_read_location---------", tmp);
				EBook_GlobalVariable.set_last_read_location(location);
				mPageFactory.add_read_pos(location);
				if (location != 0) {
					mPageFactory.myDraw(mPageWidget.mCurPageCanvas);
					mPageWidget.postInvalidate();
				}

			}
		}
	};

	/**
	 * Result codes: −1 when reading the file throws an IO error, which shows a load-failed toast;
	 * 1 when this activity already loaded its content; 0 in every other case, including
	 * unsupported types and other failures.
	 */
	private class RequestEbookContentTask extends
			AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(EBookReaderActivity.this);
			progressDialog.setMessage(EBookReaderActivity.this
					.getString(R.string.common_loadingData));
			// Not cancelable, so back does not dismiss it and the cancel listener is not reached
			// that way.
			progressDialog.setCancelable(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							RequestEbookContentTask.this.cancel(true);
						}
					});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		/**
		 * Reads one byte per call until the stream ends and returns them in order.
		 */
		private byte[] InputStreamToByte(InputStream is) throws IOException {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			byte data[] = bytestream.toByteArray();
			bytestream.close();
			return data;
		}

		/**
		 * Each "<...>" span is removed. An unmatched "<" stops tag stripping and leaves the rest
		 * as is. "&nbsp" loses five characters, so a trailing ';' stays. Example: "a<b>c&nbsp;d"
		 * becomes "ac;d".
		 */
		public String ClearHtmlStr(String str) {
			String newStr = str;
			int index = newStr.indexOf("<");
			while (index >= 0) {
				int index2 = newStr.indexOf(">", index);
				if (index2 < 0) {
					break;
				}
				newStr = newStr.substring(0, index)
						+ newStr.substring((index2 + 1), newStr.length());
				index = newStr.indexOf("<");
			}
			index = newStr.indexOf("&nbsp");
			while (index >= 0) {
				newStr = newStr.substring(0, index)
						+ newStr.substring((index + 5), newStr.length());
				index = newStr.indexOf("&nbsp");
			}
			return newStr;
		}

		/**
		 * After two short pauses, the shared decoder is created if none exists yet, and the loader
		 * is picked by the text after the last '.'. A path with no dot makes substring throw; the
		 * outer catch turns that into result 0.
		 */
		@Override
		protected Integer doInBackground(String... urls) {
			Log.v("mmg", urls[0]);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			BufferedInputStream bis = null;
			String strDataInfo;
			try {
				if (EBook_onlineDirActivity.decodeTools == null) {
					EBook_onlineDirActivity.decodeTools = new EBook_CryptoTools();
				}
			} catch (Exception e1) {
			e1.printStackTrace();
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				// The path is stored before parsing; favoriteBook reads it later to name the
				// favorite.
				EBook_ExecFileClass.sBookPath = urls[0];
				strDataInfo = urls[0];

				// .txt and .blc fall through to the byte reading below; the comparison covers the
				// whole suffix, so ".doc" and ".docx" are told apart.
				if (urls[0].substring(urls[0].lastIndexOf('.')).equalsIgnoreCase(".txt") || (urls[0].substring(urls[0].lastIndexOf('.')).equalsIgnoreCase(".blc"))) {
					// 如果是本地路径，那么直接进行读取
				} else if (urls[0].substring(urls[0].lastIndexOf('.'))
						.equalsIgnoreCase(".doc")) {
					// Extraction failures are printed and leave the text empty. The bytes come
					// from the platform default charset, UTF-8 on Android, which matches the name
					// given to the factory.
					strDataInfo = "";
					FileInputStream docStream;
					try {
						docStream = new FileInputStream(new File(urls[0]));
						WordExtractor extractor = new WordExtractor();
						strDataInfo = extractor.extractText(docStream);
						docStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					byte[] chapterBuf = strDataInfo.getBytes();
					mPageFactory.setM_strCharsetName("UTF-8");
					mPageFactory.setChapterData(chapterBuf);
					SetlastReadInCache();
					// Posted from this background thread; the handler runs it on the main thread
					// after the data is in the factory.
					handler.sendEmptyMessage(READ_FROM_LAST);
					return 0;
				} else if (urls[0].substring(urls[0].lastIndexOf('.'))
						.equalsIgnoreCase(".docx")) {
					// The text of each element named t is appended with a newline, so each text
					// run becomes its own line. A zip or XML error is printed and keeps whatever
					// text was gathered before it.
					Log.v("mmg", urls[0]);
					strDataInfo = "";
					ZipFile zipFile = null;
					InputStream stream = null;
					XmlPullParser pullParser = null;
					try {
						zipFile = new ZipFile(new File(urls[0]));
						ZipEntry entry = zipFile
								.getEntry("word/document.xml");
						stream = zipFile.getInputStream(entry);
						pullParser = Xml.newPullParser();
						pullParser.setInput(stream, "utf-8");
						int eventType = pullParser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								String tag = pullParser.getName();
								System.out.println(tag);
								if (tag.equalsIgnoreCase("t")) {
									strDataInfo += pullParser.nextText() + "\n";
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							default:
								break;
							}
							eventType = pullParser.next();
						}
					} catch (ZipException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					if (strDataInfo == null) {
						strDataInfo = "解析文件出现问题";
					}
					Log.v("mmg", strDataInfo);
					byte[] chapterBuf = strDataInfo.getBytes();
					mPageFactory.setM_strCharsetName("UTF-8");
					mPageFactory.setChapterData(chapterBuf);
					SetlastReadInCache();
					handler.sendEmptyMessage(READ_FROM_LAST);
					return 0;
				} else {
					// unsupported file type
					return 0;
				}
				try {
					if (mbLoadContent) {
						return 1;
					}
					byte[] chapterBuf;
					try {
						// A path under "/assets/" is opened from the app's assets with that prefix
						// removed: "/assets/book.txt" opens "book.txt"; any other path is opened
						// as a file.
						bis = new BufferedInputStream(strDataInfo.startsWith("/assets/")
								? getAssets().open(strDataInfo.substring(8)) : new FileInputStream(strDataInfo));
						// The buffer is sized by available(); if the stream yields more bytes than
						// that, the copy loop runs past the buffer and the exception turns into
						// result 0.
						chapterBuf = new byte[bis.available()];
						int nReadLen = -1;
						int bufOffset = 0;
						byte[] tmpBytes = new byte[1024];
						while ((nReadLen = bis.read(tmpBytes)) != -1) {
							for (int byteOffset = 0; byteOffset < nReadLen; byteOffset++) {
								chapterBuf[bufOffset++] = tmpBytes[byteOffset];
							}
						}
						SetlastReadInCache();
					} catch (Exception e) {
						// opening or reading the file failed
						return 0;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A .blc buffer is turned into a String, decoded, stripped of tags and encoded
					// again as gbk; if decoding throws, the raw bytes are kept and mbLoadContent
					// stays false.
					if (urls[0].substring(urls[0].lastIndexOf('.'))
							.equalsIgnoreCase(".blc")) {
						if (EBook_onlineDirActivity.decodeTools != null) {
							String text = new String(chapterBuf);
							try {
								text = EBook_onlineDirActivity.decodeTools
										.decode(text);
								text = ClearHtmlStr(text);
								chapterBuf = text.getBytes("gbk");
								mbLoadContent = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (urls[0].substring(urls[0].lastIndexOf('.'))
							.equalsIgnoreCase(".txt")) {
						String text = new String(chapterBuf);
						mbLoadContent = true;
					}
					// An empty buffer makes getCharSetName throw an index exception, which is not
					// an IOException, so the outer catch returns 0: no data, no READ_FROM_LAST and
					// no toast.
					mPageFactory.setM_strCharsetName(getCharSetName(chapterBuf));
					mPageFactory.setChapterData(chapterBuf);
					bis.close();
					SetlastReadInCache();
					handler.sendEmptyMessage(READ_FROM_LAST);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return -1;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} finally {
					if (bis != null)
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is closed whatever the result; only a negative result shows the
			// load-failed toast.
			progressDialog.dismiss();
			if (result < 0) {
				Toast.makeText(EBookReaderActivity.this,
						R.string.common_loadFailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Listener callbacks from the page widget; nothing is done, and init_Reader sets the chapter
	 * count to 1.
	 */
	@Override
	public void layoutComplete() {

	}

	@Override
	public void loadPrevChapter() {

	}

	@Override
	public void loadNextChapter() {

	}

	/**
	 * The source is a file when bReadMem is false, otherwise the asset of that name, after which
	 * bReadMem is cleared so the next call reads the file. Each book element opens a map with its
	 * first attribute under "id", whatever the attribute is called; name fills "book" and Url
	 * fills "dir". Example: a book element with id 1, name X and Url Y gives {id=1, book=X,
	 * dir=Y}.
	 */
	private List<Map<String, Object>> getFavoriateStation(String fileName)
			throws IOException, XmlPullParserException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		InputStream inputStream;

		File file = new File("\\assets\\" + fileName);
		if (!bReadMem) {// read from file
			inputStream = new FileInputStream(file);
		} else {
			inputStream = getResources().getAssets().open(fileName);
			bReadMem = false;
		}
		xmlPullParser.setInput(inputStream, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		List<Map<String, Object>> books = null;
		Map<String, Object> book = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				books = new ArrayList<Map<String, Object>>();
				break;
			case XmlPullParser.START_TAG:
				String name = xmlPullParser.getName();
				if (name.equals("book")) {
					book = new HashMap<String, Object>();
					book.put("id", xmlPullParser.getAttributeValue(0));
				}
				if (name.equals("name")) {
					book.put("book", xmlPullParser.nextText());
				}
				if (name.equals("Url")) {
					book.put("dir", xmlPullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("book")) {
					books.add(book);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return books;
	}

	public void SaveDataToXML(String name, String url)
			throws IllegalArgumentException, IllegalStateException, IOException,
			ParserConfigurationException, SAXException, TransformerException,
			XmlPullParserException {

		// add the new item into xml
		List<Map<String, Object>> books = getFavoriateStation(xmlPath);
		// An empty list from the file is retried once from the asset.
		if (books.size() <= 0 && !bReadMem) {
			bReadMem = true;
			books = getFavoriateStation(xmlPath);
		}
		if (books == null)
			return;
		Map<String, Object> entry = null;
		int lineindex = 0;
		int saveindex = 0;
		// The slot is the first entry whose dir is "reserve"; for entries A, B, then a reserve
		// entry, saveindex ends at 2. Only entries before the slot are checked for the same name.
		// With no reserve entry, saveindex equals the list size and the file is rewritten without
		// change.
		while (lineindex < books.size()) {
			entry = books.get(lineindex++);
			String dir = entry.get("dir").toString();
			String savedName = entry.get("book").toString();
			if (savedName.equals(name)) {
				return; // already has a record
			}
			if (dir.equals("reserve")) {
				break;
			}
			saveindex++;
		}
		XmlSerializer xmlSerializer = Xml.newSerializer();
		File file = new File("\\assets\\" + xmlPath);
		OutputStream outputStream = new FileOutputStream(file);
		xmlSerializer.setOutput(outputStream, "UTF-8");
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag(null, "favoriate");

		// The whole list is written back in order; the slot entry keeps its id but gets the new
		// name and url, and the id is written as an attribute named "book", which
		// getFavoriateStation still finds since it reads the first attribute.
		int index = 0;
		while (index < books.size()) {
			Map<String, Object> book = books.get(index++);
			xmlSerializer.startTag(null, "book");
			xmlSerializer.attribute(null, "book", book.get("id").toString());
			xmlSerializer.startTag(null, "name");
			if (index - 1 == saveindex) {
				xmlSerializer.text(name);
			} else
				xmlSerializer.text(book.get("book").toString());
			xmlSerializer.endTag(null, "name");
			xmlSerializer.startTag(null, "Url");
			if (index - 1 == saveindex) {
				xmlSerializer.text(url);
			} else {
				xmlSerializer.text(book.get("dir").toString());
			}
			xmlSerializer.endTag(null, "Url");

			xmlSerializer.endTag(null, "book");
		}
		xmlSerializer.endTag(null, "favoriate");
		xmlSerializer.endDocument();
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * One-shot thread: waits the given milliseconds and then posts READ_FROM_BEGIN; an interrupt
	 * only ends the wait early, and the message is still posted.
	 */
	class WaitCtrl extends Thread {
		private long sleepTimes;

		WaitCtrl(long timesSet) {
			sleepTimes = timesSet;
		}

		public long getSleepTimes() {
			return sleepTimes;
		}

		public void setSleepTimes(long sleepTimes) {
			this.sleepTimes = sleepTimes;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(sleepTimes);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			handler.sendEmptyMessage(READ_FROM_BEGIN);

		}
	}

	/**
	 * One-shot thread like WaitCtrl, but posts EXIT_EBOOK after the wait.
	 */
	class SleepCtrl extends Thread {
		private long sleepTimes;

		SleepCtrl(long timesSet) {
			sleepTimes = timesSet;
		}

		public long getSleepTimes() {
			return sleepTimes;
		}

		public void setSleepTimes(long sleepTimes) {
			this.sleepTimes = sleepTimes;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(sleepTimes);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(EXIT_EBOOK);
		}
	}

	/**
	 * Polls every half of EBook_Utils.ASK_INTEVAL; sleepTime −1 means no timer. Elapsed time
	 * counts only after has_choose is true and while sleepTime is above zero. A 30-minute choice
	 * gives 1,800,000 ms, reached after 1,800,000 divided by the poll interval polls.
	 */
	class ReadCtrl extends Thread {
		private long sleepTime = -1;
		private long timeCnt = 0;

		public long getSleepTime() {
			return sleepTime;
		}

		public void setSleepTime(long times) {
			sleepTime = times;
			timeCnt = 0;
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(EBook_Utils.ASK_INTEVAL / 2);
				} catch (InterruptedException e) {
					// onDestroy interrupts the thread: polling ends with the screen.
					return;
				}
				if (!mPageWidget.has_choose) {
					continue;
				}
				if (sleepTime > 0) {
					timeCnt = timeCnt + EBook_Utils.ASK_INTEVAL / 2;
					// Once the time is reached, timeCnt is not reset, so EXIT_EBOOK is posted on
					// every later poll until the thread is interrupted.
					if (timeCnt >= sleepTime) {
						handler.sendEmptyMessage(EXIT_EBOOK);
						continue;
					}

				}
				// READ_CONTINUE is posted when the engine exists and is silent, speech was not
				// stopped, the end was not reached, and the mode is not full text, continuing is
				// not allowed, or the factory has not finished reading.
				if (mPageWidget.tts != null
						&& !mPageWidget.tts.isSpeaking()
						&& (mPageFactory.read_mode != EBook_PageWidget.FULL_TEXT
								|| !EBook_GlobalVariable.isCan_continue()
								|| !mPageFactory.is_read_finish())
						&& !mPageWidget.stop_sign
						&& !EBook_GlobalVariable.isEnd_reach()) {
					handler.sendEmptyMessage(READ_CONTINUE);
				}
			}

		}
	}

	/**
	 * One-shot thread that sets has_choose after half of EBook_Utils.ASK_INTEVAL, which starts
	 * ReadCtrl's work.
	 */
	class TipCtrl extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(EBook_Utils.ASK_INTEVAL / 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPageWidget.has_choose = true;
		}
	}

	/**
	 * Assigned in init_Reader; onDown tests touches against these by position.
	 */
	Button btn_pre = null;
	Button btn_play = null;
	Button btn_next = null;
	Button btn_prePage = null;
	Button btn_nextPage = null;
	/**
	 * True means speech counts as playing, so the next play press pauses it.
	 */
	boolean bPlayAndPause = true;
	public boolean mbLoadContent = false;
	/**
	 * Selects the source for getFavoriateStation: true means the asset, for one call only.
	 */
	private boolean bReadMem = false;
	/**
	 * Static; loaded in init_Reader from the preferences onDestroy writes, "play" or "stop".
	 */
	public static String musicState = "stop";
}
