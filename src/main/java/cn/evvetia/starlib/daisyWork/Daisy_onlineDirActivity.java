/*
 * Shows one level of an online DAISY catalogue as a list and opens the player for a tapped entry.
 * onCreate reads the level number, the paging start and the call_in/call_out codes from the
 * launching intent. initGUI then fetches the JSON for that level on a worker thread, flattens it
 * with ListOnlineData into key/value maps kept in the static list, and posts LIST_UI_UPDATE.
 * mHandler handles that message on the main thread, binding the rows through onlinelistAdapter and
 * attaching listClickListener. An empty result is announced by speech, and the page closes after
 * three seconds.
 */
package cn.evvetia.starlib.daisyWork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.MainUI.Fragment.ebook.ExecFileClass;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.Daisy_ClassifyActivity;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.common.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 在线播放目录页面
 *
 */
public class Daisy_onlineDirActivity extends Activity {
    ExecFileClass fileClass;// 文件类
    Daisy_ExecJsonClass jsonClass; // json处理类

    /**
     * Intent extra keys for the level number, the paging start, call_in and call_out; the player
     * intent built on click reuses dir_index and dir_callin.
     */
    public static final String dir_index = "com.onine.index";
    public static final String dir_size = "com.online.size";
    public static final String dir_callin = "com.online.callin";
    public static final String dir_callout = "com.online.callout";
    String url_receive = null;// 接收传入的索引号
    String call_in = null;// 接收传入的call_in码
    String call_out = null;// 接收传入的call_out码

    /**
     * Kept as the raw extra string; getJsonFromIndex parses it and falls back to 1 when it is
     * absent.
     */
    String index_start;// 书籍书架列表分页时起始值
    int index_size = 10;// 分页显示的条数

    ListView listview = null;
    SimpleAdapter adapter = null;

    /**
     * Static, so the last fetched array is shared by every instance of this page and outlives it;
     * each load overwrites it.
     */
    public static JSONArray infArray; // 外部链接信息

    /**
     * Created in initGUI; the worker thread also speaks through it when the list comes out empty.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Theme
                        .getWindowBackgroundColor()));

        Intent intent = getIntent();
        url_receive = intent.getStringExtra(dir_index);// 接收传递过来的索引号
        index_start = intent.getStringExtra(dir_size);
        call_in = intent.getStringExtra(dir_callin);// 接收cal_in索引号
        call_out = intent.getStringExtra(dir_callout);// 接收cal_out索引号

        listview = findViewById(R.id.listview);

        jsonClass = new Daisy_ExecJsonClass();

        fileClass = new ExecFileClass();
        initGUI();
    }

    /**
     * 方法名称 ： initGUI 功 能 ： 初始化界面信息 参 数 ： 条 件： 无 返 回： void
     */
    private void initGUI() {

        // The init callback only speaks an empty string with QUEUE_FLUSH, which drops anything
        // already queued.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        // 开启新线程
        new Thread(new Runnable() {

            @Override
            public void run() {


                // 根据传入的参数，获取相应的json串
                int onlineIndex = 0;

                // Fetching runs here, off the main thread. With no level extra, the root list
                // (level 0) is requested directly with no codes or paging. Otherwise the level
                // string must be a decimal integer, and getJsonFromIndex picks the request.
                if (url_receive == null) {

                    onlineIndex = 0;

                    infArray = jsonClass.getJsonFromList(onlineIndex, null,
                            null, null, null);

                } else {

                    onlineIndex = Integer.parseInt(url_receive);

                    infArray = getJsonFromIndex(onlineIndex);

                }

                // Records the level on jsonClass before the rows are built from it.
                jsonClass.setOnlineIndex(onlineIndex);// 赋值索引号，公用
                try {

                    // Clearing the static list first means a JSONException leaves null rather than
                    // rows from a previous page.
                    list = null; // 防止重复显示
                    list = ListOnlineData(infArray, onlineIndex);// 列表数据

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Null covers both a missing array and a parse failure; the sleep keeps the page
                // open long enough for the announcement before finish().
                if (list == null) {

                    tts.speak("列表为空", TextToSpeech.QUEUE_FLUSH, null);

                    try {
                        Thread.sleep(3000);// 延时读完时长
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    finish(); // 跳出当前页面

                }

                // Posted even after finish(), and the handler ignores it when list is null; view
                // changes must go through mHandler because this is not the main thread.
                Message message = new Message();
                message.what = LIST_UI_UPDATE;
                mHandler.sendMessage(message);

            }
        }).start();

    }

    /**
     * 方法名称： getJsonFromIndex 功 能 ： 根据 index 获取相应的 json 串 参 数 ： 条 件： 无 返 回：
     * JSONArray
     */
    private JSONArray getJsonFromIndex(int onlineIndex) {

        // Example: with no dir_size extra, levels 1 and 5 request start "1" and size "10"; with
        // dir_size "11" they request "11" and "10".
        int start = 1;

        if (index_start == null)// 是否设置了起始值
        {
            start = 1;
        } else {// 或者设置了具体的值
            start = Integer.parseInt(index_start);
        }

        int size = index_size; // 列表显示条数
        JSONArray infListArray;
        infListArray = null;

        // Only levels 1, 2, 3 and 5 issue a request; 1 and 5 are paged, while 2 and 3 are not.
        // Level 0 returns null here, so an explicit index "0" yields an empty list, unlike the
        // null-extra path in initGUI, which fetches level 0 itself.
        switch (onlineIndex) {

            case 0: // 图书分类信息
                infListArray = null;
                break;

            case 1: // 图书书架
                infListArray = jsonClass.getJsonFromList(onlineIndex,
                        call_in, call_out, String.valueOf(start),
                        String.valueOf(size));
                break;

            case 2: // 书籍信息
                infListArray = jsonClass.getJsonFromList(onlineIndex,
                        call_in, call_out, null, null);
                break;

            case 3: // 书籍信息
                infListArray = jsonClass.getJsonFromList(onlineIndex,
                        call_in, call_out, null, null);
                break;

            case 4: // 书籍信息
                break;

            case 5: // 书籍信息
                infListArray = jsonClass.getJsonFromList(onlineIndex,
                        call_in, call_out, String.valueOf(start),
                        String.valueOf(size));
                break;


            default:// 其他信息，返回null
                break;
        }

        return infListArray;

    }

    public static final int LIST_UI_UPDATE = 1;
    public static List<Map<String, Object>> list;// 列表数据
    /**
     * Created in a field initialiser, so it is bound to the looper of the thread that constructs
     * the activity (the main thread), and handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_UI_UPDATE:
                    // Covers the empty-result case, in which the worker still posts the message.
                    if (list == null || listview == null)
                        return;

                    // A fresh adapter is built on each update, and the list scrolls back to the
                    // first row.
                    onlinelistAdapter adapter = new onlinelistAdapter(list);
                    listview.setAdapter(adapter);
                    listview.setSelection(0);
                    listview.setVisibility(View.VISIBLE);
                    listview.setOnItemClickListener(new listClickListener());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns the fetched array into rows with a "key" (the display text) and a "value" (passed on
     * as dir_index when the row is tapped). The local list shadows the static field, and the
     * caller assigns the result. Returns null only when the array is null.
     */
    public List<Map<String, Object>> ListOnlineData(JSONArray infArray,
                                                    int onlineIndex) throws JSONException {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // 文件类型的进行处理不一样、
        JSONObject inf;
        // Declared outside the loop, so for levels 3, 4 and unknown levels both stay null in every
        // row.
        String key = null, value = null;

        // Level 2 responses wrap the chapters, so the rows come from the ChapterList array of the
        // first object.
        if (onlineIndex == 2)// 文件处理方式不同
            infArray = infArray.getJSONObject(0).getJSONArray("ChapterList");

        if (infArray == null) {
            return null;
        }

        for (int i = 0; i < infArray.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            inf = infArray.getJSONObject(i);
            // Fields used per level: 0 BookName/Id, 1 Content/OutPoint, 2 ChapterName plus a built
            // query string, 5 Title/Identifier.
            switch (onlineIndex) {

                case 0:

                    key = inf.getString("BookName").toString();
                    value = inf.getString("Id").toString();

                    break;

                case 1:

                    key = inf.getString("Content").toString();
                    value = inf.getString("OutPoint").toString();

                    break;

                case 2:

                    key = inf.getString("ChapterName").toString();// 文件名称
                    // Example: call_in "abc" and ChapterIndex "7" give the value
                    // "abc&ChapterIndex=7".
                    value = call_in
                            + "&ChapterIndex="
                            + inf.getString("ChapterIndex").toString();

                    break;

                case 3:

                    break;

                case 4:
                    break;

                case 5:

                    key = inf.getString("Title").toString();// 文件名称
                    value = inf.getString("Identifier").toString();

                    break;



                default:
                    break;
            }

            // Every row gets both keys, even when their values are null.
            map.put("key", key);
            map.put("value", value);
            list.add(map);
        } // end of for

        return list;
    }

    /**
     * Builds a row with the same key/value layout as ListOnlineData, plus an index and an intent
     * to launch.
     */
    protected void addItem(List<Map<String, Object>> data, String key,
                           Intent intent, String index, String value) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("key", key);
        item.put("value", value);
        item.put("index", index);
        item.put("intent", intent);
        data.add(item);
    }

    /**
     * Intent that reopens this page at another level with a call_in code; no dir_size is put, so a
     * paged level starts from 1.
     */
    protected Intent browseIntent(String index, String callIn) {
        Intent intent = new Intent();
        intent.setClass(this, Daisy_onlineDirActivity.class);
        intent.putExtra(dir_index, index);
        intent.putExtra(dir_callin, callIn);
        return intent;
    }

    /**
     * Opens Daisy_onlineDiasyPlayer for the tapped row, passing the row text as dir_callin and its
     * value as dir_index.
     */
    public class listClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            @SuppressWarnings("unchecked")
            Map<String, Object> itemObject = (Map<String, Object>) parent
                    .getItemAtPosition(position);

            // The row map comes from onlinelistAdapter.getItem through getItemAtPosition.
            String name = itemObject.get("key").toString();
            String index = itemObject.get("value").toString();
            int onlineIndex = index.matches("\\d+") ? Integer.parseInt(index) : 0;

            // Before the player starts, the book name is handed to jsonClass and the row text is
            // stored in the static Daisy_ClassifyActivity.select_url.
            jsonClass.setTextPara(name);// 传递书籍名称赋值给变量


            //将目录地址暂存

            Daisy_ClassifyActivity.select_url = itemObject.get("key").toString();

            // 新建一个新的界面，用于书籍的在线播放
            Intent intent = new Intent();
            intent.setClass(Daisy_onlineDirActivity.this,
                    Daisy_onlineDiasyPlayer.class);

            intent.putExtra(Daisy_onlineDirActivity.dir_callin, name);
            intent.putExtra(Daisy_onlineDirActivity.dir_index, index);

            startActivity(intent);
        }
    }

    /**
     * 自定义列表controller
     *
     */
    public final class BookViewHolder {
        /**
         * Row views cached in each row's tag, so getView looks them up only once per inflated row.
         */
        public ImageView image;
        public TextView title;
        public ImageView status;
    }

    /**
     * Adapts the row maps to list_style rows; getItem returns the map itself, which
     * listClickListener casts back.
     */
    public class onlinelistAdapter extends BaseAdapter {
        List<Map<String, Object>> myData = null;

        onlinelistAdapter(List<Map<String, Object>> myData) {
            this.myData = myData;
        }

        @Override
        public int getCount() {
            return myData.size();
        }

        @Override
        public Object getItem(int position) {
            return myData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (myData == null)
                return null;

            View v = convertView;
            BookViewHolder holder;
            // convertView is null only for a newly inflated row; recycled rows reuse the holder
            // stored in their tag.
            if (v == null) {
                holder = new BookViewHolder();
                LayoutInflater li = getLayoutInflater();
                v = li.inflate(R.layout.list_style, parent, false);// 获取列表单元布局
                holder.image = v.findViewById(R.id.image);
                holder.title = v.findViewById(R.id.label);
                holder.status = v.findViewById(R.id.status);
                v.setTag(holder);
            } else {
                holder = (BookViewHolder) v.getTag();

            }

            // Every row gets the same folder icon and arrow; only the title varies, and it is
            // taken from the "key" entry.
            holder.image.setImageResource(R.drawable.daisy_dir);

            holder.status.setImageResource(R.drawable.list_item_arrow);
            holder.title.setText(myData.get(position).get("key").toString());

            return v;
        }
    }

}
