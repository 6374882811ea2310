/*
 * Renders one pager page whose title picks its content: the title "有声书" loads audio categories
 * from the network, and any other title shows a fixed four-row DAISY menu. Network work runs on a
 * worker thread that parses rows into the static list and posts a message to mHandler, which binds
 * the rows to listview on the handler's thread. listClickListener then drives navigation. It sends
 * users who are not logged in to the login screen, drills into sub-categories in place or opens a
 * category's book list, and in DAISY mode maps row positions to reading actions. Because list is
 * static, every instance of this fragment shares it.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools.DaisyBooksOnSdcard;
import cn.evvetia.starlib.daisyWork.Daisy_ExecJsonClass;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.DaisyPlayer;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.Daisy_LocalNavActivity;
import cn.evvetia.starlib.onlinedaisy.daisy.filesystem.HistoryListActivity;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class audioPageFragment extends Fragment {

    private static final String ARG_TITLE = "param1";
    /**
     * Message codes for mHandler; they share values with the EAUDIO_ mode constants but are a
     * separate set.
     */
    private static final int LIST_UI_UPDATE = 0;
    private static final int LIST_DAISY_UPDATE = 1;
    private static final int EAUDIO_AUDIO = 0;
    private static final int EAUDIO_DAISY = 1;
    /**
     * Row positions in the DAISY menu; they must follow the row order daisyHomeAdapter draws,
     * since clicks are dispatched by position alone.
     */
    private static final int DAISY_LAST_READ = 0;
    private static final int DAISY_LOCAL_READ = 1;
    private static final int DAISY_ONLINE_READ = 2;
    private static final int DAISY_HISTORY_READ = 3;
    ListView listview = null;
    JSONArray infArray = null;
    online_audio_adapter listAdapter = null;
    daisyHomeAdapter daisyAdapter = null;
    public static final String dir_callin = "com.online.callin";
    public static final String dir_index = "com.onine.index";
    private ArrayList<String> pathStack = null;
    public int EAudioMode = EAUDIO_AUDIO;
    /**
     * Static, so rows parsed by one page are seen by every instance; the worker threads write it
     * and mHandler reads it.
     */
    public static List<Map<String, Object>> list = null;
    public online_daisy_adapter daisy_adapter = null;
    EAudio_Json audioJson = null;
    Daisy_ExecJsonClass daisyJson;
    SimpleAdapter adapter = null;
    int index_size = 10;
    private TextView textView;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment. Worker threads post here so that list binding happens on that
     * thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LIST_UI_UPDATE: {
                    if (list != null && listview != null) {
                        // The audio adapter is reused and only its data is swapped; the selection
                        // returns to the top row.
                        listAdapter.setListData(list);
                        listview.setAdapter(listAdapter);
                        listview.setSelection(0);
                        listview.setVisibility(View.VISIBLE);
                        listview.setOnItemClickListener(new listClickListener());
                    }
                    break;
                }
                case LIST_DAISY_UPDATE:
                    if (list != null && listview != null) {
                        // DAISY results get a fresh adapter on every update, built over the
                        // current static list.
                        online_daisy_adapter adp = new online_daisy_adapter(getActivity(), list);
                        listview.setAdapter(adp);
                        listview.setSelection(0);
                        listview.setVisibility(View.VISIBLE);
                        listview.setOnItemClickListener(new listClickListener());
                    }
                    break;
            }

        }
    };


    private String mTitle;

    public audioPageFragment() {
        // Required empty public constructor
    }


    public static audioPageFragment newInstance(String title) {
        audioPageFragment fragment = new audioPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTitle stays null without arguments, and onCreateView then throws on equals. Create
        // pages through newInstance.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the exact title "有声书" shows the audio list; every other title, including an empty
        // one, shows the DAISY menu.
        if (mTitle.equals("有声书"))
            return exec_audio_list(inflater, container);
        else
            return exec_Daisy_list(inflater, container);
    }

    private View exec_audio_list(LayoutInflater inflater, ViewGroup container) {
        // Recorded so listClickListener knows which branch to run for clicks on this page.
        EAudioMode = EAUDIO_AUDIO;
        View view = inflater.inflate(R.layout.ebook_list_item, container, false);
        // Objects already created are reused when the view is rebuilt, but the list is always the
        // new view's. Any exception here is swallowed and the view is still returned.
        try {
            if (audioJson == null)
                audioJson = new EAudio_Json();
            listview = view.findViewById(R.id.listview);
            if (listAdapter == null)
                listAdapter = new online_audio_adapter(getActivity());
            online_initGUI();
        } catch (Exception e) {
            e.getMessage();
        }
        return view;
    }


    private View exec_Daisy_list(LayoutInflater inflater, ViewGroup container) {
        EAudioMode = audioPageFragment.EAUDIO_DAISY;
        View view = inflater.inflate(R.layout.daisy_home_list, container, false);
        // The DAISY menu is static, so building this view starts no network request.
        daisyJson = new Daisy_ExecJsonClass();
        listview = view.findViewById(R.id.home_list);
        Daisy_home_listGUI();
        return view;
    }

    private void Daisy_home_listGUI() {

        // The menu adapter is kept across view rebuilds and attached to each new list.
        if (daisyAdapter == null)
            daisyAdapter = new daisyHomeAdapter(getActivity());
        listview.setAdapter(daisyAdapter);
        listview.setSelection(0);
        listview.setVisibility(View.VISIBLE);
        listview.setOnItemClickListener(new listClickListener());
    }


    private void daisy_initGUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Type 0 fetches the top-level list; a null result leaves list untouched and
                    // posts nothing.
                    infArray = daisyJson.getJsonFromList(0, null, null, null, null);
                    if (infArray == null)
                        return;
                    // list is cleared before parsing, so a parse that throws leaves it null and
                    // the check below skips the update.
                    list = null;
                    list = ListOnlineDaisyData(infArray, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list == null)
                    return;
                Message msg = new Message();
                msg.what = LIST_DAISY_UPDATE;
                mHandler.sendMessage(msg);
            }

        }).start();
    }

    //在线数据获取的主程序
    private void online_initGUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A fetch or parse failure posts no message, so the list keeps whatever
                    // adapter it had. A JSONException from parsing leaves the static list at its
                    // previous value, because the assignment never happens.
                    infArray = audioJson.getJsonFromList(0, null, null, null, null);
                    if (infArray == null)
                        return;
                    list = ListOnlineData(infArray, 0);
                    if (list == null)
                        return;
                    // The message is sent from this worker thread; binding happens when mHandler
                    // handles it.
                    Message msg = new Message();
                    msg.what = LIST_UI_UPDATE;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }


    /**
     * Type 0 maps BookName to "key" and Id to "value". Type 2 first descends into the first
     * element's "ChapterList". Any other type keeps the entry count but with null key and value.
     * An empty array gives an empty list and a null array gives null.
     */
    public List<Map<String, Object>> ListOnlineDaisyData(JSONArray json, int type) throws JSONException {
        Map<String, Object> itemWordMap = null;
        JSONObject itemjson = null;

        String key = null, value = null;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        //窥探当前的json链表是否为空
        if (json == null)
            return null;
        // For type 2 the rows come from the first element's ChapterList, so
        // [{"ChapterList":[...]}] lists the chapters; an empty outer array throws JSONException.
        if (type == 2) {
            itemjson = json.getJSONObject(0);
            if (itemjson == null)
                return null;
            json = itemjson.getJSONArray("ChapterList");
        }

        if (json == null)
            return null;
        for (int i = 0; i < json.length(); i++) {
            // 新建一个Map对象
            itemWordMap = new HashMap<String, Object>();
            // 取出第i个item对象
            itemjson = json.getJSONObject(i);
            switch (type) {

                case 0:
                    // A row {"BookName":"X","Id":"7"} becomes key "X" and value "7"; a missing
                    // field throws JSONException.
                    key = itemjson.getString("BookName").toString();
                    value = itemjson.getString("Id").toString();
                    break;

                default:
                    key = null;
                    value = null;
                    break;
            }
            itemWordMap.put("key", key);
            itemWordMap.put("value", value);

            rows.add(itemWordMap);
        }
        return rows;
    }

    /**
     * type is not used. Each map keeps the category name, code and Items text, plus the whole
     * object as "jsonCode" so a click can re-parse its children without a network call. A missing
     * field throws JSONException to the caller.
     */
    private List<Map<String, Object>> ListOnlineData(JSONArray json, int type) throws JSONException {
        Map<String, Object> itemWordMap = null;
        JSONObject itemjson = null;

        String key = null, value = null, Items = null, jsonCode = null;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        //窥探当前的json链表是否为空
        if (json == null)
            return null;
        for (int i = 0; i < json.length(); i++) {
            // 新建一个Map对象
            itemWordMap = new HashMap<String, Object>();
            // 取出第i个item对象
            itemjson = json.getJSONObject(i);
            if (itemjson == null)
                return null;
            key = itemjson.getString("CategoryName").toString();
            value = itemjson.getString("CategoryCode").toString();
            // Items is kept as text. A JSON null becomes the text "null", which the click handler
            // treats as a leaf category, while an array's text marks a category with children.
            Items = itemjson.getString("Items").toString();
            jsonCode = itemjson.toString();
            itemWordMap.put("key", key);
            itemWordMap.put("value", value);
            itemWordMap.put("Items", Items);
            itemWordMap.put("jsonCode", jsonCode);
            rows.add(itemWordMap);
        }
        return rows;
    }

    public void DoLastDaisyPlay() {
        // The last opened book path is stored under "last_book_open"; an empty value means no
        // record.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DaisyReaderPreferences", Context.MODE_PRIVATE);
        String strBookPath = null;
        if (sharedPreferences != null)
            strBookPath = sharedPreferences.getString("last_book_open", "");
        if (strBookPath == null || strBookPath.isEmpty())
            Toast.makeText(getActivity(), "没有阅读记录", Toast.LENGTH_LONG).show();
        if (strBookPath != null && !strBookPath.isEmpty()) {
            // The stored path is checked on storage before playing; a missing book clears the
            // record so the next tap reports no history.
            if (DaisyBooksOnSdcard.daisyBookExists(strBookPath)) {
                Intent intent = new Intent(getActivity(), DaisyPlayer.class);
                // The path is split at its last slash: "/books/abc/book.html" gives bookPath
                // "/books/abc/" and bookName "book.html". A path with no slash gives an empty
                // bookPath and the whole string as the name.
                intent.putExtra("bookPath", strBookPath.substring(0, strBookPath.lastIndexOf("/") + 1));
                intent.putExtra("bookName", strBookPath.substring(strBookPath.lastIndexOf("/") + 1));
                startActivity(intent);
            } else {//该书在本地已被删除时把记录删除
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("last_book_open", "");
                editor.commit();
                Toast.makeText(getActivity(), "该书已被删除", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class listClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every click is gated on the static login flag; without it the login screen opens and
            // the click is dropped.
            if (!HomeActivity.mbLogin) {
                Intent intent = new Intent(getActivity(), loginActivity.class);
                startActivity(intent);
                return;
            }

            if (EAudioMode == EAUDIO_AUDIO) {
                // Relies on the bound adapter returning the row maps built by ListOnlineData; key,
                // value and Items must all be present.
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                // 根据map中不同的key获取value
                String categoryName = map.get("key").toString();
                String categoryCode = map.get("value").toString();
                String Items = map.get("Items").toString();
                //点击了子分类 跳转到分类列表展示界面
                if (Items.equals("null")) {
                    Intent intent = null;
                    intent = new Intent(getActivity(), eOnlineAudioListActivity.class);
                    intent.putExtra("CategoryName", categoryName);
                    intent.putExtra("CategoryCode", categoryCode);
                    startActivity(intent);
                } else {
                    //点击了第一级目录 继续展开二级目录
                    String jsonCode = map.get("jsonCode").toString();
                    try {
                        // Expanding a parent re-parses its stored Items array and replaces the
                        // static list with the children, so the parent level's rows are gone from
                        // this page. The rebind happens when mHandler handles the message, after
                        // this click returns.
                        JSONObject json = new JSONObject(jsonCode);
                        JSONArray jsonArray = json.getJSONArray("Items");
                        list = ListOnlineData(jsonArray, 0);
                        if (list == null)
                            return;
                        Message msg = new Message();
                        msg.what = LIST_UI_UPDATE;
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (EAudioMode == EAUDIO_DAISY) {
                Intent intent = null;
                // Positions outside 0 to 3 fall through every case and do nothing.
                switch (position) {
                    case DAISY_LAST_READ:
                        // Resumes the book recorded in preferences, if it still exists on storage.
                        DoLastDaisyPlay();
                        break;
                    case DAISY_LOCAL_READ:
                        intent = new Intent(getActivity(), Daisy_LocalNavActivity.class);
                        startActivity(intent);
                        break;
                    case DAISY_ONLINE_READ:
                        intent = new Intent(getActivity(), daisyOnlinelistActivity.class);
                        startActivity(intent);
                        break;
                    case DAISY_HISTORY_READ:
                        intent = new Intent(getActivity(), HistoryListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        }
    }
}
