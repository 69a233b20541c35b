/*
 * Runs after the welcome delay to choose the next screen. If the "isIn" flag in the "ball"
 * preferences is false it goes to the guide, otherwise to the main activity. The welcome activity
 * is finished in both cases.
 */
package com.melririo.screenassistant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class WelcomeDelayTask implements Runnable {
    final WelcomeActivity activity;

    WelcomeDelayTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent it = new Intent();
        SharedPreferences sp = activity.getSharedPreferences("ball", Context.MODE_PRIVATE);
        // The activity's current field is the default when the key is absent.
        activity.guideFinished = sp.getBoolean("isIn", activity.guideFinished);
        if (!activity.guideFinished) {
            it.setClass(activity, IndicatorActivity.class);
            activity.startActivity(it);
            activity.finish();
        } else {
            it.setClass(activity, MainActivity.class);
            activity.startActivity(it);
            activity.finish();
        }
    }
}
