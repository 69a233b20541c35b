/*
 * Applies the two switches on MainActivity's settings screen. Each toggle is first saved as a
 * boolean preference and then takes effect at once. The float-ball switch either starts the touch
 * service or removes the ball. The vibration switch shows or hides the vibration-strength row.
 */
package com.melririo.screenassistant;

import android.view.View;
import android.widget.CompoundButton;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    CheckedChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.sw_ball:
                ScreenAssistantUtils.putPreference(activity.appContext, "key-float-ball-enable", isChecked);
                if (isChecked) {
                    activity.startTouchService(activity.appContext);
                } else {
                    activity.ballManager.removeBall();
                }
                break;
            case R.id.sw_vort:
                ScreenAssistantUtils.putPreference(activity.appContext, "key-vibration-enable", isChecked);
                if (isChecked) {
                    // The seek bar is set from the activity's cached strength field, not read back
                    // from preferences, so the row shows the last value set this session.
                    activity.vibrationSeekBar.setProgress(activity.vibrationStrength);
                    activity.vibrationLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.vibrationLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
