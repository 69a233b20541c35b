/*
 * On any broadcast delivered to it, such as boot, logs the action and starts SmartTouchViewService
 * through the application context.
 */
package com.melririo.screenassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melririo.screenassistant.service.SmartTouchViewService;

public class BootSmartTouchViewReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("receiver", "action=" + (intent != null ? intent.getAction() : "null"));
        Context application = context.getApplicationContext();
        Intent it = new Intent();
        it.setClass(application, SmartTouchViewService.class);
        application.startService(it);
    }

}
