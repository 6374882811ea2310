/*
 * Shows the live-radio playback screen and keeps its controls in step with the shared player
 * manager. onCreate builds the views, gets the player instance and initialises it with a
 * notification, then registers a status listener and an ad listener. After that, setRadioPos
 * starts the radio picked by the intent extras. The player's callbacks then drive the UI: title
 * and cover on each switch, the play/pause icon, seek-bar progress and the buffering spinner. When
 * a schedule becomes current, its radio id is written to the database. Both listeners are removed
 * in onDestroy.
 */
package cn.evvetia.blc.radio;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.blc.radio.util.ToolUtil;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MainPlayerActivity extends Activity {

    private static final String TAG = "MainPlayerActivity";
    private ImageButton mBtnPreSound;
    private ImageButton mBtnPlay;
    private ImageButton mBtnNextSound;
    private SeekBar mSeekBar;
    private ImageView mSoundCover;
    private ProgressBar mProgress;
    /**
     * False only while the user drags the seek bar: onStartTrackingTouch clears it and
     * onStopTrackingTouch sets it again. While it is false, onPlayProgress leaves the thumb alone
     * so ticks do not pull it back mid-drag.
     */
    private boolean mUpdateProgress = true;
    private CommonRequest mXimalaya;
    private XmPlayerManager mPlayerManager;
    private TextView mTextView;
    /**
     * Position in mRadios of the radio to play, read from the "id" extra with a default of 0.
     */
    private int radioIndex;

    /**
     * setRadioPos replaces this list with the "ss" extra, so it is null when the activity is
     * opened without extras.
     */
    private List<Radio> mRadios = new ArrayList<Radio>();
    /**
     * Every callback runs against this activity's views. The listener is added in onCreate and
     * removed in onDestroy.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            Log.i(TAG, "onSoundSwitch index:" + curModel);

            //正在播放的信息，可强转成 Track,Radio,Schedule
            PlayableModel currSound = mPlayerManager.getCurrSound();
            // getCurrSound can return null. In that case the title and cover are left unchanged,
            // but the prev/next buttons are still refreshed below.
            if (currSound != null) {
                String name = null;
                String coverUrl = null;
                // Only Track, Schedule and Radio are recognised. For any other model, name stays
                // null, and TextView.setText(null) shows empty text.
                if (currSound instanceof Track) {
                    name = ((Track) currSound).getTrackTitle();
                    coverUrl = ((Track) currSound).getCoverUrlLarge();
                } else if (currSound instanceof Schedule) {
                    name = ((Schedule) currSound).getRelatedProgram().getProgramName();
                    coverUrl = ((Schedule) currSound).getRelatedProgram().getBackPicUrl();

                    // Only a switch to a Schedule records history: its radio id is turned into a
                    // string and inserted under "RectPlayed". A new DataBaseManager is created on
                    // every such switch.
                    DataBaseManager dataBaseManager = new DataBaseManager(MainPlayerActivity.this);
                    RadioSource radioSource = new RadioSource("" + ((Schedule) currSound).getRadioId());
                    dataBaseManager.insertRecord("RectPlayed", radioSource);
                } else if (currSound instanceof Radio) {
                    name = ((Radio) currSound).getRadioName();
                    coverUrl = ((Radio) currSound).getCoverUrlLarge();
                }

                mTextView.setText(name);
                x.image().bind(mSoundCover, coverUrl);
            }

            // Runs on every switch, because moving through the list changes whether a previous or
            // next item exists.
            updateButtonStatus();
        }

        // Copies hasPreSound/hasNextSound onto the buttons' enabled state, so at either end of the
        // list the matching button is disabled.
        private void updateButtonStatus() {
            if (mPlayerManager.hasPreSound()) {
                mBtnPreSound.setEnabled(true);
            } else {
                mBtnPreSound.setEnabled(false);
            }

            if (mPlayerManager.hasNextSound()) {
                mBtnNextSound.setEnabled(true);
            } else {
                mBtnNextSound.setEnabled(false);
            }
        }

        @Override
        public void onPlayStop() {
            Log.i(TAG, "onPlayStop");
            // The play icon is shown after stop, pause, completion and error. Only onPlayStart
            // switches to the pause icon.
            mBtnPlay.setImageResource(R.drawable.widget_play_normal);
        }

        @Override
        public void onPlayStart() {
            Log.i(TAG, "onPlayStart");

            mBtnPlay.setImageResource(R.drawable.widget_pause_normal);
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            // The title is rebuilt on every tick from the same three model types, then shown with
            // "[position/duration]" as formatted by ToolUtil.formatTime.
            String name = "";
            PlayableModel currSound = mPlayerManager.getCurrSound();
            if (currSound != null) {
                if (currSound instanceof Track) {
                    name = ((Track) currSound).getTrackTitle();
                } else if (currSound instanceof Schedule) {
                    name = ((Schedule) currSound).getRelatedProgram().getProgramName();
                } else if (currSound instanceof Radio) {
                    name = ((Radio) currSound).getRadioName();
                }
            }
            mTextView.setText(name + "[" + ToolUtil.formatTime(currPos) + "/" + ToolUtil.formatTime(duration) + "]");

            // Skipping zero duration avoids a float division by zero. Progress is written as a
            // 0–100 percentage, for example currPos 30000 and duration 120000 give 3000000 /
            // 120000 = 25.
            if (mUpdateProgress && duration != 0) {
                mSeekBar.setProgress((int) ((float) (currPos * 100) / duration));
            }
        }

        @Override
        public void onPlayPause() {
            Log.i(TAG, "onPlayPause");
            mBtnPlay.setImageResource(R.drawable.widget_play_normal);
        }

        @Override
        public void onSoundPrepared() {
            Log.i(TAG, "onSoundPrepared");
            // Once the sound is prepared, seeking is allowed again and the buffering spinner is
            // hidden.
            mSeekBar.setEnabled(true);
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onSoundPlayComplete() {
            Log.i(TAG, "onSoundPlayComplete");
            //对于播放器，播放完成，暂停按钮显示为播放状态
            mBtnPlay.setImageResource(R.drawable.widget_play_normal);

        }

        @Override
        public boolean onError(XmPlayerException exception) {
            Log.i(TAG, "onError " + exception.getMessage());
            mBtnPlay.setImageResource(R.drawable.widget_play_normal);
            return false;
        }

        @Override
        public void onBufferProgress(int percent) {
            // The buffer percentage goes straight into secondary progress, on the same 0–100 scale
            // as the primary progress.
            mSeekBar.setSecondaryProgress(percent);
        }

        @Override
        public void onBufferingStart() {
            // Seeking is blocked and the spinner shown until onBufferingStop or onSoundPrepared
            // reverses both.
            mSeekBar.setEnabled(false);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingStop() {
            mSeekBar.setEnabled(true);
            mProgress.setVisibility(View.GONE);
        }
    };
    /**
     * Every ad callback either logs or does nothing; none of them touches the UI.
     */
    private IXmAdsStatusListener mAdsListener = new IXmAdsStatusListener() {

        @Override
        public void onGetAdsInfo(AdvertisList models) {
            Log.i(TAG, "onGetAdsInfo " + (models != null));

        }

        @Override
        public void onStartGetAdsInfo() {
        }

        @Override
        public void onAdsStartBuffering() {
            Log.i(TAG, "onAdsStartBuffering");
        }


        @Override
        public void onAdsStopBuffering() {
            Log.i(TAG, "onAdsStopBuffering");
        }

        @Override
        public void onStartPlayAds(Advertis ad, int position) {
        }

        @Override
        public void onCompletePlayAds() {
        }

        @Override
        public void onError(int what, int extra) {
            Log.i(TAG, "onError " + "what:" + what + ", extra:" + extra);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which initWidgets calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWidgets();

        // Kept so the previous-button handler can change the default page size.
        mXimalaya = CommonRequest.getInstanse();
        mPlayerManager = XmPlayerManager.getInstance(this);

        // The notification is built to reopen this activity class.
        Notification notification = XmNotificationCreater.getInstanse(this).initNotification(getApplicationContext()
                , MainPlayerActivity.class);
        mPlayerManager.init((int) System.currentTimeMillis(), notification);

        //设置播放器的状态监听器
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);

        //设置播放器广告相关的监听器
        mPlayerManager.addAdsStatusListener(mAdsListener);

        // Must come after initWidgets and getInstance, because it uses both mPlayerManager and
        // mBtnPlay.
        setRadioPos();

        //设置播放器连接监听
        mPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                ///设置当前page主页请求的数据条目数
                CommonRequest.getInstanse().setDefaultPagesize(50);

                //设置播放列表模式
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);

                Toast.makeText(MainPlayerActivity.this, "播放器初始化成功", Toast.LENGTH_SHORT).show();
            }
        });

        //设置通用的下载处理
        XmPlayerManager.getInstance(this).setCommonBusinessHandle(XmDownloadManager.getInstance());


        //请求授权
        ActivityCompat.requestPermissions(MainPlayerActivity.this, new String[]{Manifest.permission
                .WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * Reads intent extras: "id" is an index into the "ss" list and must be within its range. Opened
     * from the notification there are no extras, and the sound playing is left as it is.
     */
    private void setRadioPos() {
        // There are three cases. With no "ss" list and something playing, only the icon is set. If
        // the requested radio is the current sound (compared by reference with ==) and playing,
        // nothing restarts. Otherwise the list entry at radioIndex is started with -1, -1.
        radioIndex = getIntent().getIntExtra("id", 0);
        mRadios = (List<Radio>) getIntent().getSerializableExtra("ss");

        if (mRadios == null && mPlayerManager.isPlaying()) {
            mBtnPlay.setImageResource(R.drawable.widget_pause_normal);
            super.onResume();
            return;
        } else if (mPlayerManager.isPlaying() && mRadios.get(radioIndex) == mPlayerManager.getCurrSound()) {
            super.onResume();
            return;
        }

        if (mRadios != null)
            mPlayerManager.playLiveRadioForSDK(mRadios.get(radioIndex), -1, -1);
        mBtnPlay.setImageResource(R.drawable.widget_pause_normal);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both listeners stops later player callbacks from reaching this destroyed
        // activity's views.
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        mPlayerManager.removeAdsStatusListener(mAdsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置播放器相关的子控件
     */

    private void initWidgets() {
        // The layout has to be set first so the findViewById calls below can resolve.
        setContentView(R.layout.radio_player_layout);

        mTextView = findViewById(R.id.messagess);

        mBtnPreSound = findViewById(R.id.pre_sound);
        mBtnPlay = findViewById(R.id.play_or_pause);
        mBtnNextSound = findViewById(R.id.next_sound);
        mSeekBar = findViewById(R.id.seek_bar);
        mSoundCover = findViewById(R.id.sound_cover);
        mProgress = findViewById(R.id.buffering_progress);
        //设置SeekBar的监听器，手动拖动的时候，需要更新进度
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //调整播放进度
                mPlayerManager.seekToByPercent((float) seekBar.getProgress() / (float) seekBar.getMax());
                mUpdateProgress = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //标记拖动进度中，不需要更新进度
                mUpdateProgress = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        mBtnPreSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放上一个声音
                mPlayerManager.playPre();

                //设置请求数据条目数
                // After going back, the default page size becomes 100, while onConnected sets 50.
                mXimalaya.setDefaultPagesize(100);
            }
        });

        //设置播放控制
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses pause or play from the current state. The icon is not changed here;
                // onPlayStart and onPlayPause update it.
                if (mPlayerManager.isPlaying()) {
                    //暂停播放
                    mPlayerManager.pause();
                } else {
                    //开始播放
                    mPlayerManager.play();
                }
            }
        });
        mBtnNextSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放下一个音频
                mPlayerManager.playNext();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding any items, so the menu is empty.
        return true;
    }
}
