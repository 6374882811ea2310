/*
 * Shows the personal-center menu as a list whose rows and actions depend on the static login flag
 * HomeActivity.mbLogin. Setup builds the list, then posts USER_UPDATE to mHandler. The handler
 * rebuilds the rows through UpdateUserInfo and attaches the sign-out listener to the reset button.
 * Row taps go to startActivitiesByPosition, which picks the screen for rows 0 to 2 from the flag.
 * Before the login screen starts, mHandler is handed to loginActivity.
 */
package cn.evvetia.starlib.MainUI.Person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.person.FindPasswordActivity;
import cn.evvetia.starlib.person.RegisterActivity;
import cn.evvetia.starlib.person.adapter_UserEx;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.person.modifyActivity;
import cn.evvetia.starlib.person.passwordModifyActivity;
import cn.evvetia.starlib.radiowork.R;

public class PersonCenterActivity extends Activity  {

	private Button btnResetLogin = null;
	/**
	 * Row positions in the list, matched against the tapped position. USER_UPDATE is the only
	 * message code mHandler acts on.
	 */
	private static final int PERSON_INFO = 0;
	private static final int MOD_INFO = 1;
	private static final int MOD_PASSWORD   = 2;
	private static final int USER_UPDATE   = 11;
	
	private ListView listView;
	
    Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);

    		// Other message codes are ignored. Each USER_UPDATE attaches a new listener, replacing
    		// the previous one.
    		if(msg.what == USER_UPDATE) {
    			UpdateUserInfo();
    			
    			btnResetLogin.setOnClickListener(
    				new View.OnClickListener() {
    					public void onClick(View v) {
    						// Signing out clears the shared login state, so code that reads
    						// HomeActivity.mbLogin afterwards sees the user as logged out.
    						HomeActivity.mbLogin = false;
    						HomeActivity.sLoginName = "";
    						btnResetLogin.setVisibility(View.INVISIBLE);
    						UpdateUserInfo();
    					}
    				}
    				);
    		}
    	}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_user_et);

		initLayout();
	}
	
	private void initLayout(){

		listView = findViewById(R.id.main_layout_id);
		btnResetLogin = findViewById(R.id.resetLogin);
		
		boolean bLogin = HomeActivity.mbLogin;
		
		// The array resource chooses the row texts: person_center when logged in,
		// person_unlogin_center otherwise.
		adapter_UserEx objAdapter = new adapter_UserEx(this, bLogin ? R.array.person_center : R.array.person_unlogin_center);

		listView.setAdapter(objAdapter);
		// The handler sets the sign-out listener and the button's visibility.
		mHandler.sendEmptyMessage(USER_UPDATE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				startActivitiesByPosition(position);
			}
		});
	}
	
	/**
	 * When logged in, position 0 does nothing; when logged out, it opens the login screen.
	 * Position 1 opens register or profile edit, and position 2 opens find-password or
	 * change-password, logged out and logged in respectively. Any other position is ignored.
	 */
	void startActivitiesByPosition(int position) {
		
		switch (position) {
		case PERSON_INFO:
			if(!HomeActivity.mbLogin)
			{
				Intent intent = new Intent(PersonCenterActivity.this, loginActivity.class);
				loginActivity.setUserCenterHandler(mHandler);
				startActivity(intent);
			}
			break;
			
		case MOD_INFO:
			if(!HomeActivity.mbLogin) {
				Intent intent = new Intent(PersonCenterActivity.this, RegisterActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonCenterActivity.this, modifyActivity.class);
				startActivity(intent);
			}
			break;
			
		case MOD_PASSWORD:
			if(!HomeActivity.mbLogin) {
				Intent intent = new Intent(PersonCenterActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonCenterActivity.this, passwordModifyActivity.class);
				startActivity(intent);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * The rows and the reset button's visibility follow mbLogin.
	 */
	private void UpdateUserInfo() {

		// The adapter is rebuilt rather than refreshed, so the row set switches with the flag.
		// setSelection(0) scrolls back to the top.
		adapter_UserEx objAdapter = new adapter_UserEx(this, HomeActivity.mbLogin ? R.array.person_center : R.array.person_unlogin_center);

		listView.setAdapter(objAdapter);
		listView.setSelection(0);
		listView.setVisibility(View.VISIBLE);
		
		if(HomeActivity.mbLogin)
			btnResetLogin.setVisibility(View.VISIBLE);
		else
			btnResetLogin.setVisibility(View.INVISIBLE);
	}
	
}
