/*
 * Runs once in each process when the app starts: it initialises xUtils, prints the app's external
 * mp3 folder and, in the main process only, sets the player notification's button intents.
 */
package cn.evvetia.blc.radio;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import cn.evvetia.blc.receiver.MyPlayerReceiver;

import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import org.xutils.x;

/**
 * 继承Application，在onCreate方法中配置一些第三方框架
 */
public class TingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);//初始化xUtils3
        // Resolves the app-specific mp3 folder on external storage; the path is only printed here.
        String path = getExternalFilesDir("mp3").getAbsolutePath();
        System.out.println("地址是  " + path);

        // Application.onCreate runs in every process of the app. The notification setup happens
        // only in the process the player runs in, the app's own (main) process.
        if (BaseUtil.getCurProcessName(this).equals(getPackageName())) {
            XmNotificationCreater mXmNotificationCreater = XmNotificationCreater.getInstanse(this);
            // The next, previous and play-pause buttons get null intents; only the close button is
            // given a broadcast.
            mXmNotificationCreater.setNextPendingIntent(null);
            mXmNotificationCreater.setPrePendingIntent(null);
            mXmNotificationCreater.setStartOrPausePendingIntent(null);
            // setClass makes the close broadcast explicit, so it goes only to MyPlayerReceiver;
            // request code 0 identifies the PendingIntent.
            Intent closeIntent = new Intent("com.app.test.android.Action_Close");
            closeIntent.setClass(this, MyPlayerReceiver.class);
            mXmNotificationCreater.setClosePendingIntent(
                    PendingIntent.getBroadcast(this, 0, closeIntent, 0));
        }
    }
}
