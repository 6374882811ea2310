package cn.evvetia.starlib.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

/**
 * Changes the signed-in user's phone number (UserExActivity's changePhoneNumber) through the
 * service's ModifyUserRun. The profile form is reused: the user name is the signed-in one, the
 * phone number is required, and the other fields are sent only as typed (left empty, they stay as
 * they are).
 */
public class ResetpnoActivity extends Activity {
	private static final int MSG_RESET_FINISH = 1;

	private EditText et_nickname = null;
	private EditText et_phone = null;
	private EditText et_email = null;
	private EditText et_addr = null;
	private EditText et_person_signature = null;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_RESET_FINISH) {
				if (msg.arg1 == 1) {
					Toast.makeText(ResetpnoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(ResetpnoActivity.this, "修改失败:" + msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_user_modify);
		setTitle("修改手机号");

		EditText et_username = (EditText) findViewById(R.id.et_username);
		et_username.setText(HomeActivity.sLoginName);
		et_username.setEnabled(false);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_person_signature = (EditText) findViewById(R.id.et_person_signature);
		et_phone.requestFocus();

		Button btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sPhone = et_phone.getText().toString().trim();
				if (!HomeActivity.mbLogin) {
					Toast.makeText(ResetpnoActivity.this, "请先登录", Toast.LENGTH_LONG).show();
					return;
				}
				if (sPhone.length() != 11 || !RegisterActivity.isStrDigit(sPhone)) {
					Toast.makeText(ResetpnoActivity.this, "请输入11位只有数字的电话号码", Toast.LENGTH_LONG).show();
					return;
				}
				resetPhone(sPhone);
			}
		});
	}

	private void resetPhone(final String sPhone) {
		final String sNickName = et_nickname.getText().toString();
		final String sEmail = et_email.getText().toString();
		final String sAddr = et_addr.getText().toString();
		final String sSignature = et_person_signature.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int bSuccess = 0;
				String strStatus = null;
				try {
					registerJson rJson = new registerJson();
					String strTemp = rJson.ModifyUserRun(sNickName, HomeActivity.sLoginName, sPhone, sSignature,
							sEmail, sAddr);
					if (strTemp != null) {
						strStatus = rJson.GetStatus(strTemp);
						if ("200".equals(strStatus)) {
							bSuccess = 1;
						} else {
							strStatus = rJson.GetMsg(strTemp);
						}
					}
				} catch (Exception e) {
					strStatus = e.getMessage();
				}
				Message msg = new Message();
				msg.what = MSG_RESET_FINISH;
				msg.arg1 = bSuccess;
				msg.obj = strStatus;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
