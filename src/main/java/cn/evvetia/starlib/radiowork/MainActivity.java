/*
 * Shows a fixed list of three menu entries and opens a different activity for whichever entry is
 * tapped. On creation it reads a stored counter from shared preferences and launches the privacy
 * screen first when that counter is 0. setMenuList must run before the adapter is built, because
 * it fills mList, which the adapter and the click handler both read by position. The activity also
 * exposes itself, the counter and the preferences through static fields.
 */
package cn.evvetia.starlib.radiowork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.blc.radio.SelectRadioPageActivity;
import cn.evvetia.starlib.MainUI.privacyActivity;
import cn.evvetia.starlib.daisyWork.Daisy_onlineDirActivity;
import cn.evvetia.starlib.onlinereader.EBook_ClassifyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
    /**
     * Filled by setMenuList. Each entry is a map holding one label under the key "menu", in
     * display order.
     */
    private List<Map<String, Object>> mList = null;
    private ListView listView;

    public static Activity mMainActivity;
    public static int privacyCount;
    public static SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("count", MODE_PRIVATE);
        // A missing key yields 0, so a first run opens the privacy screen. Nothing in this class
        // writes the counter.
        privacyCount = preferences.getInt("count", 0);
        if (privacyCount == 0)
            startActivity(new Intent(this, privacyActivity.class));

        mMainActivity = this;
        listView = findViewById(R.id.main_layout_id);

        // Must come before the adapter is created; otherwise the adapter would receive a null
        // list.
        setMenuList();
        menuListAdapter adapter = new menuListAdapter(this, mList);
        listView.setAdapter(adapter);

        //菜单项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mList == null)
                    return;

                // The row position indexes mList directly, so tapping row 2 reads the third label.
                // Labels are matched as exact strings, so changing one in menuStr without its
                // branch leaves that row doing nothing.
                String menuName = mList.get(position).get("menu").toString();
                if (menuName.equals("\u7535\u5b50\u4e66")) {
                    Intent intent = new Intent(MainActivity.this, EBook_ClassifyActivity.class);
                    MainActivity.this.startActivity(intent);
                }
                else if (menuName.equals("Daisy\u6709\u58f0\u4e66")) {
                    Intent intent = new Intent(MainActivity.this, Daisy_onlineDirActivity.class);
                    MainActivity.this.startActivity(intent);
                }
                else if (menuName.equals("\u6536\u97f3\u673a")) {
                    Intent intent = new Intent(MainActivity.this, SelectRadioPageActivity.class);
                    MainActivity.this.startActivity(intent);
                }

            }
        });

    }


    /*
        设置菜单
     */
    private void setMenuList() {

        mList = new ArrayList<Map<String, Object>>();
        String[] menuStr = new String[]{"\u7535\u5b50\u4e66",
                "Daisy\u6709\u58f0\u4e66",
                "\u6536\u97f3\u673a",
        };

        int count = menuStr.length;
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("menu", menuStr[i]);

            mList.add(map);
        }
    }
}
