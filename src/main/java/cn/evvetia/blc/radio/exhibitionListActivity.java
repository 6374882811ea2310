package cn.evvetia.blc.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.blc.radio.viewholder.RadioListAdapter;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one paged list of radios. If the "code" extra is below 10, it pages through radios of that
 * type. Otherwise it pages through the category that categoryIds gives at index "listNumber".
 */
public class exhibitionListActivity extends Activity {

    private ListView  listView;
    private RadioListAdapter adapter;
    private List<Radio> mRadios  =  new ArrayList<>();
    private  int  categoryPageNum = 1;
    private  int pageNum = 1;
    private  boolean  loading; //一页请求尚未返回
    public final static  int  RADIO_LIST_UPDATE = 2;

    public static  Handler mParentHandler; //用于跟主界面交换消息
    public static Activity ExhibitActivity;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_exhibition_layout);

        ExhibitActivity=this;
        listView = findViewById(R.id.listview_id);
        adapter = new RadioListAdapter(mRadios,exhibitionListActivity.this);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click only acts when a parent handler has been registered. Without one, the
                // click does nothing and the activity stays open.
                if(mParentHandler!=null){
                    Message msg = new Message();
                    msg.what = RADIO_LIST_UPDATE;
                    // The whole list is sent so the receiver can pick the clicked radio by arg1.
                    msg.obj = mRadios;
                    msg.arg1 = position;
                    mParentHandler.sendMessage(msg);
                    exhibitionListActivity.this.finish();
                }
            }

        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only once scrolling has stopped with the last row
                // visible, and no page request is still waiting for its answer.
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&
                        view.getLastVisiblePosition()==view.getCount()-1&&!loading) {
                    loading = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This uses the same dispatch as onResume, with the code and number
                            // read there.
                            if(code<10){
                                loadRadio(code,number);
                            }
                            else {
                                loadByCategory(categoryIds[(int)number]);
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }


    public  static  void  setParentHandler ( Handler  parentHandler){
        mParentHandler = parentHandler;
    }


    @Override
    protected void onDestroy() {
        // Both page counters start again at 1 for the next load.
        categoryPageNum = 1;
        pageNum = 1;
        super.onDestroy();
    }

    private  int  code;
    private long number;

    @Override
    protected void onResume() {
        super.onResume();

        // A non-empty list means pages were already loaded, and loading means the first page is
        // still on its way. Returning here stops a resume from appending another page.
        if(!mRadios.isEmpty()||loading){
            return;
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        code = (int)extras.get("code");
        // For code 100, number is not read and keeps its current value. On a first load it is 0,
        // so the list comes from category categoryIds[0] = 5.
        if(code!=100) {
            number= (long) extras.get("listNumber");
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                if(code<10){
                    loadRadio(code,number);
                }
                else {
                    loadByCategory(categoryIds[(int)number]);
                }
            }
        }).start();

    }

    /**
     * code is stored as the "code" extra. listNumber is a province code when code is 2, and an index into
     * categoryIds when code is 10 or more.
     */
    public static void actionStart(Context context, int code,long listNumber) {
        Intent intent = new Intent(context, exhibitionListActivity.class);
        intent.putExtra("code",code);
        intent.putExtra("listNumber",listNumber);
        context.startActivity(intent);
    }

    /**
     * Maps a button index to a radio_category_id. Indices 0..13 are valid, for example index 3
     * gives category 11.
     */
    public int[] categoryIds={5,14,1,11,2,4,8,12,6,3,10,13,7,15};

    /**
     * categoryPageNum advances only on success, so a page that fails is asked for again on the next
     * scroll to the end.
     */
    private  void  loadByCategory(int categoryId){

        Map<String,String> param = new HashMap<>();
        param.put("radio_category_id",""+categoryId);
        param.put("page",""+categoryPageNum);

        CommonRequest.getRadiosByCategory(param, new IDataCallBack<RadioListByCategory>() {
            @Override
            public void onSuccess(RadioListByCategory radioListByCategory) {
                loading = false;
                mRadios.addAll(radioListByCategory.getRadios());
                adapter.notifyDataSetChanged();
                categoryPageNum++;
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
            }
        });

    }

    private void loadRadio(int radioType, long provinceCode){
        Map<String,String> params = new HashMap<>();
        params.put("radio_type",""+radioType);

        if(radioType==2){
            // The province code is sent only for radio type 2. Other types ignore provinceCode.
            params.put("province_code",provinceCode+"");
        }
        params.put("page",""+pageNum);

        CommonRequest.getRadios(params, new IDataCallBack<RadioList>() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Log.v("111",message);
            }
            @Override
            public void onSuccess(RadioList radioList) {
                loading = false;
                if(radioList!=null&&radioList.getRadios()!=null){
                    mRadios.addAll(radioList.getRadios());
                    adapter.notifyDataSetChanged();
                    // pageNum advances only when radios actually arrive.
                    pageNum++;
                }
            }
        });
    }


}
