/*
 * Shows a title-less screen with three buttons that all report to this activity's onClick, where
 * only the ebook button acts, opening EBook_ClassifyActivity.
 */
package cn.evvetia.starlib.onlinereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.evvetia.starlib.onlinereader.widget.MyBtn;

public class UserChooseActivity extends Activity implements View.OnClickListener {
	
	private MyBtn voicedButton, ebookButton , btn_downloadManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_choose_layout);
		intialWidget();
		
	}

	/**
	 * Must run after setContentView, because the buttons are looked up in that layout.
	 */
	private void intialWidget() {
		voicedButton = findViewById(R.id.choose_voiced);
		ebookButton = (MyBtn) findViewById(R.id.choose_ebookReader);
		btn_downloadManager = (MyBtn) findViewById(R.id.choose_download_manager);
		
		voicedButton.setOnClickListener(this);
		ebookButton.setOnClickListener(this);
		btn_downloadManager.setOnClickListener(this);
	}
	
     private void parseJson(String json){
     }

	@Override
	public void onClick(View v) {
		// Clicks on the voiced and download-manager buttons do nothing here.
		if ( v == voicedButton) {
		} else if(v == ebookButton) {
			Intent intent = new Intent(UserChooseActivity.this,EBook_ClassifyActivity.class);
			startActivity(intent);
		}

	}

}
