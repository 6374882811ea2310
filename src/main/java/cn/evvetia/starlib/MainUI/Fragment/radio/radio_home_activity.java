/*
 * Home menu for radio: each row opens a child screen after handing it mHandler, and mHandler
 * forwards the chosen play list and position to the player handler. A child posts
 * RADIO_LIST_UPDATE with the list in obj and the position in arg1. mHandler copies both into a new
 * message for mPlayerHandler and closes this screen.
 */
package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.blc.radio.RadioClassActivity;
import cn.evvetia.starlib.radiowork.R;

public class radio_home_activity extends Activity {
    radio_home_adapter adapter;
    private ListView listView;
    private static final int RADIO_FAVORITE = 0;
    private static final int RADIO_LOCAL = 1;
    private static final int RADIO_CLASS = 2;
    /**
     * Message code, unrelated to the row constant RADIO_CLASS even though both are 2.
     */
    public static final int RADIO_LIST_UPDATE = 2;
    /**
     * Static and set from outside through SetPlayerHandler; when it is null, picks from child
     * screens are dropped and this screen stays open.
     */
    public static Handler mPlayerHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_home_activity);
        initLayout();
    }
    public static void SetPlayerHandler(Handler handler) {
        mPlayerHandler = handler;
    }
    void initLayout() {
        listView = findViewById(R.id.list_radio);
        adapter = new radio_home_adapter(this);
        listView.setAdapter(adapter);
        listView.setSelection(0);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new listClickListener());
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RADIO_LIST_UPDATE://电台列表
                    if (mPlayerHandler != null) {
                        //通过handler转发当前的播放列表和播放位置
                        Message playerMsg = new Message();
                        playerMsg.what = RADIO_LIST_UPDATE;
                        playerMsg.obj = msg.obj;
                        playerMsg.arg1 = msg.arg1;
                        mPlayerHandler.sendMessage(playerMsg);
                        finish();
                    }
                    break;
            }
        }
    };

    public class listClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case RADIO_FAVORITE:
                    Intent favouritesIntent = new Intent(radio_home_activity.this, radio_history_activity.class);
                    // Each child gets mHandler through its static setter before it starts, so its
                    // choice comes back here.
                    radio_history_activity.SetPlayerHandler(mHandler);
                    radio_home_activity.this.startActivity(favouritesIntent);
                    break;
                case RADIO_LOCAL:
                    Intent regionsIntent = new Intent(radio_home_activity.this, radio_Local_Activity.class);
                    radio_Local_Activity.SetHomeHandler(mHandler);
                    radio_home_activity.this.startActivity(regionsIntent);
                    break;
                case RADIO_CLASS:
                    Intent categoriesIntent = new Intent(radio_home_activity.this, RadioClassActivity.class);
                    RadioClassActivity.SetHomeHandler(mHandler);
                    radio_home_activity.this.startActivity(categoriesIntent);
                    break;
            }
        }
    }
}
