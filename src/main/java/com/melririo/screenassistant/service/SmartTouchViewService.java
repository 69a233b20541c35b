/*
 * Keeps the floating ball on screen. Each start command reads the saved alpha, then either shows
 * the ball or, if it is already showing, removes it and redraws it with the new alpha. It returns
 * no binder, so it can only be started.
 */
package com.melririo.screenassistant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.melririo.screenassistant.FloatBallManager;

public class SmartTouchViewService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FloatBallManager fbm = FloatBallManager.getInstance(getApplicationContext());
        SharedPreferences pf = getSharedPreferences("com.android.screen.assistant", Context.MODE_PRIVATE);
        // 控制透明度
        int alpha = (int) (pf.getInt("key-float-ball-alpha", 80) * 0.7f) + 30;
        if (!fbm.isShowing()) {
            fbm.show(alpha);
        } else {
            fbm.removeBall();
            fbm.setBallAlpha(alpha);
            fbm.refreshTouchView();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
