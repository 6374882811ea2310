package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.os.Bundle;

import cn.evvetia.starlib.onlinedaisy.R;

/**
 * Shows the app's about text, in the about screen's layout.
 */
public class Daisy_AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
	}

}
