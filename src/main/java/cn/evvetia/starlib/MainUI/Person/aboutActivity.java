/*
 * Shows the about page under a custom title bar; the bar's text comes from the "title" intent
 * extra and its menu button closes the screen.
 */
package cn.evvetia.starlib.MainUI.Person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

public class aboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// The custom title feature has to be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_about);
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        Button btn = window.findViewById(R.id.menu);
        
		btn.setOnClickListener(new View.OnClickListener(){
		public void onClick(View arg0) {	finish();
		}});
		
		TextView tv = window.findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		Intent myintent = this.getIntent();
		String title = myintent.getStringExtra("title");
		tv.setText(title);
		
	}
}
