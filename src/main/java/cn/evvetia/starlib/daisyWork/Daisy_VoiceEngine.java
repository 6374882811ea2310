/*
 * Speaks text through Android TextToSpeech and tells a Handler when an utterance finishes. initTTS
 * must come first: it creates the engine and the maps, and the engine speaks mPlayVoice once
 * initialisation succeeds. speak tags each request with a numeric code kept in mMap. The progress
 * listener's onDone reads that code back, waits 300 ms, and sends VOICE_COMPLETE with the code in
 * arg1. activity and mHandler are static, so every instance shares them.
 */
package cn.evvetia.starlib.daisyWork;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

// 实现语音处理
public class Daisy_VoiceEngine
{
	private static final String LOG_TAG = "ttsSynthesizer";
	private SharedPreferences mSharedPreferences;
	public static final String PREFER_NAME = "com.iflytek.setting";
	public final static String ENGINE_SET = "engine_setting.xml"; // 引擎配置文件
	public final static String VOICER_LIST = "engine_voicer.xml"; // 引擎发音人列表
	public final static int SETTING_ITEM = 3;

	public HashMap ttsOptions = null;
	public String mPlayVoice="";

	private TextToSpeech tts;
	public static Activity activity = null;
	static public Handler mHandler = null;	// 异步播放句柄
	private int mMode = 0;
	private Map<String, String> mMap= null;
	private int mReadIndex =0;
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	public void initTTS(Activity act, Handler handler )
	{
		activity = act;
		mHandler=	handler;
		mMap = new HashMap<String,String>(); 		// 存放播放是内容地址
		ttsOptions = new HashMap<String,String>();
		   // This id lets the engine report progress for the utterance spoken from onInit.
		   ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"utterance");
		try {
		
			// If construction throws, the error is swallowed and tts stays null, so later calls
			// fail.
			tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
						@Override
		                public void onInit(int status) {
		                	if(status == TextToSpeech.SUCCESS) 
		                	{
								// Speaks whatever mPlayVoice holds when the engine is ready, which
								// is empty unless speak set it first.
								tts.speak(mPlayVoice,
										TextToSpeech.QUEUE_FLUSH, ttsOptions);
		                	}
						}
			});
		} catch (Exception e) {
			String str = e.getMessage();
		}
		mSharedPreferences = activity.getSharedPreferences(
				Daisy_VoiceEngine.PREFER_NAME, Activity.MODE_PRIVATE);
		setParam();
	}
								
	// 设置播放具柄，主要是在线程间切换，如果此处，可以设置handler另外处理
	 public void  setmHandler(Handler handler) {
		mHandler = handler;
	}	
	 public void  setPitch( float fpitch ) {
			// The caller's scale is ten times the engine's: 10 gives normal pitch 1.0, and 15
			// gives 1.5.
			tts.setPitch(fpitch/10);
	 }
	 public void  setSpeed( float fspeed ) {
		// Same scale as setPitch: 10 is the normal rate, and 5 is half speed.
		tts.setSpeechRate(fspeed/10);
	 }

	 public boolean  isSpeaking() {
		return tts.isSpeaking();
	 }

	 public void  setVolumn(float fVolumn) {
		}

	 public void  setVoicer( String voicer) {
	 }
	 public void pause() {
		// QUEUE_FLUSH drops any text still queued and plays 500 ms of silence, so resume cannot
		// continue the same text.
		tts.playSilence(500, TextToSpeech.QUEUE_FLUSH, null);
	 }
	 public void stop() {
		tts.stop();
		tts.shutdown();
		// A shut-down engine can't be reused, so initTTS must run again before any other call.
		tts = null;
	}
	 public void shutdown() {
	 }
	 public void  resume( ) {
		// Flushes the queue with zero silence; it does not replay what pause dropped.
		tts.playSilence(0, TextToSpeech.QUEUE_FLUSH, null);
	}
	 
	public final static int REDRAW_AND_SPEAK = -16;
	public final static int VOICE_COMPLETE = 10;
	 public void speak( String s )
	 {
		HashMap<String,String> params = new HashMap<String,String>();
		String str= String.valueOf(REDRAW_AND_SPEAK);
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,str);
		try{
				// Errors such as a null engine are swallowed, so a failed speak sends no
				// VOICE_COMPLETE.
				speak(s,TextToSpeech.QUEUE_FLUSH,params);
		}catch (Exception e) {
			String strError = e.getMessage();
		}
	}
	 public void speak( String s,int nMode,HashMap<String,String> options )
	 {         
		 mMode = nMode;
		 // The options must hold an utterance id that parses as an int, or parseInt throws; the
		 // code is saved for onDone.
		 String str =options.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID).toString();
		 int y =Integer.parseInt(str);
		 mMap.put("content",str);
					   
		   HashMap<String,String> myHashOptions = new HashMap<String,String>();
		   myHashOptions.put("utteranceId","utterance");
				   
		   mPlayVoice = s;
		   // The engine always gets QUEUE_FLUSH and the fixed id "utterance"; nMode is only stored
		   // in mMode.
		   tts.speak(s,TextToSpeech.QUEUE_FLUSH,myHashOptions);
		   // 朗读完成后通知界面
		   tts.setOnUtteranceProgressListener(new  UtteranceProgressListener() {
		        @Override
			    public void onStart(String utteranceId) {
			        }

		        @Override
			    public void onError(String utteranceId) {
			        }

			@Override
			public void onDone(String utteranceId) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// The code is read when the utterance finishes, so if speak ran again in between,
				// the newer code is reported.
				int utteranceCode = Integer.parseInt(mMap.get("content"));
				msg.what = VOICE_COMPLETE;
				msg.arg1 = utteranceCode;
				if (mHandler != null) {
					// Sending through the Handler moves the completion from the engine's callback
					// thread to the handler's thread.
					mHandler.sendMessage(msg);
				}
			}
	    });		
	 }

	/**
	 * 获取引擎资源发音人.
	 */
	public List<Map<String, Object>> getEngineSpeakers() {
		// Returns null in every case, so callers must handle null.
		return null;
	}

	/**
	 * 获取引擎参数项.
	 */
	public String getSpeakerItem(String strItem) {
		return null;
	}

	public void saveSpeakerItem(String strName, String strValue) {
	}

	private String getEngineItem(String strName) throws IOException,
			XmlPullParserException {
		return null;
	}

	private List<Map<String, Object>> getEngineListItem(String FILE_NAME)
			throws IOException, XmlPullParserException {
		return null;
	}

		/**
		 * 获取发音人.
		 */
		private String getSpeakerValue(String key) {
			return null;
		}

		/**
		 * 获取发音人资源.
		 */
		private List<Map<String, Object>> getVoicerList(String FILE_NAME)
				throws IOException, XmlPullParserException {
			return null;
		}

		/**
		 * 设置参数.
		 */
		private void setParam() {
		}

	public void SaveEngineItem(String strName, String strValue) throws IllegalArgumentException, IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException, XmlPullParserException
	{
	}
}
