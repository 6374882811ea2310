/*
 * Settings screen whose four seek bars control screen brightness, music volume, and the pitch and
 * speed of the shared HomeActivity.tts voice. Each bar found in the layout starts at its saved
 * value from Util.getSysSetPreferences under the keys "light", "sound", "pitch" and "speed". On
 * every change the bar stores the new value back under the same key and applies it at once. The
 * custom title bar's menu button closes the screen.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.MainUI.Recommand.Util;
import cn.evvetia.starlib.radiowork.R;

public class PlayerSetActivity extends Activity {
	SeekBar  pb_light = null;
	SeekBar  pb_sound = null;
	SeekBar  pb_pitch = null;
	SeekBar  pb_speed = null;
	private AudioManager audioManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		// A custom title has to be requested before setContentView; setFeatureInt, called after
		// the content is set, then puts the title layout in place.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.braille_player_set);
		// 定义标题，并且加已定义标题的样式
		this.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE,  R.layout.sub_menu_title); 
		// 定义标题内的菜单按钮的点击事件
		Button menuButton = this.getWindow().findViewById(R.id.menu);
		menuButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				PlayerSetActivity.this.finish( );
			}
		});	   
		TextView tv = this.getWindow().findViewById(cn.evvetia.blc.radio.R.id.tv_title);
		tv.setText("播放设置");
		init_layout( );
	}
	
	/**
	 * Converts a 0–100 progress value into the window's brightness fraction, so 50 becomes 0.5f. A
	 * value of -1 hands brightness back to the system setting. Any other value of 0 or below is
	 * raised to 1, giving 0.01f, so the window never goes fully dark. The context is cast to
	 * Activity, so it has to be one.
	 */
	public void changeAppBrightness(Context context, int value ) {	
		Window window = ((Activity)context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if ( value == -1) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			if (value <= 0) {
			value = 1;
		}
		lp.screenBrightness = value / 100.0f;
		}
		window.setAttributes(lp);
	}	
	
	/**
	 * Any bar missing from the layout stays null and is skipped. Each bar gets its saved value
	 * before its listener is attached, so opening the screen does not save or re-apply anything.
	 * After that, every progress change triggers a save and an apply, whether the user or code
	 * made it.
	 */
	private void init_layout( ) {
		audioManager =  (AudioManager) this.getSystemService( Context.AUDIO_SERVICE );
		pb_light = findViewById( R.id.pb_light  );
		pb_sound = findViewById( R.id.pb_sound  );
		pb_pitch = findViewById( R.id.pb_pitch  );
		pb_speed  = findViewById( R.id.pb_speed   );
		
		int Value;
		if ( this.pb_light != null ) {
			Value = Util.getSysSetPreferences( this, "light" );
			this.pb_light.setProgress( Value  );
			this.pb_light.setOnSeekBarChangeListener( new  SeekBar.OnSeekBarChangeListener(  ) {	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Each step of a drag is saved, so the stored value always matches the bar's
					// last position.
					Util.setSysSetPreferences ( PlayerSetActivity.this, "light", progress );  // 保持灯光设定值
					PlayerSetActivity.this.changeAppBrightness( PlayerSetActivity.this, progress );
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}			
			} );
		}
		
		if ( this.pb_sound != null ) {
			Value = Util.getSysSetPreferences( this, "sound" );
			this.pb_sound.setProgress( Value  );
			this.pb_sound.setOnSeekBarChangeListener( new  SeekBar.OnSeekBarChangeListener(  ) {	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Util.setSysSetPreferences( PlayerSetActivity.this, "sound", progress );
					// The progress is used directly as the music stream volume index. Flags 0
					// means no system volume panel is shown.
					audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0 );
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}			
			} );
		}
		
		if ( this.pb_pitch != null ) {
			Value = Util.getSysSetPreferences( this, "pitch" );
			this.pb_pitch.setProgress( Value  );
			this.pb_pitch.setOnSeekBarChangeListener( new  SeekBar.OnSeekBarChangeListener(  ) {	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Util.setSysSetPreferences( PlayerSetActivity.this, "pitch", progress );
					// The new pitch is applied before the sentence is spoken, so the user hears
					// the value in the voice it sets.
					HomeActivity.tts.setPitch(progress);
					HomeActivity.tts.speak("当前语调为" + String.valueOf(progress) );
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}			
			} );
		}
		
		if ( this.pb_speed != null ) {
			Value = Util.getSysSetPreferences( this, "speed" );
			this.pb_speed.setProgress( Value  );
			this.pb_speed.setOnSeekBarChangeListener( new  SeekBar.OnSeekBarChangeListener(  ) {	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Util.setSysSetPreferences( PlayerSetActivity.this, "speed", progress );
					// Works like the pitch bar: the speed is set first, then the new value is
					// announced at that speed.
					HomeActivity.tts.setSpeed(progress);
					HomeActivity.tts.speak("当前语速为" + String.valueOf(progress) );
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}			
			} );
		}		
	}
	

}
