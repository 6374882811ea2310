/*
 * Feedback screen under a custom title bar whose text comes from the "title" extra. The send
 * button checks connectivity through checkNetConnectde, then hands the typed text to an email app
 * through SendQusToEmail.
 */
package cn.evvetia.starlib.MainUI.Person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

public class questionActivity extends Activity {

	Button btn_Question = null;
	EditText et_qestion = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window window = getWindow();
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_question);
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button btn = window.findViewById(R.id.menu);
        
		btn.setOnClickListener(new View.OnClickListener(){
		public void onClick(View arg0) {	finish();
		}});
		
		TextView tv = window.findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		Intent myintent = this.getIntent();
		String title = myintent.getStringExtra("title");
		tv.setText(title);
		
		// The edit text is read when the button is clicked, so the message is whatever is typed at
		// that moment.
		btn_Question = findViewById(R.id.bt_question);
		et_qestion = findViewById(R.id.et_question);
		btn_Question.setOnClickListener(
				new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						boolean bNet = checkNetConnectde(getApplicationContext());
						if(bNet == false)
						{
							finish();
						}
						
						SendQusToEmail("feedback@mail.example",
									et_qestion.getText().toString());
					}
				});
	}
	
	public void SendQusToEmail(String mailto, String text)  
	{  
		// The mailto: URI carries the recipient, and ACTION_SENDTO with that data targets apps
		// that handle mailto links. The subject comes from the question_back string resource.
		String mailToString = "mailto:" + mailto;  
		Intent i = new Intent(Intent.ACTION_SENDTO);
		// 设置类型
		i.setType("text/plain");
		// 设置邮件主题
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_back));
		// 设置邮件正文内容
		i.putExtra(Intent.EXTRA_TEXT, text);
		i.setData(Uri.parse(mailToString));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}  
	
	//判断是否有网络连接
	public static boolean checkNetConnectde(Context context) { 
		// Returns false when the service is missing or there is no active network. Otherwise it
		// returns whether the active network reports itself available.
		ConnectivityManager manger = (ConnectivityManager) context.getSystemService
				(android.content.Context.CONNECTIVITY_SERVICE); 
		boolean isAvailable = false; 
		if (manger!=null) {
			NetworkInfo networkinfo = manger.getActiveNetworkInfo(); 
			if (networkinfo == null)
			{ 
				return isAvailable; 
			}
			isAvailable = networkinfo.isAvailable(); 
		} 
		return isAvailable; 
	}
}
