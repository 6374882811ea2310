/*
 * Changes the logged-in user's password. The three fields move the cursor to the end of their text
 * when focused. The button runs IsValidPw on the main thread, then a worker thread calls
 * registerJson.ModifyPwRun with the old and new passwords and HomeActivity.sLoginId. The result
 * comes back as MSG_VERIFY_FINISH with arg1 1 only for status "200". mHandler shows a toast and
 * finishes on success.
 */
package cn.evvetia.starlib.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

public class passwordModifyActivity extends Activity {
	EditText et_oldPw = null;
	EditText et_newPw = null;
	EditText et_checkNewPw = null;
	
	Button btn_return = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.user_pw_modify);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button btnBack = getWindow().findViewById(R.id.menu);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getWindow().findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        title.setText("修改密码");
        layout_init();
    }
    
    /**
     * Used only by this class's own handler, so its value does not need to match the constants in
     * the other screens.
     */
    public static final int MSG_VERIFY_FINISH = 100;
    Handler mHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		if( msg.what == MSG_VERIFY_FINISH )
    		{
    			if( msg.arg1 == 1 )
    			{
    				 Toast.makeText(passwordModifyActivity.this,"修改成功",Toast.LENGTH_LONG).show();
    				 finish();
    			}
    			else
    			{
    				// Every failure shows this one fixed text, whether the server refused, no
    				// reply came back, or an exception was thrown.
    				Toast.makeText(passwordModifyActivity.this,"手机号未注册",Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    };
    
    private void layout_init()
    {
    	et_oldPw = findViewById(R.id.et_oldPw);
    	et_newPw = findViewById(R.id.et_newPw);
    	et_checkNewPw = findViewById(R.id.et_checkNewPw);
    	btn_return = findViewById(R.id.btn_return);
    	
    	// Moving the selection to the end of the text when the field gains focus makes typing
    	// append to what is already there.
    	et_oldPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus )
				{
					et_oldPw.setSelection(et_oldPw.getText().length());
				}
			}
		});
    	
    	et_newPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus )
				{
					et_newPw.setSelection(et_newPw.getText().length());
				}
			}
		});
    	
    	et_checkNewPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus )
				{
					et_checkNewPw.setSelection(et_checkNewPw.getText().length());
				}
			}
		});
    	btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on the main thread before the worker starts; the worker thread uses the
				// final copies and never touches the views.
				final String sOldPw = et_oldPw.getText().toString();
				final String sNewPw = et_newPw.getText().toString();
				final String sCheckNewPw = et_checkNewPw.getText().toString();
				
				if( IsValidPw( sOldPw, sNewPw, sCheckNewPw ) == true )
				{
					Thread thread = new Thread( new Runnable(){
						@Override
						public void run() {
							try
							{
								registerJson rJson = new registerJson();
								int bModifySuccess= 0;
								String strStatus = null;
								// sLoginId is the id stored by loginActivity.RememberUserInfo
								// after a successful login.
								String strReply = rJson.ModifyPwRun(sOldPw, sNewPw, HomeActivity.sLoginId);
								if( strReply != null )
								{
									strStatus = rJson.GetStatus(strReply);
									if( strStatus != null )
									{
										if( strStatus.equals("200"))
										{
											bModifySuccess = 1;
										}
										else
											strStatus = rJson.GetMsg(strReply);
									}
								}
								
								Message msg = new Message();
								msg.what = MSG_VERIFY_FINISH;
								msg.arg1 = bModifySuccess;
								mHandler.sendMessage(msg);
							}
							catch( Exception e )
							{
								// sendEmptyMessage leaves arg1 at 0, so an exception is reported
								// through the failure branch.
								mHandler.sendEmptyMessage(MSG_VERIFY_FINISH);
							}
						}
					});
					thread.start();
				}
			}
		});
    }
    
    /**
     * Checks that both passwords are non-empty and that the confirmation matches exactly and
     * case-sensitively; for example, "abc" and "abd" fail. There is no length or
     * letters-and-digits rule here, unlike the login screen.
     */
    private boolean IsValidPw( String strOldPw, String strNewPw , String strCheckNewPw )
    {
    	if( strOldPw.length() <= 0 )
    	{
    		Toast.makeText(passwordModifyActivity.this,"请输入旧密码",Toast.LENGTH_LONG).show();
			return false;
    	}
    	
    	if( strNewPw.length() <= 0 )
    	{
    		Toast.makeText(passwordModifyActivity.this,"请输入新密码",Toast.LENGTH_LONG).show();
			return false;
    	}
    	
    	if( strNewPw.equals(strCheckNewPw) == false )
    	{
    		Toast.makeText(passwordModifyActivity.this,"密码不一致",Toast.LENGTH_LONG).show();
			return false;
    	}
    	return true;
    }
}
