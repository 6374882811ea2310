package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Synthesises text to a wav file with TextToSpeech, plays it with MediaPlayer, and reports the end
 * of each clip to a static handler. Chunks spoken with QUEUE_ADD wait in mQueue and are
 * synthesised and played one after another; QUEUE_FLUSH drops what waits and speaks at once.
 */
public class ttsSynthesizer{
	private static final String LOG_TAG = "ttsSynthesizer";
	private static final String TAG = "ttsSynthesizer";
	public HashMap ttsOptions = null;
	private MediaPlayer player;
	private TextToSpeech tts;
	private String wavPath ;
	private String voicer = "xiaoyan";
	public String mPlayVoice = "" ;
	private int mMode = 0 ;
	public final static int VOICE_COMPLETE = 1 ;

	private Map<String,String>mMap=null;
	private int mReadIndex = 0 ;
	private int mPercentForBuffering = 0 ;
	private int mPercentForPlaying = 0 ;
	// Chunks waiting to be heard: { text, utterance id }.
	private final LinkedList<String[]> mQueue = new LinkedList<String[]>();
	// True from taking a chunk off the queue until the queue is empty (or pause drops it).
	private boolean mBusy = false;
	// The id of the file synthesis whose end plays temp.wav; an older one that ends is ignored.
	private String mSynthId = "";
	private int mSynthCount = 0;
	
	/**
	 * Static fields, so the last initTTS or setmHandler call wins for every instance.
	 */
	public static Activity activity;
	public static Handler mHandler;
	
	public void initTTS(Activity act ,Handler handler){
		activity = act ;
		mHandler = handler ;
		// Each speak overwrites the same temp.wav under the app's external downloads folder.
		wavPath = act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/temp.wav";
		player = new MediaPlayer();
		mMap = new HashMap<String ,String>();
		ttsOptions = new HashMap();
		//设置朗读的 utteranceId
		ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utterance");
		//创建TextToSpeech对象
		try {
			// onInit speaks mPlayVoice, which is "" unless speak ran before the engine finished
			// initialising.
			tts = new TextToSpeech(activity,
					new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(int status) {
							if (status == TextToSpeech.SUCCESS) {
								tts.speak(mPlayVoice,
										TextToSpeech.QUEUE_FLUSH, ttsOptions);
							} else {
								// 详细错误忽略!!
							}
						}
					});
			// The wav is played once the engine has written it, not before.
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onDone(final String utteranceId) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (utteranceId.equals(mSynthId) && mBusy)
								play();
						}
					});
				}

				@Override
				public void onError(final String utteranceId) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (utteranceId.equals(mSynthId) && mBusy)
								speakNext();
						}
					});
				}
			});
		} catch (Exception e) {
			e.getMessage();
		} 
		mSharedPreferences = activity.getSharedPreferences(PREFER_NAME,
				Activity.MODE_PRIVATE);
		setParam();
	}
	
	public void setmHandler(Handler handler){
		mHandler = handler ;
	}
	
	public void setPitch(float pitch) {
			// Input is scaled by 1/10, so 10 gives 1.0 (normal) and 15 gives 1.5. The same applies
			// to setSpeed.
			tts.setPitch(pitch/10);
	}

	public void setSpeed(float speed) {
			tts.setSpeechRate(speed/10);
	}
	
	public void setVolumn(float volumn){

	}
	
	public boolean isSpeaking() {
		return (mBusy || player.isPlaying());
	}

	/**
	 * Pauses the clip being heard and drops the chunks still waiting; resume goes on with that
	 * clip only.
	 */
	public void pause() {
		synchronized (mQueue) {
			mQueue.clear();
			mBusy = false;
		}
		player.pause();
	}

	/**
	 * Releases and nulls both engines, so every method except initTTS throws after this until
	 * initTTS runs again.
	 */
	public void stop() {
		player.stop();
		player.release();
		tts.stop();
		tts.shutdown();
		tts = null;
		player = null;
	}

	public void resume() {
		player.start();
	}
	
	public void shutdown() {
	}
	
	public void setVoicer(String name) {
	}
	
	public void speak(String text){
		HashMap<String, String> hash = new HashMap<String, String>();
		// Tags the utterance with REDRAW_AND_SPEAK (-16), which comes back as arg1 on completion.
		hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(REDRAW_AND_SPEAK));
		try {
			speak(text, 0, hash);
		} catch (Exception e) { e.getMessage();	}
	}
	
	public void speak(String text,int flag ,HashMap<String, String> hash){
		mMode = flag ;
		// The utterance id must be numeric, because parseInt throws before anything is
		// synthesised. It goes with the chunk and into mMap when the chunk is synthesised, so the
		// completion listener can report it.
		String utteranceId = hash.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID).toString();
		Integer.parseInt(utteranceId);
		synchronized (mQueue) {
			if (flag == TextToSpeech.QUEUE_FLUSH)
				mQueue.clear();
			mQueue.add(new String[] { text, utteranceId });
			// A chunk added while another is on its way waits for it.
			if (flag != TextToSpeech.QUEUE_FLUSH && mBusy)
				return;
		}
		speakNext();
	}

	/**
	 * Takes the next chunk off the queue and has it written to temp.wav; the progress listener
	 * plays it, and its end takes the next one.
	 */
	private void speakNext() {
		String[] next;
		synchronized (mQueue) {
			next = mQueue.poll();
			mBusy = next != null;
		}
		if (next == null || tts == null)
			return;
		mMap.put("content", next[1]);
		mSynthId = "utterance" + (mSynthCount++);
		HashMap<String, String> synthParams = new HashMap<String, String>();
		synthParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, mSynthId);
		mPlayVoice = next[0] ;
		// synthesizeToFile only queues the work; the listener plays the file when it is written.
		if(tts.synthesizeToFile(next[0], synthParams, wavPath)==TextToSpeech.SUCCESS){
			Log.e(LOG_TAG, "save success" + wavPath);
		}else{
			// Not written (the engine is not ready yet): what waits goes on with the next speak.
			Log.e(LOG_TAG, "save fail");
			mBusy = false;
		}
	}

	private void play() {
		try {
		player.reset();
		player.setDataSource(wavPath);
		player.prepare();
		} catch (IOException e) {
			// A clip the player cannot read is not started: what waits goes on.
			e.printStackTrace();
			speakNext();
			return;
		}
		player.start();
		// On completion, sends VOICE_COMPLETE with arg1 set to the utterance id, but only when
		// mHandler is set.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	
			@Override
			public void onCompletion(MediaPlayer mp) {
				Message msg = new Message();
				int utterId = Integer.parseInt(mMap.get("content"));
	            msg.what = VOICE_COMPLETE;
	            msg.arg1 =  utterId;
	            if(mHandler != null )
	            	mHandler.sendMessage(msg);
	            speakNext();
			}
		});
	}

	private String getEngineItem(String key) throws IOException, XmlPullParserException{
		return null;
	}
	
	public void SaveEngineItem(String key, String value) throws IllegalArgumentException, IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException, XmlPullParserException{

	}
	
	public List<Map<String, Object>> getEngineSpeakers(){
		return null;
	}
	
	public String getSpeakerItem(String key){
		return null;
	}
	
	public void saveSpeakerItem(String key, String value){
	}
	
	private List<Map<String, Object>> getEngineListItem(String key) throws IOException, XmlPullParserException {
		return null;
	}
	
	private List<Map<String, Object>> getVoicerList(String key) throws IOException, XmlPullParserException {
		return null;
	}
	
	private String getSpeakerValue(String key) {
		return null;
	}

	private void setParam() {
	}


	public static final String PREFER_NAME = "com.iflytek.setting";
	public static final int SETTING_ITEM = 3;
	public static final String ENGINE_SET = "engine_setting.xml";
	public static final String VOICER_LIST = "engine_voicer.xml";
	private SharedPreferences mSharedPreferences;
	public static final int REDRAW_AND_SPEAK = -16;
}
