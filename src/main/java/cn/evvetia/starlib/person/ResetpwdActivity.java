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
 * Changes the signed-in user's password (UserExActivity's changePassword): old password, new
 * password twice, through the service's ModifyPwRun, as passwordModifyActivity does.
 */
public class ResetpwdActivity extends Activity {
	private static final int MSG_RESET_FINISH = 1;

	private EditText et_oldPw = null;
	private EditText et_newPw = null;
	private EditText et_checkNewPw = null;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_RESET_FINISH) {
				if (msg.arg1 == 1) {
					Toast.makeText(ResetpwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(ResetpwdActivity.this, "修改失败:" + msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_pw_modify);
		setTitle("修改密码");

		et_oldPw = (EditText) findViewById(R.id.et_oldPw);
		et_newPw = (EditText) findViewById(R.id.et_newPw);
		et_checkNewPw = (EditText) findViewById(R.id.et_checkNewPw);
		Button btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String sOldPw = et_oldPw.getText().toString();
				final String sNewPw = et_newPw.getText().toString();
				if (isValidPw(sOldPw, sNewPw, et_checkNewPw.getText().toString())) {
					resetPassword(sOldPw, sNewPw);
				}
			}
		});
	}

	private void resetPassword(final String sOldPw, final String sNewPw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int bSuccess = 0;
				String strStatus = null;
				try {
					registerJson rJson = new registerJson();
					String strTemp = rJson.ModifyPwRun(sOldPw, sNewPw, HomeActivity.sLoginId);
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

	/**
	 * The sign-in rules for the new password: at least 6 characters, letters and digits.
	 */
	private boolean isValidPw(String strOldPw, String strNewPw, String strCheckNewPw) {
		if (!HomeActivity.mbLogin) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			return false;
		}
		if (strOldPw.length() <= 0) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (strNewPw.length() < 6) {
			Toast.makeText(this, "请确认6位密码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!RegisterActivity.isLettleDigit(strNewPw)) {
			Toast.makeText(this, "密码中应包含字母和数字", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!strNewPw.equals(strCheckNewPw)) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
