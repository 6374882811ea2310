/*
 * Fetches the station list each time the screen resumes, shows the station names in a ListView and
 * forwards the list to a handler registered through SetHomeHandler, closing itself once it has
 * done so. The fetch callback fills data, notifies the adapter and posts RADIO_LIST_UPDATE to
 * mHandler, which copies it into a new Message for mHomeHandler. If no home handler is registered,
 * the screen stays open.
 */
package cn.evvetia.blc.radio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadiosActivity extends Activity{

    public static final int RADIO_LIST_UPDATE =2;

    private List<String> data = new ArrayList<String>();
    private StringAdapter adapter;
    private ListView listView;
    private RadioList list;

    /**
     * Static, so every instance shares it; whichever handler was set last receives all updates.
     */
    public static Handler mHomeHandler;

    public static Activity radiosActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.province_layout);

        initLayout();

    }

    /**
     * 初始化布局
     */
    private void initLayout() {

        listView = findViewById(R.id.province_id);
        adapter = new StringAdapter(this, R.layout.provice_item, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    public static void SetHomeHandler(Handler handler){
        mHomeHandler = handler;
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * activity, and it forwards results from that thread.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == RADIO_LIST_UPDATE){
                if(mHomeHandler!= null){
                    // A fresh Message is built rather than resending msg, which is still being
                    // dispatched; obj and arg1 are copied, and arg1 is 0 for messages sent by
                    // loadData.
                    Message homeMsg = new Message();
                    homeMsg.what=RADIO_LIST_UPDATE;
                    homeMsg.obj = msg.obj;
                    homeMsg.arg1 = msg.arg1;
                    mHomeHandler.sendMessage(homeMsg);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        // Fetching in onResume repeats the request, with an empty parameter map, every time the
        // screen comes back to the front.
        loadData();
        super.onResume();

    }

    private void loadData(){
        CommonRequest.getRadios(new HashMap<String, String>(),new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(final RadioList radios) {
                // On success the shown strings become the station names, list is replaced and
                // handed on as RADIO_LIST_UPDATE. On error both keep their previous values.
                data.clear();
                list = radios;
                for (int i = 0; i < list.getRadios().size(); i++) {
                    data.add(list.getRadios().get(i).getRadioName());
                }
                adapter.notifyDataSetChanged();
                Message msg = new Message();
                msg.what = RADIO_LIST_UPDATE;
                msg.obj = list.getRadios();
                mHandler.sendMessage(msg);
            }
            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    public class StringAdapter extends ArrayAdapter<String> {

        private int resourceID;

        public StringAdapter(Context context, int textViewResourceId, List<String> objects){
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
        }
        /**
         * Reuses convertView when one is given and otherwise inflates the item layout, then writes
         * the name at that position into its province_id TextView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = getItem(position);
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceID, null);
            } else {
                view = convertView;
            }
            TextView textView = view.findViewById(R.id.province_id);
            textView.setText(name);
            return view;
        }
    }

}
