/*
 * Runs the sign-in screen. The input is checked locally, then a worker thread sends it through
 * registerJson.loginRun and reads the status of the reply. On status "200" it stores the user in
 * the shared UserExActivity.mUserDataManager and the HomeActivity statics. The outcome is posted
 * as MSG_VERIFY_FINISH to mHandler on the main thread. The handler shows a toast, notifies the
 * handler registered through setUserCenterHandler, and finishes the screen. Opening the screen
 * also starts a background token request and creates the shared data manager if none exists yet.
 */
package cn.evvetia.starlib.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Person.PersonCenterActivity;
import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

public class loginActivity extends Activity {
    public static final int MSG_PAGE_RESET = 100;
    public String mLoginUser;
    public String mLoginPw;
    public int pwdresetFlag = 0;	
	private View loginView;
	private View loginSuccessView;
	private TextView loginSuccessShow;
	private EditText mAccount;
	private EditText mPwd;
	private String userNameValue, passwordValue;
	private TextView mChangepwdText;
	private CheckBox mRememberCheck;
	private Button mLoginButton;
	private Button mRegisterButton;
	private Button mCancleButton;
	private SharedPreferences login_sp;
	/**
	 * Must equal the USER_UPDATE value that UserExActivity's handler tests for.
	 */
	private static final int USER_UPDATE = 11;
	
	/**
	 * The handler is kept in a static field and never cleared here, so every later successful
	 * login keeps notifying the last registered handler.
	 */
	public static void setUserCenterHandler(Handler userCenter) {
		mUserCenterHandle = userCenter;
	}

	public static Handler mUserCenterHandle = null;
	
    private ListView listView = null;
    public Loginadapter adapter = null;
    public TextView tv_regNewAcount, tv_forgetPw;
    public Button btn_login = null;
    private EditText et_nickname = null;
    private EditText et_password = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button btnBack = getWindow().findViewById(R.id.menu);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getWindow().findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        title.setText("用户登录");
        
        login_sp = getSharedPreferences("userInfo",MODE_PRIVATE);
        // Created lazily with this activity as context; openDataBase runs before any lookup in
        // RememberUserInfo or cancel.
        if( UserExActivity.mUserDataManager == null )
        {
        	UserExActivity.mUserDataManager = new UserDataManager( this );
        	UserExActivity.mUserDataManager.openDataBase();
        }
        login_init();
    }
    
    /**
     * The token request runs on its own thread and any exception is caught and dropped, so the
     * screen is set up whether or not it succeeds.
     */
    private void login_init()
    {
    	Thread thread = new  Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					registerJson rJson = new registerJson();
					rJson.getTokenAuthor();
				}
				catch( Exception e )
				{
					e.getMessage();
				}
			}
		});
    		thread.start();
    		
    	tv_regNewAcount = findViewById(R.id.tv_register);
    	tv_forgetPw = (TextView)findViewById(R.id.tv_noPassword);
    	btn_login = findViewById(R.id.btn_login);
    	et_nickname = findViewById(R.id.et_nickname);
    	et_password = findViewById(R.id.et_password);
    	// The checks run in order and stop at the first failure. For example, "abc12" fails the
    	// six-character check and "abcdefg" fails the letters-and-digits check.
    	btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLoginUser = et_nickname.getText().toString();
				mLoginPw = et_password.getText().toString();
						
				if( mLoginUser.length() <= 0 )
				{
					Toast.makeText(loginActivity.this,"请输入用户名",Toast.LENGTH_LONG).show();
					return;
				}
						
				if( mLoginPw.length() < 6)
				{
					Toast.makeText(loginActivity.this,"请确认6位密码",Toast.LENGTH_LONG).show();
					return;
				}
										
				if( RegisterActivity.isLettersAndDigits(mLoginPw) ==  false )
				{
					Toast.makeText(loginActivity.this, "密码中应包含字母和数字", Toast.LENGTH_LONG).show();
					return;
				}
									
				try
				{
					// This pause runs on the main thread inside the click handler, so the screen
					// does not respond for one second before login starts.
					Thread.sleep(1000);
				}catch( InterruptedException e )
				{
					e.printStackTrace();
				};
				login(mLoginUser,mLoginPw);
			}
		});
    	if( tv_regNewAcount != null )
    	{
    		tv_regNewAcount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(loginActivity.this,RegisterActivity.class);
					startActivity(intent);
				}
			});
    	}
    	
    	if( tv_forgetPw != null )
    	{
    		tv_forgetPw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(loginActivity.this,ForgetPasswordActivity.class);
					startActivity(intent);
				}
			});
    	}
    }

    private static final int MSG_VERIFY_FINISH = 1;
	/**
	 * Created on the main thread, so results posted from the login thread are handled where toasts
	 * and finish are allowed.
	 */
	Handler mHandler = new Handler()
    {
    	public void handleMessage(Message message)
    	{
    		super.handleMessage(message); 			
    		if( message.what == MSG_VERIFY_FINISH )
    		{
    			// arg1 is 1 only when the reply status was "200"; every other outcome arrives with
    			// arg1 0.
    			if( message.arg1 == 1 )
    			{
    				
    				Toast.makeText(loginActivity.this,"登录成功",Toast.LENGTH_LONG).show();
    				// Already set by RememberUserInfo on the worker thread; it is set again here
    				// on the main thread before the user center is notified.
    				HomeActivity.mbLogin = true;
    				if( mUserCenterHandle != null )
    				{
    					Message user = new Message();
    					user.what = USER_UPDATE;
    					mUserCenterHandle.sendMessage(user);
    				}
    				finish();
    			}
    			else
    			{
    				// obj holds the server message for a non-200 status, the exception message on
    				// failure, or null when no reply or status came back; in that case the toast
    				// text ends in "null".
    				String strStatus = (String)message.obj;
    				Toast.makeText(loginActivity.this,"登录失败:"+strStatus,Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    };
   
    /**
     * Called on the login thread after setUserData, so registerJson.UserID holds the id from this
     * reply. A local row is inserted only when no row matches the same name and password.
     */
    private void RememberUserInfo(String userName, String userPwd, String sPersonId)
    {
    	SharedPreferences.Editor editor = login_sp.edit();
    	//将数据写入轻量级数据库
		if( UserExActivity.mUserDataManager.findUserByNameAndPwd(userName, userPwd)  == 0 )
		{
			UserData userData = new UserData(userName, userPwd, sPersonId);
			UserExActivity.mUserDataManager.insertUserData(userData);
		}
		HomeActivity.mbLogin = true;
		HomeActivity.sLoginName = userName;
		HomeActivity.sLoginId = sPersonId;
    }
 
    /**
     * Runs the same empty checks again because it is public and can be called without the click
     * handler's checks.
     */
    public void login(String userName,String userPwd){
        if(isUserNameAndPwdValid(userName,userPwd)){
        	Thread th = new Thread(new Runnable()
        	{
				@Override
				public void run() {
					// Stays 0, with strStatus null, if the reply or its status is null; a status
					// other than "200" replaces strStatus with the server's message.
					int bLoginSuccess = 0;
					String strStatus= null;
					try
					{
						registerJson rJson = new registerJson();
						String strReply = rJson.loginRun(userName, userPwd);
						if( strReply != null )
						{
							strStatus = rJson.GetStatus(strReply);
							if( strStatus != null )
							{
								if( strStatus.equals("200"))
								{
									rJson.setUserData(strReply);
									RememberUserInfo(userName,userPwd,registerJson.UserID);
									bLoginSuccess = 1;
								}
								else
									strStatus = rJson.GetMsg(strReply);
							}
						}
						
						Message msg = new Message();
						msg.what = MSG_VERIFY_FINISH;
						msg.arg1 = bLoginSuccess;
						msg.obj = strStatus;
						mHandler.sendMessage(msg);
					}
					catch( Exception e )
					{
						// obtainMessage fills what, arg1 = 0, arg2 and obj in one call, so the
						// handler takes the failure branch with the exception text.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_VERIFY_FINISH, 0, 0, e.getMessage()));
					}
				}
        	});
        	th.start();
        }
    }
    
	/**
	 * Needs mLoginUser and mLoginPw from an earlier login click. It deletes by name only when
	 * exactly one matching row exists; a count above one shows no toast.
	 */
	public void cancel() {
		if(isUserNameAndPwdValid(mLoginUser, mLoginPw)){
			String userName = mLoginUser;
			String userPwd = mLoginPw;
			int count = UserExActivity.mUserDataManager.findUserByNameAndPwd(userName, userPwd);
			if(count == 1)
			{
				Toast.makeText(loginActivity.this, getString(R.string.cancel_success), Toast.LENGTH_SHORT).show();
				UserExActivity.mUserDataManager.deleteUserDatabyname(userName);
			}
			else if (count == 0) 
			{
				Toast.makeText(loginActivity.this, getString(R.string.cancel_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    /**
     * Only the empty string is rejected, not whitespace. A null argument throws
     * NullPointerException from equals. The first failing field gets the toast.
     */
    public boolean isUserNameAndPwdValid(String userName,String userPwd){
       if(userName.equals("")){
            Toast.makeText(this, getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(userPwd.equals("")){
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    @Override
    protected void onPause() {
            super.onPause();
    }

    @Override
    protected void onResume() {
            super.onResume();
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
    }
}
