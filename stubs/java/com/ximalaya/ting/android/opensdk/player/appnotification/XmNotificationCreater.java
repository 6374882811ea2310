// Stand-in for the radio SDK (stubs/): builds the player's notification, which opens the given
// screen and carries the control actions the application has set.
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class XmNotificationCreater {

    public static final String CHANNEL_ID = "radio_player";

    private static XmNotificationCreater sInstance;

    private final Context mAppContext;
    private PendingIntent mPrePendingIntent;
    private PendingIntent mStartOrPausePendingIntent;
    private PendingIntent mNextPendingIntent;
    private PendingIntent mClosePendingIntent;

    private XmNotificationCreater(Context appContext) {
        mAppContext = appContext;
    }

    /** One creator per application. */
    public static synchronized XmNotificationCreater getInstanse(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new XmNotificationCreater(app);
        }
        return sInstance;
    }

    public void setPrePendingIntent(PendingIntent intent) {
        mPrePendingIntent = intent;
    }

    public void setStartOrPausePendingIntent(PendingIntent intent) {
        mStartOrPausePendingIntent = intent;
    }

    public void setNextPendingIntent(PendingIntent intent) {
        mNextPendingIntent = intent;
    }

    public void setClosePendingIntent(PendingIntent intent) {
        mClosePendingIntent = intent;
    }

    /**
     * A notification whose tap opens activityClass, with an action for each control intent set
     * (null ones are left out). The player shows it while a station plays.
     */
    public Notification initNotification(Context context, Class<?> activityClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "电台播放",
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(context, activityClass);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("网络电台")
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        addAction(builder, android.R.drawable.ic_media_previous, "上一台", mPrePendingIntent);
        addAction(builder, android.R.drawable.ic_media_pause, "播放/暂停", mStartOrPausePendingIntent);
        addAction(builder, android.R.drawable.ic_media_next, "下一台", mNextPendingIntent);
        addAction(builder, android.R.drawable.ic_menu_close_clear_cancel, "关闭", mClosePendingIntent);
        return builder.build();
    }

    private static void addAction(NotificationCompat.Builder builder, int icon, String title,
                                  PendingIntent intent) {
        if (intent != null) {
            builder.addAction(icon, title, intent);
        }
    }
}
