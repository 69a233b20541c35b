/*
 * Shows the welcome layout, then after 1.5 seconds runs WelcomeDelayTask.
 */
package com.melririo.screenassistant;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.gj.desketballxyy.R;

/**
 * 启动页: 停留片刻后由 WelcomeDelayTask 决定进入引导页还是主界面.
 */
public class WelcomeActivity extends Activity {
    boolean guideFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Waits 1500 ms on the main looper; the task holds a reference to this activity.
        new Handler(Looper.getMainLooper()).postDelayed(new WelcomeDelayTask(this), 1500);
    }
}
