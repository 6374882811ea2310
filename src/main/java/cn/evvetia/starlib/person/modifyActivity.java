/*
 * Edits the user's profile. The button copies six text fields on the main thread and sends them
 * from a worker thread through registerJson.ModifyUserRun. The reply status is reduced to a
 * success flag in a MSG_VERIFY_FINISH message, and mHandler shows a toast and closes the screen on
 * success. verifyUserInput holds name, username and phone checks for this form.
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

import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

public class modifyActivity extends Activity {
	EditText et_username = null;
	EditText et_nickname = null;
	EditText et_phone = null;
	EditText et_email = null;
	EditText et_addr = null;
	EditText et_person_signature = null;
	
	Button btn_register = null;
	
	int iGender = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_user_modify);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button btnBack = getWindow().findViewById(R.id.menu);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getWindow().findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        title.setText("修改信息");
        init_layout();
    }
    
    /**
     * Runs on the main thread. Any arg1 other than 1 shows the same fixed failure text, including
     * the exception path, whose empty message has arg1 0.
     */
    Handler mHandler = new Handler()
    {
    	public void handleMessage(android.os.Message msg)
    	{
    		super.handleMessage(msg);
    		if( msg.what ==MSG_VERIFY_FINISH )
    		{
    			if( msg.arg1 == 1 )
    			{
    				Toast.makeText(modifyActivity.this,"修改成功",Toast.LENGTH_LONG).show();
    				finish();
    			}
    			else
    			{
    				Toast.makeText(modifyActivity.this,"修改失败",Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    };
    
    private static final int MSG_VERIFY_FINISH = 1;
    private void init_layout()
    {
    	et_username = findViewById(R.id.et_username);
    	et_nickname = findViewById(R.id.et_nickname);
    	et_phone = findViewById(R.id.et_phone);
    	et_email = findViewById(R.id.et_email);
    	et_addr = findViewById(R.id.et_addr);
    	et_person_signature = findViewById(R.id.et_person_signature);

    	btn_register = findViewById(R.id.btn_register);
    	
    	btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read on the main thread into final locals, because the worker
				// thread cannot read the views and the inner class needs effectively final values.
				final String sUserName = et_username.getText().toString();
				final String sNickName = et_nickname.getText().toString();
				final String sPhone = et_phone.getText().toString();				
				final String sEmail = et_email.getText().toString();
				final String sAddr = et_addr.getText().toString();
				final String sSignature = et_person_signature.getText().toString();			
				
				Thread thread = new  Thread(new Runnable() {
					@Override
					public void run() {
						try
						{
							int bModifySuccess = 0;
							String strStatus= null;
							registerJson rJson = new registerJson();
							// The argument order is nickname, username, phone, signature, email,
							// address, which differs from the order the fields were read in; it
							// has to match ModifyUserRun's parameters.
							String strReply = rJson.ModifyUserRun(sNickName,sUserName,sPhone,sSignature,sEmail,sAddr);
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
							// Only the flag is sent; the status or server message in strStatus is
							// not attached, so the handler cannot show it.
							Message msg = new Message();
							msg.what = MSG_VERIFY_FINISH;
						    msg.arg1 = bModifySuccess;
						    mHandler.sendMessage(msg);
						}
						catch( Exception e )
						{
							mHandler.sendEmptyMessage(MSG_VERIFY_FINISH);
						}
						
					}
				});
					thread.start();
			}
		});  	
    }
    
    /**
     * Checks in order that the real name is non-empty and passes RegisterActivity.isChinese, that
     * the username field is non-empty, and the phone number; it toasts the first failure.
     */
    private boolean verifyUserInput( String sUserName, String sRealName, String sPhone)
    {
    	if (sRealName.length() <= 0)
    	{
    		Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
			return false;
    	}
    	
    	if (!RegisterActivity.isChinese(sRealName))
		{
			Toast.makeText(this, "姓名框中请输入汉字", Toast.LENGTH_LONG).show();
			return false;
		}
    	
    	// Reads the username from the et_username view itself rather than from the sUserName
    	// argument.
    	if (et_username.getText().length() <= 0)
    	{
    		Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
			return false;
    	}
		
		// A phone string of 11 characters or fewer is rejected here; only longer strings reach the
		// all-digits check.
		if (sPhone.length() <= 11)    //检测电话号码
		{
			Toast.makeText(this, "请确认11位电话号码", Toast.LENGTH_LONG).show();
			return false;
		}
		else if (RegisterActivity.isStrDigit(sPhone) == false)
		{
			Toast.makeText(this, "请输入11位只有数字的电话号码", Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
    }


}
