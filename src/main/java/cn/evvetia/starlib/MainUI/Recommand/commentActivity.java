/*
 * Screen that checks for an active network and then hands the typed question, with a fixed subject
 * string, to an installed mail app through a mailto: intent.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.evvetia.starlib.radiowork.R;

public class commentActivity extends Activity {
	Button btn_Question=null;
	EditText et_question=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment);
		btn_Question=findViewById(R.id.bt_question);
		et_question=findViewById(R.id.et_question);
		
		btn_Question.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// finish() only asks the activity to close and does not return from onClick, so
				// the mail intent below is still started when there is no network.
				if (!checkNetConnectde(getApplicationContext())){
					finish();
				}
				SendQusToEmail("feedback@mail.example", et_question.getText().toString());
			}
		});
	}
	public void SendQusToEmail(String sEmail,String sContent){
		StringBuilder mailTo = new StringBuilder();
		mailTo.append("mailto:");
		mailTo.append(sEmail);
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("text/plain");
		String subject = getString(R.string.question_back);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, sContent);
		// setData clears the type set above, so the intent resolves on the mailto: scheme alone,
		// and the subject and text travel as extras.
		intent.setData(Uri.parse(mailTo.toString()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no installed app for mailto:, a message says so instead of the screen crashing.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可发送邮件的应用", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * True only when a ConnectivityManager is returned and it reports an active network that is
	 * available; no active network gives false.
	 */
	public static boolean checkNetConnectde(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null)
				return false;
			return info.isAvailable();
		}
		return false;
	}
}
