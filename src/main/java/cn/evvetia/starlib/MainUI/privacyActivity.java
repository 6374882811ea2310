/*
 * Shows scrollable privacy text with accept and refuse buttons. Accepting increments and saves the
 * shared consent count, then asks HomeActivity through its handler to build navigation. Refusing
 * signals mHandler if it is set, then finishes HomeActivity, MainActivity and this screen.
 */
package cn.evvetia.starlib.MainUI;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.MainActivity;
import cn.evvetia.starlib.radiowork.R;

public class privacyActivity extends Activity {
    private TextView tv_privacy;
    private Button btn_refuse;
    private Button btn_receive;

    public static Activity mActivity;
    /**
     * When set, receives a message with what 1 on refusal, before the other activities are
     * finished.
     */
    public static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.braille_privacy);
        tv_privacy = findViewById(R.id.tv_privacy);
        // Lets the TextView scroll its own text by touch, without an enclosing ScrollView.
        tv_privacy.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_receive = findViewById(R.id.btn_receive);
        btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将用户点击的次数正式存入
                SharedPreferences.Editor edit = getSharedPreferences("count", MODE_PRIVATE).edit();
                // The pre-increment updates the static first, so HomeActivity sees the new value
                // without rereading it. From 0 it stores 1, which makes later onCreate calls skip
                // this screen.
                edit.putInt("count", ++HomeActivity.privacyCount);
                // commit writes synchronously, so the count is stored before the message is sent
                // and the activity finishes.
                edit.commit();

                // mMainHandler is set only when HomeActivity started the app (not the old main menu).
                if (HomeActivity.mMainHandler != null) {
                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message msg = HomeActivity.mMainHandler.obtainMessage();
                    msg.what = HomeActivity.HOME_MSG_PRIVACY;
                    HomeActivity.mMainHandler.sendMessage(msg);
                }

                finish();
            }
        });

        btn_refuse = findViewById(R.id.btn_refuse);
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;

                    mHandler.sendMessage(msg);
                }

                // Refusing also finishes HomeActivity and the old main menu, so the user leaves the
                // app instead of returning to it.
                if (HomeActivity.mMainActivity != null) {
                    HomeActivity.mMainActivity.finish();
                }
                if (MainActivity.mMainActivity != null) {
                    MainActivity.mMainActivity.finish();
                }

                finish();
            }
        });
    }

}
