// Stand-in for the radio SDK (stubs/): the player, a plain stand-in for the audio device. It
// makes no sound; it keeps the play list, the current sound and the play state, shows the
// notification while a station plays, and calls the listeners on the main thread as playback
// would.
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.datatrasfer.RadioCatalogue;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playing a station makes the current sound a {@link Schedule} (the programme on air) whose radio
 * id is the station's id; the play list is the station's neighbours in the catalogue (same type,
 * same province), which playPre/playNext step through. While playing, onPlayProgress ticks once
 * a second through a programme of {@link #PROGRAM_DURATION} ms.
 */
public class XmPlayerManager {

    /** Called once the player is ready; the stand-in is ready at once. */
    public interface IConnectListener {
        void onConnected();
    }

    /**
     * Every programme lasts a fixed hour here; in the SDK, a live programme's length comes from
     * its schedule's start and end times.
     */
    public static final int PROGRAM_DURATION = 60 * 60 * 1000;
    private static final int TICK = 1000;

    private static XmPlayerManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    private final List<IXmAdsStatusListener> mAdsListeners = new CopyOnWriteArrayList<>();

    private int mNotificationId;
    private Notification mNotification;
    private boolean mNotificationShown;
    private XmPlayListControl.PlayMode mPlayMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    private XmDownloadManager mBusinessHandle;

    private List<Radio> mPlayList = new ArrayList<>();
    private int mIndex = -1;
    private Schedule mCurrent;
    private boolean mPlaying;
    private int mPosition;

    /**
     * Progress comes from this one-second handler tick and not from audio, because the stub plays
     * nothing; the SDK reports the position of real playback.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            mPosition = Math.min(mPosition + TICK, PROGRAM_DURATION);
            for (IXmPlayerStatusListener l : mStatusListeners) {
                l.onPlayProgress(mPosition, PROGRAM_DURATION);
            }
            if (mPosition < PROGRAM_DURATION) {
                mHandler.postDelayed(this, TICK);
            } else {
                mPlaying = false;
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    l.onSoundPlayComplete();
                }
            }
        }
    };

    private XmPlayerManager(Context appContext) {
        mAppContext = appContext;
    }

    /** One player per application. */
    public static synchronized XmPlayerManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new XmPlayerManager(app);
        }
        return sInstance;
    }

    /** Sets the notification shown while playing, under the given id. */
    public void init(int notificationId, Notification notification) {
        cancelNotification();
        mNotificationId = notificationId;
        mNotification = notification;
        if (mCurrent != null) {
            showNotification();
        }
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mStatusListeners.remove(listener);
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        if (listener != null && !mAdsListeners.contains(listener)) {
            mAdsListeners.add(listener);
        }
    }

    public void removeAdsStatusListener(IXmAdsStatusListener listener) {
        mAdsListeners.remove(listener);
    }

    public void addOnConnectedListerner(final IConnectListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        mPlayMode = mode;
    }

    public void setCommonBusinessHandle(XmDownloadManager handle) {
        mBusinessHandle = handle;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** The sound being played or paused, null before the first station. */
    public PlayableModel getCurrSound() {
        return mCurrent;
    }

    /**
     * Plays the station's current programme. The app passes -1, -1 for the two indexes (the
     * programme on air now); the stand-in has one programme a station and ignores them.
     */
    public void playLiveRadioForSDK(Radio radio, int index1, int index2) {
        if (radio == null) {
            final XmPlayerException error = new XmPlayerException("没有可播放的电台");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IXmPlayerStatusListener l : mStatusListeners) {
                        l.onError(error);
                    }
                }
            });
            return;
        }
        mPlayList = RadioCatalogue.playListOf(radio);
        int index = 0;
        for (int i = 0; i < mPlayList.size(); i++) {
            if (mPlayList.get(i) == radio) {
                index = i;
            }
        }
        switchTo(index);
    }

    public void play() {
        if (mCurrent == null || mPlaying) {
            return;
        }
        if (mPosition >= PROGRAM_DURATION) {
            mPosition = 0;
        }
        mPlaying = true;
        showNotification();
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayStart();
            }
        });
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK);
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayPause();
            }
        });
    }

    public boolean hasPreSound() {
        return mIndex > 0;
    }

    public boolean hasNextSound() {
        return mIndex >= 0 && mIndex < mPlayList.size() - 1;
    }

    public void playPre() {
        if (hasPreSound()) {
            switchTo(mIndex - 1);
        }
    }

    public void playNext() {
        if (hasNextSound()) {
            switchTo(mIndex + 1);
        }
    }

    /** Moves within the current programme; 0 is its start, 1 its end. */
    public void seekToByPercent(float percent) {
        if (mCurrent == null) {
            return;
        }
        mPosition = (int) (Math.max(0f, Math.min(1f, percent)) * PROGRAM_DURATION);
        final int position = mPosition;
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayProgress(position, PROGRAM_DURATION);
            }
        });
    }

    /** Stops playing and forgets the play list; listeners stay registered. */
    public void release() {
        boolean wasPlaying = mPlaying;
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mCurrent = null;
        mPlayList = new ArrayList<>();
        mIndex = -1;
        mPosition = 0;
        cancelNotification();
        if (wasPlaying) {
            post(new Event() {
                @Override
                public void fire(IXmPlayerStatusListener l) {
                    l.onPlayStop();
                }
            });
        }
    }

    private void switchTo(int index) {
        final PlayableModel last = mCurrent;
        Radio radio = mPlayList.get(index);
        mIndex = index;
        mCurrent = new Schedule(radio.getDataId(), radio.getDataId(),
                new Program(radio.getProgramName(), radio.getCoverUrlLarge()));
        final PlayableModel current = mCurrent;
        mPosition = 0;
        mPlaying = true;
        showNotification();
        // All these callbacks fire together in one main-thread post, whereas with real playback,
        // buffering and preparing take time between them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IXmAdsStatusListener l : mAdsListeners) {
                    l.onStartGetAdsInfo();
                    l.onGetAdsInfo(new AdvertisList());
                }
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    l.onSoundSwitch(last, current);
                }
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    l.onBufferingStart();
                }
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    l.onBufferingStop();
                }
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    l.onSoundPrepared();
                }
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    l.onPlayStart();
                }
            }
        });
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK);
    }

    private interface Event {
        void fire(IXmPlayerStatusListener listener);
    }

    private void post(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IXmPlayerStatusListener l : mStatusListeners) {
                    event.fire(l);
                }
            }
        });
    }

    /** Shows the notification with the current station's programme as its text. */
    private void showNotification() {
        if (mNotification == null || mCurrent == null) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = mNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shown = Notification.Builder.recoverBuilder(mAppContext, mNotification)
                    .setContentText(mPlayList.get(mIndex).getRadioName() + " "
                            + mCurrent.getRelatedProgram().getProgramName())
                    .build();
        }
        manager.notify(mNotificationId, shown);
        mNotificationShown = true;
    }

    private void cancelNotification() {
        if (mNotificationShown) {
            NotificationManager manager =
                    (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(mNotificationId);
            mNotificationShown = false;
        }
    }
}
