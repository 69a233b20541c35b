/*
 * Handles the two seek bars on MainActivity's settings screen. The alpha bar updates the ball's
 * transparency live while it is dragged. On release it also refreshes the ball and saves the raw
 * progress. The vibration bar acts only on release, caching and saving the strength.
 */
package com.melririo.screenassistant;

import android.widget.SeekBar;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

class GestureSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    GestureSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekalph:
                // Progress p becomes p*0.7+30 percent, e.g. 50 gives 65, so non-negative progress
                // never makes the ball more transparent than 30 percent.
                activity.ballManager.setBallAlpha((int) (progress * 0.7f) + 30);
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.seekvib:
                activity.vibrationStrength = progress;
                ScreenAssistantUtils.putPreference(activity.appContext, "key-vibration-strength", progress);
                break;
            case R.id.seekalph:
                activity.ballManager.setBallAlpha((int) (progress * 0.7f) + 30);
                activity.ballManager.refreshTouchView();
                // The raw progress is stored, not the mapped alpha, so whoever reads it must apply
                // the same mapping.
                ScreenAssistantUtils.putPreference(activity.appContext, "key-float-ball-alpha", progress);
                break;
        }
    }
}
