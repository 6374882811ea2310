package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets no layout, so this screen shows only an empty window.
 */
public class Daisy_AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
