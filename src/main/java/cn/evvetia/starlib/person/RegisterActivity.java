/*
 * Checks the form on the main thread, sends it from a new thread, and brings the outcome back
 * through mHandler, which toasts it and closes the screen on success. Validation stops at the
 * first bad field, so the user sees one message at a time. The static checks are plain string
 * tests that need no activity.
 */
package cn.evvetia.starlib.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

/**
 * Registers a new account with the library's user service: user name, password (twice), real
 * name, phone and a reader or disability card, which password recovery asks for later. The static
 * checks are the input rules that sign-in and the profile screen share.
 */
public class RegisterActivity extends Activity {
	private static final int MSG_REGISTER_FINISH = 1;
	/** Card types as the service takes them (see ForgetPasswordActivity). */
	private static final int READER_CARD = 2;
	private static final int DISABLE_CARD = 1;

	private EditText et_username = null;
	private EditText et_password = null;
	private EditText et_recheck_password = null;
	private EditText et_realname = null;
	private EditText et_phone = null;
	private EditText et_cardid = null;
	private RadioButton rb_disability_card = null;

	/**
	 * Built on the main thread without a Looper argument, so it runs there; arg1 1 means success,
	 * and obj carries the service's message or the exception text on failure.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_REGISTER_FINISH) {
				if (msg.arg1 == 1) {
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, "注册失败:" + msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_register);
		setTitle("用户注册");

		et_username = findViewById(R.id.et_username);
		et_password = findViewById(R.id.et_password);
		et_recheck_password = findViewById(R.id.et_recheck_password);
		et_realname = findViewById(R.id.et_realname);
		et_phone = findViewById(R.id.et_phone);
		et_cardid = findViewById(R.id.et_cardid);
		rb_disability_card = findViewById(R.id.rb_disability_card);

		Button btn_register = findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sUserName = et_username.getText().toString().trim();
				// The password is not trimmed, so any space stays and then fails the
				// letters-and-digits check.
				String sPassword = et_password.getText().toString();
				String sRealName = et_realname.getText().toString().trim();
				String sPhone = et_phone.getText().toString().trim();
				String sCardId = et_cardid.getText().toString().trim();
				if (verifyUserInput(sUserName, sPassword, et_recheck_password.getText().toString(), sRealName,
						sPhone, sCardId)) {
					// A checked radio button sends DISABLE_CARD (1), otherwise READER_CARD (2).
					register(sUserName, sPassword, sRealName, sPhone,
							rb_disability_card.isChecked() ? DISABLE_CARD : READER_CARD, sCardId);
				}
			}
		});
	}

	private void register(final String sUserName, final String sPassword, final String sRealName,
			final String sPhone, final int nCardType, final String sCardId) {
		// The service call runs on its own thread and touches no views; the result returns only as
		// a Message to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int bSuccess = 0;
				String strStatus = null;
				try {
					registerJson rJson = new registerJson();
					String strReply = rJson.registerRun(sUserName, sPassword, sRealName, sPhone, nCardType, sCardId);
					// A null reply leaves bSuccess 0 and strStatus null, so the failure toast ends
					// in "null".
					if (strReply != null) {
						strStatus = rJson.GetStatus(strReply);
						// Only the status "200" counts as success; otherwise the toast shows the
						// reply's message instead of the status.
						if ("200".equals(strStatus)) {
							bSuccess = 1;
						} else {
							strStatus = rJson.GetMsg(strReply);
						}
					}
				} catch (Exception e) {
					// Any exception is reported as a failure with its message, which may be null.
					strStatus = e.getMessage();
				}
				Message msg = new Message();
				msg.what = MSG_REGISTER_FINISH;
				msg.arg1 = bSuccess;
				msg.obj = strStatus;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private boolean verifyUserInput(String sUserName, String sPassword, String sRecheck, String sRealName,
			String sPhone, String sCardId) {
		if (sUserName.length() <= 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
			return false;
		}
		// Length comes first, so "abc12" fails with the length message before the mix of letters
		// and digits is checked.
		if (sPassword.length() < 6) {
			Toast.makeText(this, "请确认6位密码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!isLettersAndDigits(sPassword)) {
			Toast.makeText(this, "密码中应包含字母和数字", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!sPassword.equals(sRecheck)) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
			return false;
		}
		if (sRealName.length() <= 0) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!isChinese(sRealName)) {
			Toast.makeText(this, "姓名框中请输入汉字", Toast.LENGTH_LONG).show();
			return false;
		}
		// Exactly 11 characters, all 0 to 9: "12345678901" passes, "1234567890" fails on length.
		if (sPhone.length() != 11 || !isStrDigit(sPhone)) {
			Toast.makeText(this, "请输入11位只有数字的电话号码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (sCardId.length() <= 0) {
			Toast.makeText(this, "请输入证件号", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * True when the text holds only Latin letters and digits, with at least one of each.
	 */
	public static boolean isLettersAndDigits(String str) {
		boolean hasDigit = false;
		boolean hasLetter = false;
		// The first other character returns false, so "abc 123" fails on the space; an empty
		// string sets neither flag and fails too.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				hasDigit = true;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasLetter = true;
			} else {
				return false;
			}
		}
		return hasDigit && hasLetter;
	}

	/**
	 * True when the text is not empty and holds only Chinese characters.
	 */
	public static boolean isChinese(String str) {
		// The range U+4E00 to U+9FA5 holds common CJK ideographs, so a middle dot or a Latin
		// letter in a name fails.
		return str.matches("[\\u4e00-\\u9fa5]+");
	}

	/**
	 * True when the text is not empty and holds only the digits 0 to 9.
	 */
	public static boolean isStrDigit(String str) {
		return str.matches("[0-9]+");
	}
}
