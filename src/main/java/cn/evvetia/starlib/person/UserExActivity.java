/*
 * Shows the personal-center menu, whose entries and reset-login button depend on the static
 * HomeActivity.mbLogin flag. Each list position opens a login, register, modify or password
 * screen. When it opens the login screen from the first item, it hands its mHandler to
 * loginActivity. A successful sign-in then posts USER_UPDATE to that handler, which only sets
 * restartOnResume. onResume then recreates the activity so user_init rebuilds the list for the new
 * login state. On creation it also starts text-to-speech and a one-shot timer that posts message
 * 111 to mTimerHandler.
 */
package cn.evvetia.starlib.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.radiowork.R;

import java.util.Timer;
import java.util.TimerTask;

public class UserExActivity extends Activity {
	private static final String TAG = "UserActivity";
    /**
     * Shared by every screen in this package; loginActivity creates it and opens its database the
     * first time it is null, and later screens reuse that instance.
     */
    public static UserDataManager mUserDataManager = null;
    private SharedPreferences login_sp;
    private Timer mTimer = null;
    private Task mTask = null;
    private Button btnResetLogin = null;
    public boolean mbLogin = false;
    
    /**
     * Runs on the Timer's own thread, so it only posts a message; the handler below was created on
     * the main thread, and handleMessage runs there.
     */
    class Task extends TimerTask
    {
    	public void run()
    	{
    		mTimerHandler.sendEmptyMessage(111);
    	}
    }
    
	private static final int PERSON_INFO = 0;
    private static final int MOD_INFO = 1;
    private static final int MOD_PASSWORD = 2;
    private ListView listView;
    /**
     * Set by mHandler while another screen is in front, and consumed and cleared in the next
     * onResume.
     */
    private boolean restartOnResume = false;
    
    private Handler mTimerHandler = new Handler()
    {
    	public void handleMessage(Message message)
    	{
    		super.handleMessage(message);
    	}
    };
    
    View.OnClickListener mListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		v.getId();
    	}
    };
       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws; setFeatureInt
        // then fills the custom title bar with sub_menu_title, whose menu and title views are
        // looked up next.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_user_ex);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button btnBack = getWindow().findViewById(R.id.menu);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getWindow().findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        title.setText("个人中心");
        // The same "userInfo" preferences file that loginActivity opens and that userCancle
        // clears.
        login_sp = getSharedPreferences("userInfo",MODE_PRIVATE);
        user_init();
        // Initialisation finishes asynchronously, so the prompt is spoken from onInit only on
        // SUCCESS; QUEUE_FLUSH drops anything already queued on this engine.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					//加载完语音库后进行播放文本   
					tts.speak("用户名", TextToSpeech.QUEUE_FLUSH, null);            
				}
			}						
		});      
        // Cancels any earlier timer first so that only one pending task can post to mTimerHandler.
        if( mTimer != null )
        {
        	mTimer.cancel();
        	mTimer = null;
        }
        if( mTask != null )
        {
        	mTask = null;
        }
        mTimer = new Timer();
        mTask = new Task();
        // One delay argument schedules a single run 300 ms later, not a repeating one.
        mTimer.schedule(mTask, 300); 
    }
   
	@Override
    protected void onResume() {
        super.onResume();
        // True only after mHandler saw MSG_PAGE_RESET or USER_UPDATE, so ordinary resumes do not
        // recreate the screen.
        if(restartOnResume){
			restartActivity(this);
		}        	
		restartOnResume = false;
    }
	
	/**
	 * Starts a fresh instance of the same class with no transition animation, then finishes the
	 * current one, which rebuilds the whole screen from onCreate.
	 */
	public static void  restartActivity(Activity act) {
		Intent intent = new Intent();
		intent.setClass(act, act.getClass());
		act.startActivity(intent);
		act.overridePendingTransition(0, 0);
		act.finish();
	}
    
	/**
	 * 100 matches loginActivity.MSG_PAGE_RESET, and 11 matches loginActivity's USER_UPDATE, which
	 * it sends after a successful login.
	 */
	public static final int MSG_PAGE_RESET = 100;
	private static final int USER_UPDATE = 11;
    Handler mHandler = new Handler()
    {
    	public void handleMessage(android.os.Message msg) 
    	{
    		super.handleMessage(msg);
    		// loginActivity reports a sign-in as USER_UPDATE.
    		if( msg.what == MSG_PAGE_RESET || msg.what == USER_UPDATE )
			{
    			restartOnResume = true;
			}
    	}
    };

    public static TextToSpeech tts;
    
    /**
     * Picks the string array for the list and the reset button's visibility from
     * HomeActivity.mbLogin as it is at this moment; later changes show only after the activity is
     * recreated.
     */
    public void user_init()
    {
    	listView = findViewById(R.id.main_layout_id);
    	btnResetLogin = findViewById(R.id.resetLogin);
    	
    	adapter_UserEx personAdapterEx;
    	if( HomeActivity.mbLogin == true )
    	{
    		personAdapterEx = new adapter_UserEx(this,R.array.person_center);
    		btnResetLogin.setVisibility(View.VISIBLE);
    		// Clears the global login name and flag before opening the login screen, so the rest
    		// of the app sees a logged-out user even if the login is abandoned.
    		btnResetLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeActivity.mbLogin = false;
					HomeActivity.sLoginName = "";
					Intent intent = new Intent( UserExActivity.this,loginActivity.class );
					startActivity(intent);
				}
			});
    	}
    	else
    	{
    		personAdapterEx = new adapter_UserEx(this,R.array.person_unlogin_center);
    		// INVISIBLE hides the button but keeps its layout space.
    		btnResetLogin.setVisibility(View.INVISIBLE);
    	}
    		
    	listView.setAdapter(personAdapterEx);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivitiesByPosition(position);
            }
		});
	}
    
    /**
     * Positions 0 to 2 map to the constants above; any other position does nothing, and position 0
     * also does nothing while logged in.
     */
    void startActivitiesByPosition( int position ){
        switch( position ){
        case PERSON_INFO:
        	if( HomeActivity.mbLogin == false )
        	{
        		Intent intent = new Intent(this,loginActivity.class);
        		// Registers the handler before starting the login screen so that a successful
        		// login can post USER_UPDATE back here.
        		loginActivity.setUserCenterHandler(mHandler);
        		startActivity(intent);
        	}
            break;
        case MOD_INFO:
        	if( HomeActivity.mbLogin == false )
        		startActivity(new Intent(this,RegisterActivity.class));
        	else
        		startActivity(new Intent(this,modifyActivity.class));
            break;
        case MOD_PASSWORD:
        	if( HomeActivity.mbLogin == false )
        		startActivity(new Intent(this,FindPasswordActivity.class));
        	else
        		startActivity(new Intent(this,passwordModifyActivity.class));
            break;
        }
    }
   
	/**
	 * Opens the login screen without registering mHandler, so a login from here does not set
	 * restartOnResume through this path.
	 */
	public void goto_login(View v){
        startActivity(new Intent(this,loginActivity.class));
    }

    /**
     * Finishes this screen after starting the modify screen, so going back from there does not
     * return here.
     */
    public void changePhoneNumber(View v){
    	startActivity(new Intent(UserExActivity.this,modifyActivity.class));
    	finish();
    }

    public void changePassword(View v){
    	startActivity(new Intent(UserExActivity.this,passwordModifyActivity.class));
    }
	/**
	 * Clears only the stored phone number and the remember flag; HomeActivity's login state is
	 * left as it is. commit writes synchronously.
	 */
	public void userCancle(View v){
		SharedPreferences.Editor editor = login_sp.edit();
		editor.putString("PHONE_NUMBER", "");
		editor.putBoolean("mRememberCheck", false);
		editor.commit();
	}
}
