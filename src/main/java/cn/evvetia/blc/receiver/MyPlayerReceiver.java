/*
 * For any broadcast delivered to it, shows a short toast whose text ends with the intent's action.
 */
package cn.evvetia.blc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyPlayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "通知栏按钮接收 == " + intent.getAction(), Toast.LENGTH_SHORT).show();
    }
}
