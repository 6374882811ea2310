/*
 * Sets up the SDK request client and player with a notification that opens RadioPlayerActivity,
 * wires the on-screen controls, then requests the first page of type-2 stations for a province
 * code. A successful page is appended to mRadios and its current station is shown and played, then
 * RADIO_LIST_GET is posted to mRadioFragHandler, which plays it again. The title button pauses
 * playback and hands mRadioFragHandler to radio_home_activity before opening it. The player status
 * listener, added in onCreateView and removed in onDestroy, keeps currentSchedule, which the
 * favourite button reads to save a radio id.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.evvetia.blc.radio.RadioPlayerActivity;
import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.starlib.MainUI.Fragment.radio.radio_home_activity;
import cn.evvetia.starlib.radiowork.R;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single live-radio player screen. It loads one page of stations into mRadios and always plays
 * mRadios.get(radioIndex). Other screens replace the list and index through mRadioFragHandler.
 */
public class RadioPlayerFragment extends Fragment implements View.OnClickListener {

    View root = null;
    private RadioViewModel radioViewModel;

    //此部分主要是，广播功能集合
    private static final String TAG = "RadioPlayerActivity";
    private String mAppSecret = "YOUR_APP_SECRET";
    /**
     * This is an index into mRadios, not a station id. It starts at 0, the first station of the
     * first page. It must be below mRadios.size() before any get(radioIndex).
     */
    private int radioIndex = 0;//当前电台在列表中的位置

    //定义首页标题区域
    Button title_menu = null;//标题
    /**
     * The play/pause toggle; its background is swapped between two drawables to show the state.
     */
    ImageView iv_play_pause = null;//显示播放状态
    Button btn_last = null;//上一曲
    TextView tv_radio_name = null;//显示电台名称
    Button btn_next = null;//下一曲
    Button radio_headset = null;
    Button radio_favorite = null;//添加到收藏
    /**
     * Set only when the player switches to a Schedule and never cleared, so after a later switch
     * to a plain Radio or Track it still holds the last scheduled programme, and favouriting saves
     * that programme's radio id.
     */
    Schedule currentSchedule = null;//记录节目信息
    private CommonRequest mXimalaya;//定义喜马拉雅常用请求处理
    private XmPlayerManager mPlayerManager;
    /**
     * Starts empty and grows only through loadRadio, one page per successful request.
     * RADIO_LIST_UPDATE swaps in the sender's list object, so any later appends and index reads go
     * to that list.
     */
    private List<Radio> mRadios = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page arrives, so a
     * failed or empty request leaves it unchanged and the same page would be asked for again.
     */
    private int pageNum = 1;
    /**
     * Starts true because the first loaded page starts playback by itself. The play/pause tap
     * flips it before acting, so the first tap pauses and the second restarts the station.
     */
    public boolean mbPlay = true;//播放状态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        radioViewModel = new ViewModelProvider(this).get(RadioViewModel.class);

        root = inflater.inflate(R.layout.radio_player_fragment, container, false);

        //此区域代码为系统内部广播模块集合
        //下面部分是广播部分
        //使用秘钥初始化请求
        CommonRequest.getInstanse().init(getActivity(), mAppSecret);
        //使用完整的RadioPlayerActivity地址创建通知栏
        Notification notification = XmNotificationCreater.getInstanse(getActivity()).initNotification(getContext(), RadioPlayerActivity.class);
        //初始化播放器
        XmPlayerManager.getInstance(getActivity()).init((int) System.currentTimeMillis(), notification);
        //电台控制区域初始化
        init_layout(root);
        // Either early return skips the status listener and the station request; the layout still
        // shows, but no station list is loaded.
        mXimalaya = CommonRequest.getInstanse();
        if (mXimalaya == null) {
            return root;
        }
        // Assigned only after the request client check passes; the click handlers and onDestroy
        // call it without checks.
        mPlayerManager = XmPlayerManager.getInstance(getActivity());
        if (mPlayerManager == null) {
            return root;
        }

        mPlayerManager.init((int) System.currentTimeMillis(), notification);
        // Without this listener currentSchedule is never set and the favourite button does
        // nothing; onDestroy removes this same instance.
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);//添加监听器
        setRadioPos();
        mPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {

            }
        });
        //设置音频下载管理的处理方法
        XmPlayerManager.getInstance(getActivity()).setCommonBusinessHandle(XmDownloadManager.getInstance());
        //fm播放管理,完成初始化
        //以下是加载完fragment布局之后权限设置的部分
        //注意android的文件操作，要保证可读可写
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        //获取电台列表，并加载到播放器中。
        loadRadio(2, 110000);
        return root;
    }

    /**
     * Finds the controls and wires their clicks. A listener is attached only if its view exists in
     * the layout. The handlers use mPlayerManager without checks, so they need onCreateView to
     * have passed its null checks; they play only a station that the loaded list holds.
     */
    void init_layout(View v) {
        title_menu = v.findViewById(R.id.title_menu);
        iv_play_pause = v.findViewById(R.id.iv_play_pause);
        btn_last = v.findViewById(R.id.btn_last);
        tv_radio_name = v.findViewById(R.id.tv_radio_name);
        btn_next = v.findViewById(R.id.btn_next);
        radio_headset = v.findViewById(R.id.radio_headset);
        radio_favorite = v.findViewById(R.id.radio_favorite);

        if (title_menu != null) {
            title_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //这里应跳转到我们的程序
                    mPlayerManager.pause();
                    Intent intent = new Intent(getActivity(), radio_home_activity.class);
                    // The handler is handed over through a static setter before the activity
                    // starts, so that screen can post RADIO_LIST_GET or RADIO_LIST_UPDATE back
                    // here while this fragment is alive. Playback was paused just above.
                    radio_home_activity.SetPlayerHandler(mRadioFragHandler);
                    startActivity(intent);
                }
            });
        }
        if (iv_play_pause != null) {
            iv_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //判断当前是否播放
                    mbPlay = !mbPlay;
                    // The background shows the action the next tap takes: radio_play while paused,
                    // radio_pause while playing.
                    if (mbPlay == false) {
                        view.setBackgroundResource(cn.evvetia.blc.radio.R.drawable.radio_play);
                        mPlayerManager.pause();
                    } else {
                        view.setBackgroundResource(cn.evvetia.blc.radio.R.drawable.radio_pause);
                        // Resuming restarts the live station instead of continuing the paused
                        // stream. Before any list has loaded, size is 0 and index 0 fails the
                        // check, so the icon switches to radio_pause but nothing plays.
                        if (radioIndex < mRadios.size())
                            mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
                    }
                }
            });
        }
        if (btn_last != null) {
            btn_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stepping back stops at the first index, where the same station replays.
                    if (radioIndex > 0) {
                        radioIndex--;
                    }
                    if (mRadios != null && radioIndex < mRadios.size()) {
                        mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
                        String radioName = mRadios.get(radioIndex).getRadioName();
                        // tv_radio_name is used here without the null check the handler makes, so
                        // the layout must contain that view.
                        tv_radio_name.setText(radioName);
                    }
                }
            });
        }
        if (btn_next != null) {
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stepping forward stops at the last index, where the same station replays.
                    // With 20 stations, the index 19 stays 19.
                    if (radioIndex + 1 < mRadios.size()) {
                        radioIndex++;
                    }
                    if (mRadios != null && radioIndex < mRadios.size()) {
                        mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
                        String radioName = mRadios.get(radioIndex).getRadioName();
                        tv_radio_name.setText(radioName);
                    }
                }
            });
        }
        if (radio_favorite != null) {
            radio_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a Schedule sets currentSchedule, so favouriting does nothing until a
                    // scheduled programme has been switched to. The radio id is stored as a string
                    // in "Collection", and the toast shows before the insert.
                    if (currentSchedule != null) {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_LONG).show();
                        DataBaseManager db = new DataBaseManager(getActivity());
                        db.insertRecord("Collection", new RadioSource(currentSchedule.getRadioId() + ""));
                    }
                }
            });
        }
    }

    //播放器状态回调
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {

        }

        // Looks up the player's current sound instead of using newModel, then branches on its
        // type. Only the Schedule branch keeps anything beyond this call, by storing the programme
        // in currentSchedule for the favourite button.
        @Override
        public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {//读取当前声音的名称和封面，记录当前节目
            Log.i(TAG, "onSoundSwitch index:" + newModel);
            PlayableModel currentModel = mPlayerManager.getCurrSound();//获取当前声音
            if (currentModel != null) {
                String title = null;
                String coverUrlLarge = null;
                if (currentModel instanceof Track) {
                    Track info = (Track) currentModel;
                    title = info.getTrackTitle();
                    coverUrlLarge = info.getCoverUrlLarge();
                } else if (currentModel instanceof Schedule) {
                    Schedule info = (Schedule) currentModel;
                    title = info.getRelatedProgram().getProgramName();
                    coverUrlLarge = info.getRelatedProgram().getBackPicUrl();
                    currentSchedule = info;
                } else if (currentModel instanceof Radio) {
                    Radio info = (Radio) currentModel;
                    title = info.getRadioName();
                    coverUrlLarge = info.getCoverUrlLarge();
                }
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int position) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {//读取当前播放声音的名称
            PlayableModel currentModel = mPlayerManager.getCurrSound();
            if (currentModel != null) {
                String title = null;
                String coverUrlLarge = null;
                if (currentModel instanceof Track) {
                    Track info = (Track) currentModel;
                    title = info.getTrackTitle();
                } else if (currentModel instanceof Schedule) {
                    Schedule info = (Schedule) currentModel;
                    title = info.getRelatedProgram().getProgramName();
                } else if (currentModel instanceof Radio) {
                    Radio info = (Radio) currentModel;
                    title = info.getRadioName();
                }
            }
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            return false;
        }
    };

    /**
     * A Handler built with no Looper argument uses the Looper of the thread that creates the
     * fragment, so both messages are handled there, one at a time.
     */
    Handler mRadioFragHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than RADIO_LIST_GET and RADIO_LIST_UPDATE are ignored after the base
            // call.
            switch (msg.what) {
                // Shows and plays mRadios.get(radioIndex). This throws if the list is empty or the index is out
                // of range.
                case RADIO_LIST_GET: {
                    String radioName = mRadios.get(radioIndex).getRadioName();
                    if (tv_radio_name != null)
                        tv_radio_name.setText(radioName);
                    if (mPlayerManager != null)
                        mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
                }
                break;
                case RADIO_LIST_UPDATE: {
                    // The sender must put a List<Radio> in obj and a valid index into it in arg1;
                    // the cast is unchecked. For example, a list of 5 stations with arg1 3 makes
                    // the fourth station current.
                    mRadios = (List<Radio>) msg.obj;
                    radioIndex = msg.arg1;
                    // Playback is not started here: a RADIO_LIST_GET message is queued, and its
                    // case names and plays the station on a later pass of the queue.
                    Message playMsg = new Message();
                    playMsg.what = RADIO_LIST_GET;
                    mRadioFragHandler.sendMessage(playMsg);
                }
                break;
            }
        }
    };
    //广播获取消息
    public static final int RADIO_LIST_GET = 1;//播放当前电台
    /**
     * Senders pair this code with the new station list in obj and the start index in arg1.
     */
    public static final int RADIO_LIST_UPDATE = 2;//更改广播列表

    private void setRadioPos() {

    }

    /**
     * Builds the query map as strings; the province code is added only for radioType 2. The call
     * in onCreateView, loadRadio(2, 110000) with pageNum at 1, sends radio_type=2,
     * province_code=110000 and page=1.
     */
    private void loadRadio(final int radioType, long provinceCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("radio_type", "" + radioType);

        if (radioType == 2) {//电台类型为省市台时，需要传省市代码
            map.put("province_code", "" + provinceCode);
        }

        map.put("page", "" + pageNum);

        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {//获取电台列表
            @Override
            public void onSuccess(RadioList radioList) {
                // A null result, a null or an empty station list is dropped silently.
                if (radioList != null && radioList.getRadios() != null && !radioList.getRadios().isEmpty()) {
                    // radioIndex is not reset here, so the station played is whatever index is
                    // current, 0 on the first load.
                    mRadios.addAll(radioList.getRadios());
                    pageNum++;
                    // The station is started here, and again when RADIO_LIST_GET is handled.
                    String radioName = mRadios.get(radioIndex).getRadioName();
                    if (tv_radio_name != null)
                        tv_radio_name.setText(radioName);
                    if (mPlayerManager != null)
                        mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);

                    Message msg = new Message();
                    msg.what = RADIO_LIST_GET;
                    mRadioFragHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Failures are only logged; mRadios stays as it was, so after a first-load failure
                // the next, previous and play controls find no station to play.
                Log.v("111", message);
            }
        });
    }

    /**
     * Not registered on any view here; each control gets its own anonymous listener in
     * init_layout.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses and drops the status listener; the player stays initialised. This needs
        // mPlayerManager to be non-null.
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        mPlayerManager.pause();
    }
}
