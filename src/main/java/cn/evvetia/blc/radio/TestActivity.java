/*
 * Shows a fixed test layout whose button only gets a text label; this screen sets up no click
 * handler and no playback.
 */
package cn.evvetia.blc.radio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);

        Button button = findViewById(R.id.test_id) ;
        button.setText("test play activity,loading in backgroud");
    }

}
