/*
 * Offers a fixed list of eleven radio categories, each name paired with a value from 2000 to 2010.
 * Tapping a row passes mHandler to exhibitionListActivity and starts it with type 7007 and the
 * value minus 2000, which gives 0 to 10. RADIO_LIST_UPDATE messages are forwarded to the static
 * home handler and then this activity finishes, in the same way as in ProvinceActivity.
 */
package cn.evvetia.blc.radio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioClassActivity extends Activity {

    /**
     * Set through SetHomeHandler. While it is null, forwarded results are dropped and this screen
     * stays open.
     */
    public static Handler mHomeHandler = null;
    public static final int RADIO_LIST_UPDATE = 2;
    List<Map<String, Object>> list = null;
    ListView listView = null;
    RadioClassAdapter adapter = null;
    /**
     * These two arrays work as a pair: index i of radio_name goes with index i of radio_value.
     * GetRadioList loops over radio_name.length, so radio_value must be at least as long.
     */
    String[] radio_name = {"新闻台", "音乐台", "交通台", "经济台", "体育台", "文艺台", "曲艺台", "综合台", "方言台", "外语台", "生活台"};
    int[] radio_value = {2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010};
    public static Activity radioClassActivity;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RADIO_LIST_UPDATE:
                    if (mHomeHandler != null) {
                        // A fresh Message is filled instead of resending msg, because msg is still
                        // being dispatched here.
                        Message homeMsg = new Message();
                        homeMsg.what = RADIO_LIST_UPDATE;
                        homeMsg.obj = msg.obj;
                        homeMsg.arg1 = msg.arg1;
                        mHomeHandler.sendMessage(homeMsg);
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
        setContentView(R.layout.province_layout);
        radioClassActivity = this;
        initLayout();
    }

    /**
     * Builds one map per category, with "name" holding the label and "value" holding the number
     * from radio_value.
     */
    List<Map<String, Object>> GetRadioList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = null;
        for (int i = 0; i < radio_name.length; i++) {

            map = new HashMap<String, Object>();
            map.put("name", radio_name[i]);
            map.put("value", radio_value[i]);
            list.add(map);
        }
        return list;
    }

    public static void SetHomeHandler(Handler handler) {
        mHomeHandler = handler;
    }

    void initLayout() {
        listView = findViewById(R.id.province_id);
        list = GetRadioList();
        adapter = new RadioClassAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2 holds value 2002, so the list screen is started with
                // 2002 - 2000 = 2.
                int categoryId = (Integer) list.get(position).get("value");
                exhibitionListActivity.setParentHandler(mHandler);
                exhibitionListActivity.actionStart(RadioClassActivity.this, 7007, categoryId - 2000);
            }
        });
    }
}
