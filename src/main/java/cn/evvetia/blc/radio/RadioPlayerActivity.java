/*
 * Plays one live radio station picked from a list passed in the starting Intent, with buttons to
 * step to the previous or next station, go back, close the chain of listing screens, or save a
 * radio id to the Collection table. onCreate lays out the views, sets up the shared
 * XmPlayerManager with a notification, registers mPlayerStatusListener and then calls setRadioPos,
 * which reads the list and index and starts playback. The listener keeps the latest Schedule in
 * currentSchedule, which the favourite button reads. onDestroy unregisters the listener and pauses
 * the player.
 */
package cn.evvetia.blc.radio;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class RadioPlayerActivity extends Activity {
    private static final String TAG = "RadioPlayerActivity";

    private CommonRequest mXimalaya;
    /**
     * Shared player instance taken in onCreate; every playback call and the listener's lookups of
     * the current sound go through it.
     */
    private XmPlayerManager mPlayerManager;
    private boolean mUpdateProgress = true;

    //播放控制
    Button title_back = null; //返回
    Button title_menu = null; //主菜单

    ImageView iv_play_pause = null; //播放与暂停
    Button btn_last = null;// 上一集
    TextView tv_radio_name = null;//电台名
    Button btn_next = null; //下一碟
    Button radio_headset = null; //耳机
    Button radio_favorite = null; //收藏

    /**
     * Position in mRadios of the station being played, first set from the "id" extra; the previous
     * and next buttons move it by one but never below 0 or up to mRadios.size().
     */
    private int radioIndex;

    /**
     * Latest Schedule reported by onSoundSwitch; it is null until one arrives, and while it is
     * null the favourite button does nothing.
     */
    Schedule currentSchedule = null;
    /**
     * Stations to step through; setRadioPos replaces this list with the "ss" extra, which can
     * leave it null.
     */
    private List<Radio> mRadios = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_player_activity);

        // initLayout runs after setContentView because its findViewById calls need the inflated
        // layout, and before setRadioPos, which writes to tv_radio_name.
        initLayout();

        // 初始化操作
        this.mXimalaya = CommonRequest.getInstanse();
        this.mPlayerManager = XmPlayerManager.getInstance(this);
        // player
        int playerId = (int) System.currentTimeMillis();
        // The player id is the clock's millisecond count cast to int, which keeps only the low 32
        // bits, so it can be negative; the notification built here opens this activity.
        XmNotificationCreater mXmNotificationCreater = XmNotificationCreater.getInstanse(this);
        Notification notification = mXmNotificationCreater.initNotification(getApplicationContext(), RadioPlayerActivity.class);
        mPlayerManager.init(playerId, notification);
        // The listener is registered before setRadioPos starts playback, so the first sound switch
        // already updates currentSchedule.
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
        setRadioPos();
        // This callback runs later, once the player service is connected: it sets the default
        // request page size to 50, plays through the list in order and shows a toast.
        mPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                CommonRequest.getInstanse().setDefaultPagesize(50);
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                Toast.makeText(RadioPlayerActivity.this, "播放器初始化成功", Toast.LENGTH_SHORT).show();
            }
        });
        XmPlayerManager.getInstance(this).setCommonBusinessHandle(XmDownloadManager.getInstance());
        //动态加入内存权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * Reads the start index from the "id" extra (0 if absent) and the station list from the "ss"
     * extra, then starts the chosen station unless the player is already playing it. When no list
     * is passed and something is playing, it returns without touching playback, so reopening the
     * screen keeps the current station.
     */
    private void setRadioPos() {
        radioIndex = this.getIntent().getIntExtra("id", 0);
        mRadios = (List<Radio>) this.getIntent().getSerializableExtra("ss");
        if (mRadios == null) {
            if (mPlayerManager.isPlaying()) {
                super.onResume();
                return;
            }
        }
        // The comparison uses ==, so only the very object the player holds counts as the same
        // station; an equal but distinct Radio starts playback again.
        if (mPlayerManager.isPlaying() && mRadios.get(radioIndex) == mPlayerManager.getCurrSound()) {
            super.onResume();
            return;
        }
        if (mRadios != null) {
            // Starts the station and shows its name; the previous and next buttons repeat these
            // same two steps after moving radioIndex.
            mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
            String radioName = mRadios.get(radioIndex).getRadioName();
            tv_radio_name.setText(radioName);
        }
    }

    private void initLayout() {
        //播放控制
        title_back = findViewById(R.id.title_back); //返回
        title_menu = findViewById(R.id.title_menu); //主菜单

        iv_play_pause = findViewById(R.id.iv_play_pause);
        btn_last = findViewById(R.id.btn_last);// 上一集
        tv_radio_name = findViewById(R.id.tv_radio_name);//电台名称
        btn_next = findViewById(R.id.btn_next); //下一碟
        radio_headset = findViewById(R.id.radio_headset); //耳机
        radio_favorite = findViewById(R.id.radio_favorite); //收藏

        //返回
        if (title_back != null) {
            title_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioPlayerActivity.this.finish();
                }
            });
        }

        //主菜单
        if (title_menu != null) {
            title_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes each listing screen whose static reference is still set and clears
                    // that reference, then finishes this screen too, so the whole chain of list
                    // screens closes together.
                    if (exhibitionListActivity.ExhibitActivity != null) {
                        exhibitionListActivity.ExhibitActivity.finish();
                        exhibitionListActivity.ExhibitActivity = null;
                    }
                    if (ProvinceActivity.provinceActivity != null) {
                        ProvinceActivity.provinceActivity.finish();
                        ProvinceActivity.provinceActivity = null;
                    }
                    if (RadioClassActivity.radioClassActivity != null) {
                        RadioClassActivity.radioClassActivity.finish();
                        RadioClassActivity.radioClassActivity = null;
                    }
                    RadioPlayerActivity.this.finish();
                }
            });
        }
        //播放与暂停
        if (iv_play_pause != null) {
            iv_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        //上一集
        if (btn_last != null) {
            btn_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At index 0 the index stays put and the same station starts again; with 3
                    // stations at index 0, a press replays station 0.
                    if (radioIndex - 1 >= 0)
                        radioIndex--;
                    if (mRadios != null) {
                        mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
                        String radioName = mRadios.get(radioIndex).getRadioName();
                        tv_radio_name.setText(radioName);
                    }
                }
            });
        }

        //下一集
        if (btn_next != null) {
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With 3 stations at index 2, the index stays 2 and station 2 restarts; with
                    // no list, the index does not move and nothing plays.
                    if (mRadios != null && radioIndex + 1 < mRadios.size())
                        radioIndex++;
                    if (mRadios != null) {
                        mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
                        String radioName = mRadios.get(radioIndex).getRadioName();
                        tv_radio_name.setText(radioName);
                    }
                }
            });
        }
        //收藏
        if (radio_favorite != null) {
            radio_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each press builds a new DataBaseManager and stores only the radio id of the
                    // last Schedule seen, turned into a string, in the Collection table.
                    if (currentSchedule != null) {
                        DataBaseManager manager = new DataBaseManager(RadioPlayerActivity.this);
                        RadioSource source = new RadioSource("" + currentSchedule.getRadioId());
                        manager.insertRecord("Collection", source);
                    }
                }
            });
        }
    }

    /**
     * Of these callbacks, only onSoundSwitch changes state, by keeping currentSchedule in step with
     * the current Schedule.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onPlayStart() {
            Log.i(TAG, "onSoundPrepared");
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            Log.i(TAG, "onSoundSwitch index:" + curModel);
            // Reads the sound from the player rather than from curModel and tests Track, Schedule
            // and Radio in that order; in the Track and Radio branches the getter results are
            // discarded.
            PlayableModel model = mPlayerManager.getCurrSound();
            if (model != null) {
                if (model instanceof Track) {
                    Track track = (Track) model;
                    track.getTrackTitle();
                    track.getCoverUrlLarge();
                } else if (model instanceof Schedule) {
                    Schedule schedule = (Schedule) model;
                    schedule.getRelatedProgram().getProgramName();
                    schedule.getRelatedProgram().getBackPicUrl();
                    // Only the Schedule branch stores anything. Track and Radio sounds leave
                    // currentSchedule at its previous value.
                    currentSchedule = schedule;
                } else if (model instanceof Radio) {
                    Radio radio = (Radio) model;
                    radio.getRadioName();
                    radio.getCoverUrlLarge();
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
        public void onBufferProgress(int progress) {
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            // Runs on every progress update; it reads the current sound like onSoundSwitch does
            // but stores nothing, so it has no effect beyond the getter calls.
            PlayableModel model = mPlayerManager.getCurrSound();
            if (model != null) {
                if (model instanceof Track) {
                    Track track = (Track) model;
                    track.getTrackTitle();
                } else if (model instanceof Schedule) {
                    Schedule schedule = (Schedule) model;
                    schedule.getRelatedProgram().getProgramName();
                } else if (model instanceof Radio) {
                    Radio radio = (Radio) model;
                    radio.getRadioName();
                }
            }
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            // Returns false for every error and does nothing else.
            return false;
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

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses rather than releases, so the player stays initialised. Release happens on back
        // press in SelectRadioPageActivity. The status listener goes, so the player keeps no
        // reference to this screen.
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        mPlayerManager.pause();
    }
}
