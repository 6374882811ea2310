/*
 * First step of password recovery. The user picks reader card or disability card, enters the card
 * number and name, and a worker thread checks them with getValidUser. The card choice lives in
 * cardType and maps to type code 2 or 1 for that call. Success requires status "200". The worker
 * then posts MSG_VERIFY_FINISH to mHandler, which either opens FindPasswordActivity with the user
 * name as its "name" extra and finishes, or toasts the error message.
 */
package cn.evvetia.starlib.person;

import android.app.Activity;
import android.content.Intent;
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

public class ForgetPasswordActivity extends Activity {
	Button btn_password_next = null;

	TextView reader_card = null;
	TextView disability_card = null;

	TextView tv_cardid = null;
	EditText et_cardid = null;
	EditText et_username = null;

	private static final int DISABLE_CARD = 12;
	private static final int READER_CARD = 10;

	private static final int MSG_VERIFY_FINISH = 100;

	/**
	 * Written by the click handler on the UI thread and read by the worker thread it starts.
	 */
	String sCardID = "";
	String sUserName = "";

	/**
	 * Stays READER_CARD until the disability-card label is tapped.
	 */
	private int cardType = READER_CARD;

	/**
	 * msg.obj is the user name when arg1 is 1 and the server message otherwise.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_VERIFY_FINISH) {
				if (msg.arg1 == 1) {
					String strUserName = (String) msg.obj;

					Toast.makeText(ForgetPasswordActivity.this,
							"验证成功，进入下一页修改密码", Toast.LENGTH_LONG).show();

					Intent intent = new Intent(ForgetPasswordActivity.this,
							FindPasswordActivity.class);

					intent.putExtra("name", strUserName);

					ForgetPasswordActivity.this.startActivity(intent);

					ForgetPasswordActivity.this.finish();

				} else {
					// strInfo is null when no response or no status came back, so the toast then
					// reads "验证失败:null".
					String strInfo = (String) msg.obj;

					Toast.makeText(ForgetPasswordActivity.this, "验证失败:" + strInfo,
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.braille_forget_password);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.sub_menu_title);

		Button btn = getWindow().findViewById(R.id.menu);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});

		TextView textTitle = getWindow().findViewById(
				cn.evvetia.blc.radio.R.id.tv_title);
		textTitle.setText("忘记密码");

		layout_init();
	}

	private void layout_init() {
		reader_card = findViewById(R.id.reader_card);
		disability_card = findViewById(R.id.disability_card);
		et_cardid = findViewById(R.id.et_cardid);
		et_username = findViewById(R.id.et_username);
		tv_cardid = findViewById(R.id.tv_cardid);

		/** 读者证号 **/
		reader_card.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_cardid.setText("读者证件号");
				tv_cardid.setHint("请输入读者证件号");
				// Only the label and hint change here; the value decides which type code run()
				// sends.
				cardType = READER_CARD;
			}
		});

		/** 二代残证件号 **/
		disability_card.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_cardid.setText("二代残疾人证件号");
				tv_cardid.setHint("请输入二代残疾人证件号");
				cardType = DISABLE_CARD;
			}
		});

		btn_password_next = findViewById(R.id.btn_password_next);

		// Without this button in the layout, no request can be sent.
		if (btn_password_next != null)
			btn_password_next.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					sCardID = et_cardid.getText().toString();
					sUserName = et_username.getText().toString();

					// If either field is empty, the handler stops here before any thread starts.
					if (sCardID.length() <= 0 || sUserName.length() <= 0) {
						Toast.makeText(ForgetPasswordActivity.this,
								"请输入读者证件号和姓名", Toast.LENGTH_LONG).show();
						return;
					}

					new Thread(new Runnable() {
						public void run() {
							registerJson json = new registerJson();
							String strJson = null;

							if (cardType == READER_CARD) {
								strJson = json.getValidUser(sCardID, sUserName,
										2);
							} else if (cardType == DISABLE_CARD) {
								strJson = json.getValidUser(sCardID, sUserName,
										1);
							}

							int nResult = 0;
							String strInfo = null;

							// A null response gives 0 and null info. Status "200" gives 1. Any
							// other status gives 0, with info replaced by the message from GetMsg.
							// A null status keeps 0 and null.
							if (strJson != null) {
								strInfo = json.GetStatus(strJson);

								if (strInfo != null) {
									if (strInfo.equals("200"))
										nResult = 1;
									else {
										strInfo = json.GetMsg(strJson);
										nResult = 0;
									}
								}
							}

							Message msg = new Message();

							msg.what = MSG_VERIFY_FINISH;
							// Defaults to the user name, which the success branch in mHandler
							// reads; it is overwritten with strInfo on failure.
							msg.obj = sUserName;
							msg.arg1 = nResult;
							// 失败时传递错误信息，成功时传递用户名
							if (nResult == 0)
								msg.obj = strInfo;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			});
	}
}
