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
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekalph:
                // Maps progress 0 to 100 onto alpha 30 to 100 so the ball never becomes invisible;
                // for example, 50 gives 65. The raw progress is what gets saved.
                activity.ballManager.setBallAlpha((int) (i * 0.7f) + 30);
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Settings are persisted only when the drag ends, not on every progress change.
        int gestureSpeed = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.seekvib:
                activity.vibrationStrength = gestureSpeed;
                ScreenAssistantUtils.putPreference(activity.appContext, "key-vibration-strength", gestureSpeed);
                break;
            case R.id.seekalph:
                activity.ballManager.setBallAlpha((int) (gestureSpeed * 0.7f) + 30);
                activity.ballManager.refreshTouchView();
                ScreenAssistantUtils.putPreference(activity.appContext, "key-float-ball-alpha", gestureSpeed);
                break;
        }
    }
}
