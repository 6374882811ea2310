/*
 * Fetches the province list each time the activity resumes and shows the names in a ListView.
 * Tapping a row passes mHandler to exhibitionListActivity through setParentHandler, then starts it
 * with type 2 and that province's code. When mHandler receives RADIO_LIST_UPDATE, it forwards
 * what, obj and arg1 to the static home handler and finishes this activity. The static fields are
 * shared by every instance, and the latest onCreate overwrites provinceActivity.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProvinceActivity extends Activity {
    /**
     * Set through SetHomeHandler. While it is null, RADIO_LIST_UPDATE messages are dropped and the
     * activity stays open.
     */
    public static Handler mHomeHandler = null;
    public static final int RADIO_LIST_UPDATE = 2;
    private ListView listView;
    public static Activity provinceActivity;
    /**
     * Holds the province names in the same order as list. The adapter reads this same List object.
     */
    private List<String> data = new ArrayList<>();
    private StringAdapter adapter;
    private ProvinceList list;

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RADIO_LIST_UPDATE:
                    if(mHomeHandler != null){
                        // A new Message is built rather than resending msg, because msg is still
                        // being dispatched to this handler.
                        Message homeMsg = new Message();
                        homeMsg.what = RADIO_LIST_UPDATE;
                        homeMsg.obj = msg.obj;
                        homeMsg.arg1 = msg.arg1;
                        mHomeHandler.sendMessage(homeMsg);
                        // finish runs only after a successful forward, so without a home handler
                        // the user stays on this screen.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.province_layout);
        provinceActivity = this;

        listView = findViewById(R.id.province_id);
        adapter = new StringAdapter(ProvinceActivity.this, R.layout.provice_item, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position matches the province there because data is filled from list in the
                // same order. list is only set after a successful load.
                long provinceCode = list.getProvinceList().get(position).getProvinceCode();
                exhibitionListActivity.setParentHandler(mHandler);
                exhibitionListActivity.actionStart(ProvinceActivity.this, 2, provinceCode);
            }
        });
    }

    public static void SetHomeHandler(Handler handler){
        mHomeHandler = handler;
    }
    @Override
    protected void onResume() {
        // Reloads on every resume, including a return from the started list screen, so the names
        // are fetched again each time.
        loadData();
        super.onResume();
    }

    private void loadData() {
        // Called with an empty parameter map, so the request has no filters.
        CommonRequest.getProvinces(new HashMap<String, String>(), new IDataCallBack<ProvinceList>() {
            @Override
            public void onSuccess(ProvinceList provinceList) {
                // Clearing first keeps repeated resumes from adding the names twice.
                data.clear();
                list = provinceList;
                for (int i = 0; i < list.getProvinceList().size(); i++) {
                    data.add(list.getProvinceList().get(i).getProvinceName());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * A one-line row adapter that inflates resourceID and puts the province name in the row's text
     * view.
     */
    public class StringAdapter extends ArrayAdapter<String> {
        private int resourceID;

        public StringAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String provinceName = getItem(position);
            View view;
            if (convertView == null) {
                // Inflates a new row only when no convertView is offered, and reuses one when it
                // is.
                view = LayoutInflater.from(getContext()).inflate(resourceID, null);
            } else {
                view = convertView;
            }
            TextView name = view.findViewById(R.id.province_id);
            name.setText(provinceName);

            return view;
        }
    }
}
