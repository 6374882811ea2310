/*
 * Plays the local audio file given as the "url" extra, resuming at a position saved in a ".abm"
 * file beside it, and speaks the track name through TextToSpeech. onCreate calls initUI, which
 * builds the player and speech engine, derives the progress path and title, starts playback, then
 * seeks. At the end of the track onCompletion sends PLAY_COMPLETE to the static handler set
 * through setHandler and finishes the activity; onDestroy frees the player and engine.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;

import cn.evvetia.starlib.onlinereader.manager.PlayerManager;
import cn.evvetia.starlib.onlinereader.model.DetailList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class playOfflineActivity extends Activity implements
	GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, MediaPlayer.OnCompletionListener {
	private Button btnPlayUrl;
	private Button btnStop;
	private Button btnPause;
	private Button btnAccelerate,btndeAcc;
	private SeekBar skbProgress;
	/**
	 * Static, so it is shared by all instances.
	 */
	public static MediaPlayer mMediaPlayer = null;
	/**
	 * Must be set through setHandler before a track ends, since onCompletion sends to it without a
	 * null check.
	 */
	public static Handler mHandler = null;
	private static final int PLAY_COMPLETE = 1;
	/**
	 * With looping off, the player reaches its end and onCompletion runs.
	 */
	private static boolean isLoop = false; 
	private String url;
	private String title;
	private String artist;
	private String mPlayVoice = null;
	private int listPosition;
	private int flag;
	private int currentTime;
	private int currentPosition;	
	private int duration,repeatState;
	public GestureDetector mGestureDetector;
	private List<DetailList.everyEpisode> playList;
	private PlayerManager playManager;
	private String mPlayPath = null;
	private TextToSpeech tts;
	private boolean isShuffle;
	public GestureDetector.OnGestureListener onGestureListener;
	
	
	//读取上一次退出时保存的播放位置
	public int readPlayProgress(String pPath) throws IOException{
		// Joins all lines with no separator and parses the result as milliseconds, e.g. "15000"
		// gives 15000. An empty file throws NumberFormatException, and read errors propagate to
		// the caller.
		FileInputStream inputStream = new FileInputStream(pPath);
		BufferedReader bReader = new BufferedReader(
				new InputStreamReader(inputStream));
		StringBuilder strBuilder = new StringBuilder("");		
		String line;
		while((line=bReader.readLine())!=null){			
			strBuilder.append(line);		
		}
		return Integer.parseInt(strBuilder.toString());
	}
	
	/**
	 * reset puts the player in a state where setDataSource is allowed; prepare blocks until the
	 * file is ready. On an IOException nothing starts and mPlayVoice keeps its old value.
	 */
	public void playAudio() throws InterruptedException {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(isLoop);
			mPlayVoice = title;
		} catch (IOException e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the static player and then drops it, so any other holder of
		// mMediaPlayer sees null afterwards; the speech engine is shut down too.
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
		tts.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_activity_layout);	
		initUI();
	}
	
	public static void setHandler(Handler h){
		mHandler = h;
	}
	
	void initUI(){
		btnPlayUrl = findViewById(R.id.btnPlayUrl);
		btnPause = findViewById(R.id.btnPause);
		btnAccelerate = findViewById(R.id.btnaccelerate);
		btndeAcc = (Button) findViewById(R.id.btndeaccelerate);
		skbProgress = findViewById(R.id.skbProgress);
		// Needs the launching intent to carry extras with "url".
		url =  getIntent().getExtras().getString("url");
		//手势
		mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {		
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}		
			@Override
			public void onShowPress(MotionEvent e) {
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
					float velocityX, float velocityY) {
				return false;
			}		
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		mMediaPlayer = new MediaPlayer();
		
        // Set before playAudio so that the end of the first track is reported.
        mMediaPlayer.setOnCompletionListener(this);
        
        
        // onInit runs later and speaks mPlayVoice, which playAudio sets to the title once playback
        // has started.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {			
  			@Override
  			public void onInit(int status) {
  				if (status == TextToSpeech.SUCCESS) {
  					tts.speak(mPlayVoice, TextToSpeech.QUEUE_FLUSH, null);
  				}
  			}
  		});
      
        
        // For "/sdcard/a/story.mp3" the progress path becomes "/sdcard/a/story.abm" and the title
        // becomes "story"; url must contain a '.', otherwise substring(0, -1) throws.
        int index = url.lastIndexOf('.');
    	mPlayPath = url.substring(0, index);
    	mPlayPath += ".abm";    	
    	// The track is announced by its file name without the extension.
    	title = url.substring(url.lastIndexOf('/') + 1, index);
		int currentProgress = 0;
		try {
			// A missing or unreadable progress file is only logged, and playback starts from 0.
			currentProgress = readPlayProgress(mPlayPath);
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			playAudio();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Seeks only when a positive saved position was read; the seek bar gets the same
		// millisecond value.
		if (currentProgress > 0&&mMediaPlayer!=null) {
			mMediaPlayer.seekTo(currentProgress);
			skbProgress.setProgress(currentProgress);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.getDuration();
		}   
}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Message msg = new Message();
		msg.what = PLAY_COMPLETE;
		// The message carries only what = PLAY_COMPLETE, with no track data.
		mHandler.sendMessage(msg);
		// Finishing leads to onDestroy, which stops and releases the player.
		finish();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
