package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.evvetia.starlib.onlinedaisy.R;

/**
 * Feedback screen of the DAISY menu. As the user centre's question screen does, the typed text
 * goes out through the user's mail app, with the question_back subject.
 */
public class FeedbackActivity extends Activity {
	private static final String FEEDBACK_MAIL = "feedback@mail.example";

	private EditText et_question = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_question);
		setTitle("意见反馈");

		et_question = (EditText) findViewById(R.id.et_question);
		Button bt_question = (Button) findViewById(R.id.bt_question);
		bt_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_question.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_LONG).show();
					return;
				}
				sendFeedback(text);
			}
		});
	}

	private void sendFeedback(String text) {
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_back));
		i.putExtra(Intent.EXTRA_TEXT, text);
		try {
			startActivity(i);
			finish();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的邮件应用", Toast.LENGTH_LONG).show();
		}
	}
}
