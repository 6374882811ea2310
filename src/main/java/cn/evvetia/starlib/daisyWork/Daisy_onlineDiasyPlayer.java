/*
 * Loads one book's text in the background, shows it in a scrolling text view and reads it aloud
 * item by item through a speech engine, highlighting each item's text in red. Every way of moving
 * (the buttons, the options menu, fling and press gestures, the popup list and the catalog dialog)
 * posts a code to mHandler, so each move runs one at a time on the main thread. The shared index
 * curItem selects the item in jsonObj's list. Starting with the load task, a one-shot timer posts
 * the first READ_NEXT_SENTENCE; after that, each VOICE_COMPLETE the handler gets reads the next
 * item. onDestroy saves the item at curItem as a bookmark, and the next load restores it.
 */
package cn.evvetia.starlib.daisyWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.daisyWork.popCaption.PopMenuAdapter;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.BookLocalSave;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Daisy_onlineDiasyPlayer extends Activity {
	/**
	 * Message codes handled by mHandler; they must not clash with REDRAW_AND_SPEAK, VOICE_COMPLETE
	 * or the READ_* codes below.
	 */
	public static final int LIST_UI_UPDATE = 1;
	public static final int LIST_DAISY_READ = 2;
	public static final int LIST_DAISY_PLAY = 3;
	// TTS 朗读时使用的 utterance 标识值
	public static final int REDRAW_AND_SPEAK = -16;
	public static final int VOICE_COMPLETE = 10;
	public static final String dir_index = "com.onine.index";
	public static final String dir_callin = "com.online.callin";
	/**
	 * Whole book text, set by the load task. Both highlightCurText and refreshLogView index into
	 * it, so it must be loaded before the first item plays. Being static, it is shared by every
	 * instance of this activity.
	 */
	public static String sContent;
	public static AutoSplitTextView tv_player;
	public static String iAudioUrl = "";
	public static int iAudioStart;
	public static int iAudioEnd;
	
	/**
	 * Read from the intent extra under dir_index and passed to getBookContent; book_para comes
	 * from dir_callin and is both the shown title and the bookmark key.
	 */
	public String book_id = null;
	public String book_para = null;
	/**
	 * Holds a single entry, the utterance id "-16", which is passed with every readCurItem call.
	 */
	private HashMap<String, String>respeakParam = new HashMap<String, String>();
	private WaitingLoadTask loadTask;
	private Daisy_VoiceEngine voiceEngine;
	private Daisy_Player player = null;

	public BookLocalSave bookmark;
	/**
	 * Index into jsonObj's item list. Most reads leave it one past the item just played.
	 */
	public int curItem = 0;
	/**
	 * Start offset of the highlighted item in sContent; refreshLogView scrolls by it.
	 */
	public int nHighLightText = 0;
	Daisy_ExecJsonClass jsonObj;
	/**
	 * Set once playCurItem runs past the end of the list, so repeated calls there stay silent.
	 */
	private boolean bReadComplete = false;
	/**
	 * True while playing. The play button, the menu item and onDown all flip it after calling
	 * pause or resume.
	 */
	private boolean bPlayStatus = true;
	public AlertDialog mDialog = null;
	String[] catalogTitles = null;
	Timer timer = null;
	/**
	 * Set by readCurItemAudio: true when at least 3000 ms have passed since its previous call.
	 */
	public boolean bTimeTrigger = true;
	public boolean bUserInputChange = false;
	/**
	 * Time of the last readCurItemAudio call, used to measure the gap to the next one.
	 */
	Date curTimeInspector;
	public GestureDetector mGestureDetector;
	Button btn_pre = null;
	Button btn_play = null;
	Button btn_next = null;
	Button btn_prePage = null;
	Button btn_nextPage = null;
	Button btn_back = null;
	TextView tv_title = null;
	Button btn_menu = null;

	/**
	 * 计时器首次触发后停止，并开始朗读下一句
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (timer == null) {
				return;
			}
			// The task is scheduled every 1000 ms, but cancelling its own timer on the first run
			// makes it fire only once, one second after the load finishes.
			timer.cancel();
			// The timer runs on its own thread, so it posts to mHandler to have the reading done
			// on the main thread.
			Message message = new Message();
			message.what = READ_NEXT_SENTENCE;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Created on the main thread, so every case below runs there, one message at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the full text, then plays the current item and advances, the same steps as
			// readNextSentence.
			case LIST_UI_UPDATE:
				tv_player.setText(sContent);
				playCurItem();
				curItem++;
				break;
			// Posted by readFromCatlog after it has set curItem.
			case LIST_DAISY_READ:
				playCurItem();
				curItem++;
				break;
				// Posted by readCurItemAudio after it has set the player's seek range.
				case LIST_DAISY_PLAY:
					if (player != null)
						player.playUrl();
					break;
			// Carries the utterance id used for speech; nothing is done for it.
			case REDRAW_AND_SPEAK:
				break;
			case VOICE_COMPLETE:
				readNextSentence();
				break;
			// Posted by the timer, the next button, the menu, a downward fling and onDown.
			case READ_NEXT_SENTENCE:
				Log.d("---------------READ_NEXT_SENTENCE----------------",
						"readNextSentence");
				readNextSentence();
				break;
			case READ_PRE_SENTENCE:
				readPreSentence();
				break;
			case READ_NEXT_PHASE:
				readNextPhase();
				break;
			case READ_PRE_PHASE:
				readPrePhase();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 菜单和状态栏
	 */
	private static final int MENU_BACK = Menu.FIRST + 16;
	/**
	 * Menu.FIRST is 1, so these ids run from 17 to 25, skipping 23.
	 */
	private static final int MENU_ZOOM_OUT = Menu.FIRST + 17;
	private static final int MENU_ZOOM_IN = Menu.FIRST + 18;
	private static final int MENU_PRE_SENTENCE = Menu.FIRST + 19;
	private static final int MENU_NEXT_SENTENCE = Menu.FIRST + 20;
	private static final int MENU_PRE_PAGE = Menu.FIRST + 21;
	private static final int MENU_NEXT_PAGE = Menu.FIRST + 22;
	private static final int MENU_PLAY_PAUSE = Menu.FIRST + 24;

	/**
	 * With Menu.FIRST at 1 these are 26 to 29, distinct from the other handler codes 1, 2, 3, 10
	 * and -16.
	 */
	private static final int READ_NEXT_SENTENCE = Menu.FIRST + 25;
	private static final int READ_PRE_SENTENCE = Menu.FIRST + 26;
	private static final int READ_NEXT_PHASE = Menu.FIRST + 27;
	private static final int READ_PRE_PHASE = Menu.FIRST + 28;
	MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Set for every menu item, whichever action follows.
			bUserInputChange = true;
			switch (item.getItemId()) {
			case MENU_BACK:
				// Shows a fixed message, then closes the activity.
				Toast.makeText(Daisy_onlineDiasyPlayer.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\u0165", Toast.LENGTH_SHORT)
						.show();
				Daisy_onlineDiasyPlayer.this.finish();
				break;
			case MENU_NEXT_PAGE:
				Message message = new Message();
				message.what = READ_NEXT_PHASE;
				mHandler.sendMessage(message);
				break;
			case MENU_PRE_PAGE:
				message = new Message();
				message.what = READ_PRE_PHASE;
				mHandler.sendMessage(message);
				break;
			case MENU_PRE_SENTENCE:
				message = new Message();
				message.what = READ_PRE_SENTENCE;
				mHandler.sendMessage(message);
				break;
			case MENU_NEXT_SENTENCE:
				Log.d("===============MENU_NEXT_SENTENCE===============",
						"READ_NEXT_SENTENCE");
				message = new Message();
				message.what = READ_NEXT_SENTENCE;
				mHandler.sendMessage(message);
				break;
			case MENU_PLAY_PAUSE:
				// player is created in onCreate, before any menu item can be clicked.
				if (bPlayStatus)
					player.pause();
				else
					player.resume();
				bPlayStatus = !bPlayStatus;
				break;
			default:
				break;
			}
			// Returning false leaves the item unconsumed, so onOptionsItemSelected is also called
			// for it.
			return false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: jsonObj, the intent extras, bookmark and player are all set before
		// initGUI, because the load task reads them. voiceEngine is created after the task starts,
		// but the first read arrives through mHandler, which cannot run until onCreate returns.
		setContentView(R.layout.online_player);
		setTitle(null);
		tv_player = this.findViewById(R.id.tv_player);
		btn_pre = this.findViewById(R.id.btn_lasttext);
		// A lookup returns null when the layout has no such id; the listener is attached only when
		// the view is found.
		if (btn_pre != null) {
			btn_pre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = READ_PRE_SENTENCE;
					mHandler.sendMessage(message);
				}
			});
		}

		btn_play = this.findViewById(R.id.btn_play);
		if (btn_play != null) {
			btn_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bPlayStatus)
						player.pause();
					else
						player.resume();
					bPlayStatus = !bPlayStatus;
				}
			});
		}

		btn_next = this.findViewById(R.id.btn_nexttext);
		if (btn_next != null) {
			btn_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = READ_NEXT_SENTENCE;
					mHandler.sendMessage(message);
				}
			});
		}

		btn_prePage = this.findViewById(R.id.btn_lastpage);
		if (btn_prePage != null) {
			btn_prePage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = READ_PRE_PHASE;
					mHandler.sendMessage(message);
				}
			});
		}
		btn_nextPage = this.findViewById(R.id.btn_nextpage);
		if (btn_nextPage != null) {
			btn_nextPage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = READ_NEXT_PHASE;
					mHandler.sendMessage(message);
				}
			});
		}
		btn_back = this.findViewById(R.id.btn_back);
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Daisy_onlineDiasyPlayer.this.finish();
				}
			});
		}
		btn_menu = this.findViewById(R.id.btn_menu);
		if (btn_menu != null) {
			btn_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupMenuLauncher();
				}
			});
		}

		// Replaced by LinkMovementMethod the first time highlightCurText runs.
		tv_player.setMovementMethod(ScrollingMovementMethod.getInstance());

		jsonObj = new Daisy_ExecJsonClass();

		Intent intent = getIntent();
		book_id = intent.getStringExtra(dir_index);
		book_para = intent.getStringExtra(dir_callin);
		tv_title = this.findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(book_para);
		}
		// 存放书签

		bookmark = new BookLocalSave(this);
		// The player gets mHandler so that it can post messages back to this activity.
		player = new Daisy_Player(null);
		player.setMsgHander(mHandler);
		initGUI();

		curTimeInspector = new Date(System.currentTimeMillis());
		voiceEngine = new Daisy_VoiceEngine();
		// Sent as the string "-16", the value of REDRAW_AND_SPEAK.
		respeakParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, REDRAW_AND_SPEAK+"");
		voiceEngine.initTTS(this, mHandler);

		mGestureDetector = new GestureDetector(this,new GestureDetector.OnGestureListener()
				{
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
									 float velocityX, float velocityY)
					{
						// Thresholds are 100 pixels of travel and 100 pixels per second. The
						// vertical checks come first, so a drag 150 down and 150 left at 300 per
						// second counts as a downward fling and reads the next sentence.
						float VERTICAL_MIN_DISTANCE = 100;
						float MIN_VELOCITY = 100;
						if (e2.getY() - e1.getY() > VERTICAL_MIN_DISTANCE
								&& Math.abs(velocityY) > MIN_VELOCITY)
						{
							Message message = new Message();
							message.what = READ_NEXT_SENTENCE;
							mHandler.sendMessage(message);
						} else if (e1.getY() - e2.getY() > VERTICAL_MIN_DISTANCE
								&& Math.abs(velocityY) > MIN_VELOCITY) {
							Message message = new Message();
							message.what = READ_PRE_SENTENCE;
							mHandler.sendMessage(message);
						} else if (e1.getX() - e2.getX() > VERTICAL_MIN_DISTANCE
								&& Math.abs(velocityX) > MIN_VELOCITY) {
							Message message = new Message();
							message.what = READ_PRE_PHASE;
							mHandler.sendMessage(message);
						} else if (e2.getX() - e1.getX() > VERTICAL_MIN_DISTANCE
								&& Math.abs(velocityX) > MIN_VELOCITY) {
							Message message = new Message();
							message.what = READ_NEXT_PHASE;
							mHandler.sendMessage(message);
						}
						// Returning false lets the text view keep handling the touch as well.
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
													 float distanceX, float distanceY) {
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
		        public boolean onDown(MotionEvent e) {  
		            // Only touches delivered to tv_player reach here. A press whose screen
		            // position lies inside one of the five buttons' bounds does that button's
		            // action straight away.
		            if(IsInButtonControl(btn_pre, e)) 
		            {
		            	Message message = new Message();
						message.what = READ_PRE_SENTENCE;
						mHandler.sendMessage(message);
		            }
		            else if(IsInButtonControl(btn_play, e)) 
		            {
		            	if (bPlayStatus)
							player.pause();
						else
							player.resume();
						bPlayStatus = !bPlayStatus;
		            }
		            else if(IsInButtonControl(btn_next, e)) 
		            {
		            	Message message = new Message();
						message.what = READ_NEXT_SENTENCE;
						mHandler.sendMessage(message);
		            }
		            else if(IsInButtonControl(btn_prePage, e)) 
		            {
		            	Message message = new Message();
						message.what = READ_PRE_PHASE;
						mHandler.sendMessage(message);
		            }
		            else if(IsInButtonControl(btn_nextPage, e)) 
		            {
		            	Message message = new Message();
						message.what = READ_NEXT_PHASE;
						mHandler.sendMessage(message);
		            }
		            return false;  
		        } 
				});
		// Touches on the reading view also go to the detector, which leaves them unconsumed.
		tv_player.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}
	
	/**
	 * Builds a dialog listing jsonObj.getMenuList(). Tapping an entry jumps to that entry's
	 * ContentIndex and plays it.
	 */
	public void PopupMenuLauncher()
	{
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View listViewLayout = View.inflate(this,
				R.layout.layout_popup_menu, null);
		
		final ListView listview = listViewLayout.findViewById(R.id.menu_listview);
		if( listview != null)
		{
			PopMenuAdapter adapter = new PopMenuAdapter(this, jsonObj.getMenuList());
			listview.setAdapter(adapter);
			listview.setSelection(0);
			listview.setVisibility(View.VISIBLE);
			listview.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
					{
						Map<String, Object> heading = jsonObj.getMenuList().get(position);
						// The value under ContentIndex must be an Integer, or this cast throws.
						curItem = (Integer) heading.get("ContentIndex");
						readSpecialPhase(curItem);
						dialog.dismiss();
					}
				});
		}
		dialog.setView(listViewLayout);
		dialog.show();
	}
	
	/**
	 * Tests the press's raw screen coordinates against the button's position in its window plus
	 * its size. The comparisons are strict, so the edges do not count: with left at 100 and width
	 * 50, x must lie between 101 and 149 inclusive for whole pixels.
	 */
	private  boolean IsInButtonControl(Button button,MotionEvent event)
	{
		float x = event.getRawX();//获取相对于屏幕左上角x坐标  
	    float y = event.getRawY();//获取相对于屏幕左上角y坐标  
		int location[] = new int[2];
		button.getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		int right = left + button.getWidth();
		int bottom = top +  button.getHeight();
	    
	    if( x > left && x < right)
	    	if( y > top && y < bottom)
	    		return true;
	    return false;
	}

	/**
	 * Cancels any earlier load with cancel(false), which lets a running doInBackground finish,
	 * then starts a fresh one.
	 */
	private void initGUI() {

		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new WaitingLoadTask();
		loadTask.execute();

	}
	
	@Override
	protected void onDestroy() {
		Log.i("XXX", "onDestroy");
		// Both audio sources are stopped before the position is saved.
		voiceEngine.stop();
		player.stop();
		// Saves the Id of the item at curItem under book_para. After a readNextSentence this is
		// the item after the last one read.
		Map<String, Object>curAudioData = jsonObj.getCurAudioData(curItem);
		if( curAudioData != null)
		{
			String id = curAudioData.get("Id").toString();
			// Saved under book_para with slot 0 and no title, the same key and slot that the load
			// task reads back.
			bookmark.saveCurDaisyPosition(book_para, 0, id, null);
		}
		super.onDestroy();
	}
	

	/**
	 * Plays the item at curItem without changing it; callers advance curItem themselves.
	 */
	public void playCurItem() {
		// Once the end of the list has been reached, later calls at the end do nothing; a call
		// that has been moved back into the list reads again.
		if (bReadComplete && jsonObj.getDaisyListSize() <= curItem)
			return;
		bReadComplete = false;
		// The player is paused before each item, so only the speech engine is heard.
		player.pause();
		if (jsonObj.getDaisyListSize() <= curItem) {
			bReadComplete = true;
			// Past the end it speaks a fixed completion phrase and sets the flag, so later calls
			// at the end do nothing.
			voiceEngine.speak("已经读完");
			return;
		}
		// A null item returns before the view is scrolled.
		Map<String, Object> result = jsonObj.getCurAudioData(curItem);
		if (result == null) {
			return;
		}
		// A missing key makes toString throw; the exception is caught, and the view still scrolls
		// to the old highlight.
		try {
			String Mp3Url = result.get("Mp3Url").toString();
			String EntryPoint = result.get("EntryPoint").toString();
			String OutPoint = result.get("OutPoint").toString();
			String content = result.get("Content").toString();
			highlightCurText(content);
			
			readCurItem(content);
		} catch (Exception ex) {
			String error = ex.getMessage();

		}
		refreshLogView();
	}

	public void highlightCurText(String content) {
		// The span is built over a fresh copy of the full text, so the previous highlight
		// disappears. indexOf finds the first match, so if the same sentence appears twice, the
		// earlier one is highlighted.
		SpannableString highlighted = new SpannableString(sContent);
		nHighLightText = sContent.indexOf(content);
		highlighted.setSpan(new BackgroundColorSpan(Color.RED), nHighLightText,
				nHighLightText + content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_player.setText(highlighted);
		// Set again on each call, after the scrolling method set in onCreate.
		tv_player.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void readCurItem(String text) {
		// QUEUE_FLUSH drops any speech still queued, so a new item cuts off the one being read.
		voiceEngine.speak(text, TextToSpeech.QUEUE_FLUSH, respeakParam);
	}

	/**
	 * Converts second strings to milliseconds and ends one second early. For example, "12.5" and
	 * "20" give 12500 and 19000.
	 */
	public void readCurItemAudio(String strUrl, String EntryPoint,
			String OutPoint) {
		int nEntryPoint = (int) (Float.valueOf(EntryPoint) * 1000);
		int nOutPoint = (int) ((Float.valueOf(OutPoint) - 1) * 1000);
		if (player == null) {
			return;
		}
		player.setSeekPosition(strUrl, nEntryPoint, nOutPoint);
		Date date = new Date(System.currentTimeMillis());
		long lDifferTimer = date.getTime() - curTimeInspector.getTime();
		Log.d("playCurPercent-second", String.valueOf(lDifferTimer));
		curTimeInspector = date;
		// The player starts only when at least 3 seconds have passed since the previous call;
		// quicker calls only move the seek range.
		if (lDifferTimer >= 3000) {
			bTimeTrigger = true;
			Message message = new Message();
			message.what = LIST_DAISY_PLAY;
			mHandler.sendMessage(message);
		} else
			bTimeTrigger = false;
	}

	/**
	 * Scrolls in proportion to where the highlight sits in the text. offset is whole screens of
	 * text, by integer division. For example, 40 lines at 50 pixels is 2000; on an 800-pixel
	 * screen offset is 2, and a highlight halfway through gives scrollY = 800 × 2 × 0.5 = 800.
	 * Text shorter than one screen gives offset 0 and scrolls to the top.
	 */
	void refreshLogView() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int scrWidth = wm.getDefaultDisplay().getWidth();
		int scrHeight = wm.getDefaultDisplay().getHeight();
		int paddingHeight = tv_player.getLineHeight()
				+ (int) tv_player.getLineSpacingExtra();
		int textHeight = tv_player.getLineCount() * paddingHeight;
		int offset = textHeight / scrHeight;
		int scrollY = (int) (scrHeight * offset
				* ((float) nHighLightText / sContent.length()));
		tv_player.scrollTo(0, scrollY);
	}

	/**
	 * 菜单和状态栏
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates playermenu and then adds six items that are always shown, all handled by
        // listener.
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.playermenu, menu);
        MenuItem item = menu.add(0, MENU_BACK, 0, R.string.operation_back);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        item = menu.add(0, MENU_PRE_PAGE, 0, R.string.operation_prepage);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        item = menu.add(0, MENU_NEXT_PAGE, 0, R.string.operation_nextpage);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        item = menu.add(0, MENU_PRE_SENTENCE, 0, R.string.operation_presentence);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        
        item = menu.add(0, MENU_NEXT_SENTENCE, 0, R.string.operation_nextsentence);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);

        item = menu.add(0, MENU_PLAY_PAUSE, 0, R.string.operation_playandPause);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, whether or not it matched either id.
        if (item.getItemId() == R.id.return_to_homescreen) {
        	
        	this.finish();
        }
        else if (item.getItemId() == R.id.menu_navMode) 
        	openDaisyCatlog(jsonObj.getDaisyCatlog());
        return true;
    }

	/**
	 * 功能和控制
	 */

	/**
	 * 朗读下句
	 */
	public void readNextSentence() {
		// curItem indexes the item list held by jsonObj. After this call it points one past the
		// item just played. For example, 5 plays item 5 and leaves 6.
		playCurItem();
		curItem++;

	}

	/**
	 * 从目录选中的位置开始朗读
	 */
	public void readFromCatlog(Map<String, Object> result) {
		// The catalog entry gives its index under "index"; the posted LIST_DAISY_READ plays it and
		// advances, as readNextSentence does.
		curItem = Integer.valueOf(result.get("index").toString());
		Message message = new Message();
		message.what = LIST_DAISY_READ;
		mHandler.sendMessage(message);
	}

	/**
	 * 朗读上句
	 */
	public void readPreSentence() {
		// curItem points one past the item just read, so the previous one is two back; the
		// first item is the floor. For example, 5 plays item 3 and leaves 4.
		curItem = Math.max(curItem - 2, 0);
		playCurItem();
		curItem++;

	}

	/**
	 * 朗读下页
	 */
	public void readNextPhase() {
		// Looks up the next phase from curItem; a null result makes readPhaseInfo speak the
		// completion phrase.
		Map<String, Object> result = jsonObj.getNextPhase(curItem);
		readPhaseInfo(result);
		// readPhaseInfo has already set curItem from getElementIndex. This later assignment
		// wins.
		curItem = jsonObj.GetPhaseIndex();

	}

	/**
	 * @param index
	 *            朗读指定页
	 */
	public void readSpecialPhase(int index) {
		// Unlike readNextSentence it leaves curItem on the item just played, so a following
		// readNextSentence plays the same index.
		curItem = index;
		playCurItem();
	}

	/**
	 * 朗读上页
	 */
	public void readPrePhase() {
		Map<String, Object> result = jsonObj.getPrePhase(curItem);
		readPhaseInfo(result);
		// readPhaseInfo has already set curItem from getElementIndex. This later assignment
		// wins.
		curItem = jsonObj.GetPhaseIndex();

	}

	/**
	 * Reads the given item straight away. There is no try block here, so a missing key throws to
	 * the caller.
	 */
	public void readPhaseInfo(Map<String, Object> result) {
		if (result == null) {
			voiceEngine.speak("已经读完");
			return;
		}
		String Mp3Url = result.get("Mp3Url").toString();
		String EntryPoint = result.get("EntryPoint").toString();
		String OutPoint = result.get("OutPoint").toString();
		String content = result.get("Content").toString();
		highlightCurText(content);
		readCurItem(content);
		refreshLogView();
		curItem = jsonObj.getElementIndex();

	}

	/**
	 * 显示目录的AlertDialog
	 */
	public void openDaisyCatlog(List<Map<String, Object>> daisycatlog) {
		// Titles come from each entry's "Content" value, in list order.
		catalogTitles = new String[daisycatlog.size()];
		for (int i = 0; i < daisycatlog.size(); i++) {
			catalogTitles[i] = daisycatlog.get(i).get("Content").toString();
		}
		ArrayAdapter<String> catlogAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, catalogTitles);
		ListView lv = new ListView(this);
		lv.setAdapter(catlogAdapter);
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setView(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Toast.makeText(Daisy_onlineDiasyPlayer.this, catalogTitles[position],
						Toast.LENGTH_SHORT).show();
				// The list is fetched again here, so its order must match the one used to build
				// catalogTitles.
				Map<String, Object> result = jsonObj.getDaisyCatlog().get(
						position);
				readFromCatlog(result);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Shows a spinner while the book loads. Cancelling the spinner cancels the task with
	 * interruption allowed.
	 */
	private class WaitingLoadTask extends AsyncTask<String, Integer, Void> {
		String string_resClassifi;

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Daisy_onlineDiasyPlayer.this);
			progressDialog.setMessage(getResources().getString(
					R.string.loadingData));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					WaitingLoadTask.this.cancel(true);

				}
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			progressDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			
			// Runs off the UI thread. It fills the shared sContent text and, if a bookmark exists,
			// moves curItem to the saved item.
			sContent = jsonObj.getBookContent(book_id);
			// A missing bookmark leaves curItem at 0, so reading starts at the first item.
			if( bookmark != null )
			{
			Map<String, Object> curPosition = bookmark.getDaisyPosition( book_para, 0);
			if( curPosition!= null)
			{
				String strAudioId =curPosition.get("id").toString();
				String strTitle = curPosition.get("title").toString();
				curItem = jsonObj.setSavePara(strAudioId, strTitle);
			}
			}
			progressDialog.dismiss();
			// Only the first load creates the timer, so the one-shot first read is scheduled only
			// once.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(task, 1000, 1000);
			}
			return null;
		}
	}
}
