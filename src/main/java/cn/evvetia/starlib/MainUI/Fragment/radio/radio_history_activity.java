/*
 * Shows the radios saved in the local Collection table and returns the tapped one to the home
 * screen. loadData reads the stored ids, asks the radio SDK for their details and refills the
 * shared mRadios list that the adapter shows. A tap sends that list and the position to
 * mHomeHandler and closes the screen.
 */
package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.blc.radio.viewholder.RadioListAdapter;
import cn.evvetia.starlib.radiowork.R;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class radio_history_activity extends Activity {
    private ListView listView;
    private RadioListAdapter myRadioAdapter;
    /**
     * The adapter holds this same list instance, so it is changed in place and never replaced.
     */
    private List<Radio> mRadios = new ArrayList<>();

    public static final int RADIO_LIST_UPDATE = 2;
    /**
     * Static reference to the latest instance, set in onCreate.
     */
    public static Activity RadioHistoryActivity;
    /**
     * Set through SetPlayerHandler before this screen starts; while it is null, taps do nothing.
     */
    public static Handler mHomeHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_exhibition_layout);
        RadioHistoryActivity=this;
        InitLayout();
    }
    public static void SetPlayerHandler(Handler handler) {
        mHomeHandler = handler;
    }

    void InitLayout(){
        loadData();
        listView = findViewById(R.id.listview_id);
        myRadioAdapter = new RadioListAdapter(mRadios, this);
        listView.setAdapter(myRadioAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mHomeHandler != null) {
                    //通过handler传递当前的播放列表和播放位置
                    Message msg = new Message();
                    msg.what = RADIO_LIST_UPDATE;
                    // The receiver gets this same list object, not a copy.
                    msg.obj = mRadios;
                    msg.arg1 = position;
                    mHomeHandler.sendMessage(msg);
                    finish();
                }
            }
        });
    }

    private void loadData(){
        DataBaseManager dataBaseManager=new DataBaseManager(radio_history_activity.this);
        List<RadioSource> list = dataBaseManager.queryTable("Collection");
        // With no saved radios, no request is made and the list stays empty.
        if(list.isEmpty()) return;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i).getRadio_id());
            stringBuilder.append(",");
        }
        String result = stringBuilder.toString();
        // Drops the trailing comma: ids 12 and 34 build "12,34," and send "12,34". The empty check
        // above keeps result non-empty here.
        String ids=result.substring(0,result.length()-1);
        Map<String, String> param=new HashMap<String, String>();
        param.put("ids",ids);
        CommonRequest.getRadiosByIds(param, new IDataCallBack<RadioListById>() {
            @Override
            public void onError(int code, String message) {
                // Errors are only logged, and the list keeps what it showed before.
                Log.v("SSSS",message);
            }
            @Override
            public void onSuccess(RadioListById radioListById) {
                // A null response or null radio list leaves the current rows unchanged.
                if(radioListById != null && radioListById.getRadios() != null){
                    mRadios.clear();
                    mRadios.addAll(radioListById.getRadios());
                    myRadioAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
