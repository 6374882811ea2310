/*
 * Screen that lists online H5 books read from "netH5BookList.xml" by parseH5BookList. Started
 * without a "Sytle" extra, it shows the root entries; otherwise it shows the content entries under
 * the "Title" extra. onCreate does the parsing, then posts LIST_UI_UPDATE to mHandler, which binds
 * the result to the list view. Tapping a "root" entry opens another instance of this screen for
 * that entry's name. Tapping any other entry opens h5webshow with its url.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.evvetia.starlib.radiowork.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class h5OnlineBookList extends Activity {

    public static SharedPreferences preferences = null;
    public static Activity mMainActivity = null;
    public static boolean bCreateRun = false;

    public static boolean mbLogin = false;
    public static String sLoginName = "";
    public static String sLoginId = "";

    public static int privacyCount = 0;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"};

    public static final int LIST_UI_UPDATE = 1;
    private final int REQUEST_CODE = 1;

    private ListView listView;
    private File file;

    private parseH5BookList m_xmlParse = null;
    private List<Map<String, Object>> H5BookList = null;
    private h5OnlineBookAdapter BookH5ListAdapter = null;

    private Button btn_brailleStudy = null;
    private Button btn_myself = null;
    String sH5MenuSytle = "";
    String sH5MenuTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_h5books);

        // The parser is created once per instance and given this activity before its first use.
        if (m_xmlParse == null) {
            m_xmlParse = new parseH5BookList();
            m_xmlParse.setActivity(this);
        }

        listView = findViewById(R.id.h5BooksList);

        Intent intent = getIntent();
        sH5MenuSytle = intent.getStringExtra("Sytle");

        sH5MenuTitle = intent.getStringExtra("Title");

        // A missing "Sytle" extra means a top-level launch. Any value, including the "root" set by
        // the click listener, switches to content mode, where the title picks the entries.
        if (sH5MenuSytle == null) {
            searchH5Books("root", "");
        } else
            searchH5Books("content", sH5MenuTitle);

    }

    /**
     * If parsing throws, the error is logged and no update is posted, so the list stays empty and
     * has no click listener.
     */
    private void searchH5Books(String sytle, String title) {

        try {

            H5BookList = m_xmlParse.parseH5BookInfo("netH5BookList.xml", sytle, title);

        } catch (Exception e) {

            e.printStackTrace();
            return;
        }

        // The adapter is bound from handleMessage, not here. The no-argument Handler is tied to
        // the looper of the thread that created it, which is the activity's main thread.
        Message m = new Message();
        m.what = LIST_UI_UPDATE;
        mHandler.sendMessage(m);
    }


    // 主线程刷新 消息变量
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LIST_UI_UPDATE) {

                if (H5BookList == null)
                    return;

                if (BookH5ListAdapter == null) {

                    BookH5ListAdapter = new h5OnlineBookAdapter(h5OnlineBookList.this);
                }

                try {
                    // The handler's thread waits 300 ms before the list is bound.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The same adapter is reused across updates. Only its list is replaced, and the
                // click listener is set again each time.
                BookH5ListAdapter.SetList(H5BookList);
                listView.setAdapter(BookH5ListAdapter);
				listView.setSelection(0);
				listView.setVisibility(View.VISIBLE);
                listView.setOnItemClickListener(new listClickListener());

            }
        }
    };

    public class listClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map showitem = (Map) parent.getItemAtPosition(position);
            String showName = showitem.get("name").toString();
            String sytle = showitem.get("style").toString();
            String strUrl = showitem.get("url").toString();

            // A "root" entry starts a new instance with "Sytle"="root" and its name as "Title".
            // That instance takes the content branch and lists this entry's children.
            if (sytle.equals("root")) {
                Intent intent = new Intent(h5OnlineBookList.this, h5OnlineBookList.class);
                intent.putExtra("Sytle", sytle);
                intent.putExtra("Title", showName);
                bCreateRun = false;
                startActivity(intent);

            } else {
                // The literal text "null" as url marks an entry with no page, so tapping it does
                // nothing.
                if (strUrl.equals("null"))
                    return;

                Intent intent = new Intent(h5OnlineBookList.this, h5webshow.class);
                intent.putExtra("path", strUrl);
                startActivity(intent);
            }
        }
    }

}
