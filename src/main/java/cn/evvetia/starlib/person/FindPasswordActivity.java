/*
 * Screen for setting a new password. It shows the user name passed in the "name" extra, checks
 * that the two password fields match and that the phone field has 11 characters, then calls
 * FindPasswordRun on a worker thread. The worker posts MSG_VERIFY_FINISH to mHandler, which toasts
 * the outcome on the UI thread and closes the screen on success.
 */
package cn.evvetia.starlib.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

public class FindPasswordActivity extends Activity {

	TextView findPw_username = null;

	EditText et_new_password = null;
	EditText et_recheck_password = null;
	EditText et_phone = null;
	Button btn_password_next = null;

	public static final int MSG_VERIFY_FINISH = 100;

	/**
	 * Created during construction on the main thread, so handleMessage runs there; arg1 is 1 when
	 * FindPasswordRun returned non-null and 0 otherwise.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_VERIFY_FINISH) {
				if (msg.arg1 == 1) {
					Toast.makeText(FindPasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					FindPasswordActivity.this.finish();
				} else {
					Toast.makeText(FindPasswordActivity.this, "手机号未注册", Toast.LENGTH_LONG)
							.show();
				}
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede setContentView, which Android requires for window features; the custom
		// title layout is then set below.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.braille_find_password);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.sub_menu_title);

		Button btn = getWindow().findViewById(R.id.menu);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});

		TextView textTitle=getWindow().findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		textTitle.setText("找回密码");
	
		
		layout_init();
	}

	private void layout_init() {
		findPw_username = findViewById(R.id.findPw_username);
		et_new_password = findViewById(R.id.et_new_password);
		et_recheck_password = findViewById(R.id.et_recheck_password);
		btn_password_next = findViewById(R.id.btn_password_next);
		et_phone = findViewById(R.id.et_phone);

		// A missing extra yields null, shown as "用户名：null".
		String strName = getIntent().getStringExtra("name");

		findPw_username.setText("用户名：" + strName);

		btn_password_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final String password = et_new_password.getText().toString();
				String recheckPassword = et_recheck_password.getText()
						.toString();
				final String sPhone = et_phone.getText().toString();

				// Checks run in order and stop at the first failure; two empty password fields
				// count as matching.
				if (!password.equals(recheckPassword)) {
					Toast.makeText(FindPasswordActivity.this, "密码验证不一致，请重新输入",
							Toast.LENGTH_SHORT).show();
					return;
				}

				else if (sPhone.length() <= 0) {
					Toast.makeText(FindPasswordActivity.this, "请输入电话号码",
							Toast.LENGTH_SHORT).show();
					return;
				}

				else if (sPhone.length() != 11) {
					Toast.makeText(FindPasswordActivity.this, "请输入11位数字的电话号码",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The request runs off the UI thread; password and sPhone are final so the
				// Runnable can capture them.
				new Thread(new Runnable() {
					public void run() {
						registerJson json = new registerJson();
						Object info = json
								.FindPasswordRun(sPhone, password);

						int nResult = 0;

						// Any non-null return counts as success; its content is not inspected.
						if (info != null)
							nResult = 1;
						Message msg = new Message();

						msg.what = MSG_VERIFY_FINISH;
						msg.arg1 = nResult;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});
	}
}
