/*
 * Shows a list of online books and opens a player for the one the user taps. onCreateView reads
 * paging and call values from the host activity's intent, then initGUI starts a TextToSpeech
 * engine and a worker thread. The thread fetches a JSON array through Daisy_ExecJsonClass, turns
 * it into key/value maps with ListOnlineData, stores them in static fields and posts
 * LIST_UI_UPDATE to mHandler. The handler binds those maps to the ListView through
 * onlinelistAdapter, and listClickListener launches Daisy_onlineDiasyPlayer. The fetch runs only
 * when the intent has no dir_index extra.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.evvetia.starlib.MainUI.Fragment.ebook.ExecFileClass;
import cn.evvetia.starlib.daisyWork.Daisy_ExecJsonClass;
import cn.evvetia.starlib.daisyWork.Daisy_onlineDiasyPlayer;
import cn.evvetia.starlib.radiowork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EAudioFragment extends Fragment {
    private EAudioViewModel eAudioViewModel;
    Daisy_ExecJsonClass jsonClass;
    ExecFileClass fileClass;
    String url_receive = null;
    String call_in = null;
    String call_out = null;
    /**
     * Start position kept as text from the intent; getJsonFromIndex parses it and uses 1 when it
     * is null.
     */
    String index_start;
    /**
     * Page size sent with the request types that take paging (1 and 5).
     */
    int index_size = 10;
    public static final int LIST_UI_UPDATE = 1;  //列表更新
    ListView listview = null;
    /**
     * Intent extra keys used both for reading this activity's intent and for the intent sent to
     * the player.
     */
    public static final String dir_index = "com.onine.index";
    public static final String dir_size = "com.online.size";
    public static final String dir_callin = "com.online.callin";
    public static final String dir_callout = "com.online.callout";
    SimpleAdapter adapter = null;
    /**
     * Static, so every instance shares it; the worker thread writes it and nothing here clears it
     * afterwards.
     */
    public static JSONArray infArray;
    /**
     * Static list written by the worker thread and read by mHandler, so the last fetch from any
     * instance is what gets shown.
     */
    public static List<Map<String, Object>> list;
    private TextToSpeech tts;

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        eAudioViewModel =
                new ViewModelProvider(this).get(EAudioViewModel.class);
        View root = inflater.inflate(R.layout.list_item, container, false);

        Intent intent = getActivity().getIntent();
        // A non-null value here makes initGUI skip the list fetch entirely.
        url_receive = intent.getStringExtra(dir_index);
        index_start = intent.getStringExtra(dir_size);
        call_in = intent.getStringExtra(dir_callin);
        call_out = intent.getStringExtra(dir_callout);

        listview = root.findViewById(R.id.listview);   //书籍列表
        jsonClass = new Daisy_ExecJsonClass();
        fileClass = new ExecFileClass();
        initGUI();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view starts its own engine in initGUI, so it is shut down with that view.
        tts.shutdown();
    }
    /**
     * Row adapter over maps whose "key" entry is the text shown for the row.
     */
    public class onlinelistAdapter extends BaseAdapter {
        List<Map<String, Object>> myData = null;

        onlinelistAdapter(List<Map<String, Object>> myData) {
            this.myData = myData;
        }

        public int getCount() {
            return myData.size();
        }

        public Object getItem(int position) {
            return myData.get(position);
        }

        /**
         * Every row reports id 0, so clicks identify rows by position instead.
         */
        public long getItemId(int paramInt) {
            return 0L;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            EAudioFragment.BookViewHolder holder = null;
            if (myData == null) return null;
            // A new row inflates its views once and caches them in a holder tag; recycled rows
            // take the holder back from the tag.
            if (convertView == null) {
                holder = new EAudioFragment.BookViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_style, parent, false);
                holder.image = convertView.findViewById(R.id.image);
                holder.title = convertView.findViewById(R.id.label);
                holder.status = convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            }else{
                holder = (EAudioFragment.BookViewHolder)convertView.getTag();
            }
            holder.image.setImageResource(R.drawable.daisy_dir);
            holder.status.setImageResource(R.drawable.list_item_arrow);
            // Needs a non-null "key"; ListOnlineData sets one only for request types 0, 1, 2 and
            // 5.
            holder.title.setText(myData.get(position).get("key").toString());
            return convertView;
        }
    }
    public final class BookViewHolder {
        public ImageView image;
        public ImageView status;
        public TextView title;
    }
    public class listClickListener implements AdapterView.OnItemClickListener{
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row's map by position, the same object getItem returns from the adapter's
            // list.
            Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(position);
            String name = map.get("key").toString();
            String index = map.get("value").toString();
            // "value" may also be a call code or an identifier, which counts as 0.
            int intStart = index.matches("\\d+") ? Integer.parseInt(index) : 0;
            // The name is handed to the shared JSON helper before the player is started.
            jsonClass.setTextPara(name);
            Intent intent = new Intent(getActivity(), Daisy_onlineDiasyPlayer.class);
            // The player receives the row name under dir_callin and its raw "value" text under
            // dir_index, for example "12" for a book Id.
            intent.putExtra(dir_callin, name);
            intent.putExtra(dir_index, index);
            startActivity(intent);
        }
    }
    private void initGUI() {
        // Each new view starts its own engine; onInit speaks an empty string with QUEUE_FLUSH,
        // which clears anything queued.
        tts = new TextToSpeech( getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                tts.speak("",TextToSpeech.QUEUE_FLUSH,null);
            }
        });

        // The fetch and parse run on a separate thread; the handler message moves the result to
        // the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url_receive == null) {
                    // Request type 0 sends no call or paging values, and its rows are parsed as
                    // type 0 below.
                    infArray = jsonClass.getJsonFromList(0, null, null, null, null);
                    try {
                        // Reset first so that a JSONException leaves list null and the handler
                        // skips binding.
                        list = null;
                        list = ListOnlineData(infArray, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result is only announced through speech; after a three-second pause
                    // the message is still sent.
                    if (list == null) {
                        tts.speak("列表为空", TextToSpeech.QUEUE_FLUSH, null);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Message msg = new Message();
                    msg.what = LIST_UI_UPDATE;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, where the
     * list is bound.
     */
    public Handler mHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {
            // 判断发送的消息
            if (msg.what == LIST_UI_UPDATE && list != null && listview != null) {
                // A fresh adapter is made on every update instead of refreshing an existing one.
                listview.setAdapter(new onlinelistAdapter(list));
                listview.setSelection(0);
                listview.setVisibility(View.VISIBLE);
                listview.setOnItemClickListener(new listClickListener());
            }
        }
    };
    /**
     * Chooses the request for a type: 0 and 4 send nothing and return null, 2 and 3 send only the
     * call values, 1 and 5 add paging. With index_start null, types 1 and 5 send start "1" and
     * size "10"; text that isn't a number throws NumberFormatException.
     */
    private JSONArray getJsonFromIndex(int type){
        JSONArray array = null;
        int startIndex = index_start == null ? 1 : Integer.parseInt(index_start);
        int size = index_size;
        switch(type){
            case 0:
                break;
            case 1:
                array = jsonClass.getJsonFromList(type, call_in, call_out, String.valueOf(startIndex), String.valueOf(size));
                break;
            case 2:
                array = jsonClass.getJsonFromList(type, call_in, call_out, null, null);
                break;
            case 3:
                array = jsonClass.getJsonFromList(type, call_in, call_out, null, null);
                break;
            case 4:
                break;
            case 5:
                array = jsonClass.getJsonFromList(type, call_in, call_out, String.valueOf(startIndex), String.valueOf(size));
                break;
        }
        return array;
    }

    /**
     * Turns the array into maps with "key" (the display text) and "value" (what a click passes
     * on); types 3 and 4 give maps with both entries null. A missing field makes getString throw
     * JSONException, which the caller catches.
     */
    public List<Map<String, Object>> ListOnlineData(JSONArray infArray, int type) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Type 2 replies wrap the rows, so the list is taken from the "ChapterList" of the first
        // object.
        if(type == 2){
            JSONObject jsonObject = infArray.getJSONObject(0);
            infArray = jsonObject.getJSONArray("ChapterList");
        }
        if(infArray == null) return null;

        for(int i=0;i<infArray.length();i++) {
            String key;
            String value = null;
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject object = infArray.getJSONObject(i);
            key = null;
            value = null;

            switch (type) {
                case 0:
                    key = object.getString("BookName").toString();
                    value = object.getString("Id").toString();
                    break;
                case 1:
                    key = object.getString("Mp3Url").toString();
                    value = object.getString("OutPoint").toString();
                    break;
                case 2:
                    key = object.getString("ChapterName").toString();
                    // The value joins call_in with the chapter number, for example call_in "abc"
                    // and ChapterIndex "3" give "abc&ChapterIndex=3".
                    value = call_in + "&ChapterIndex=" + object.getString("ChapterIndex").toString();
                    break;
                case 5:
                    key = object.getString("Title").toString();
                    value = object.getString("Identifier").toString();
                    break;
                default:
                    break;
            }
            map.put("key", key);
            map.put("value", value);
            list.add(map);
        }

        // Rows keep the order of the JSON array; an empty array gives an empty list, not null.
        return list;
    }
}
