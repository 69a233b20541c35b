/*
 * Builds the settings screen from stored preferences and sends each gesture off for editing.
 * onCreate first restores the ball switch, alpha, vibration switch and strength, then attaches
 * listeners, then adds one row per gesture. A tapped row opens GestureSettingActivity with that
 * gesture's action list, and the list that comes back is saved through ActionStore under the same
 * key.
 */
package com.melririo.screenassistant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.data.ActionStore;
import com.melririo.screenassistant.service.SmartTouchViewService;
import com.melririo.screenassistant.setting.GestureSettingActivity;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

/**
 * 设置主界面: 悬浮球开关和透明度, 震动开关和强度, 各手势的绑定, 悬浮窗权限帮助.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    // 与 ScreenAssistantUtils.fillActionList 的模板一一对应
    private static final String[] GESTURE_KEYS = {"key-action-move-up", "key-action-move-down",
            "key-action-move-left", "key-action-move-right", "key-action-single-click",
            "key-action-double-click"};
    /**
     * Parallel to GESTURE_KEYS: entry i labels key i, so both arrays must keep the same order and
     * length.
     */
    private static final int[] GESTURE_LABELS = {R.string.gesture_move_up, R.string.gesture_move_down,
            R.string.gesture_move_left, R.string.gesture_move_right, R.string.gesture_single_click,
            R.string.gesture_double_click};

    Context appContext;
    FloatBallManager ballManager;
    SeekBar vibrationSeekBar;
    int vibrationStrength;
    View vibrationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The application context is used for long-lived objects so they do not hold this
        // activity.
        appContext = getApplicationContext();
        ballManager = FloatBallManager.getInstance(appContext);

        CompoundButton ballSwitch = (CompoundButton) findViewById(R.id.sw_ball);
        CompoundButton vibrationSwitch = (CompoundButton) findViewById(R.id.sw_vort);
        SeekBar alphaSeekBar = (SeekBar) findViewById(R.id.seekalph);
        vibrationSeekBar = (SeekBar) findViewById(R.id.seekvib);
        vibrationLayout = findViewById(R.id.vibration_layout);

        // 先还原保存的状态再设监听, 还原时不会触发保存和启动
        SharedPreferences pf = ScreenAssistantUtils.getPreferences(appContext);
        // Defaults on first run: ball off, alpha 80, vibration off, strength 0.
        ballSwitch.setChecked(pf.getBoolean("key-float-ball-enable", false));
        alphaSeekBar.setProgress(pf.getInt("key-float-ball-alpha", 80));
        vibrationSwitch.setChecked(pf.getBoolean("key-vibration-enable", false));
        // The strength is also kept in a field, which the listeners in this package can read.
        vibrationStrength = pf.getInt("key-vibration-strength", 0);
        vibrationSeekBar.setProgress(vibrationStrength);
        // The strength controls are shown only while vibration is on.
        vibrationLayout.setVisibility(vibrationSwitch.isChecked() ? View.VISIBLE : View.GONE);

        // One listener instance serves both switches, and one serves both seek bars.
        CheckedChangeListener checkedListener = new CheckedChangeListener(this);
        ballSwitch.setOnCheckedChangeListener(checkedListener);
        vibrationSwitch.setOnCheckedChangeListener(checkedListener);
        GestureSeekBarListener seekBarListener = new GestureSeekBarListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        vibrationSeekBar.setOnSeekBarChangeListener(seekBarListener);

        ViewGroup gestureList = (ViewGroup) findViewById(R.id.gesture_list);
        for (int i = 0; i < GESTURE_KEYS.length; i++) {
            // Inflated with the list as parent but not attached, so the row gets its layout params
            // before addView.
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.main_gesture_item, gestureList, false);
            row.setText(GESTURE_LABELS[i]);
            // The tag carries the preference key that onClick reads back from the tapped row.
            row.setTag(GESTURE_KEYS[i]);
            row.setOnClickListener(this);
            gestureList.addView(row);
        }
        findViewById(R.id.float_window_help).setOnClickListener(this);
    }

    void startTouchService(Context context) {
        Intent intent = new Intent(context, SmartTouchViewService.class);
        // Starts SmartTouchViewService with the given context.
        context.startService(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.float_window_help) {
            startActivity(new Intent(this, XiaomiHelpActivity.class));
            return;
        }
        // 手势行: 带上手势键和它当前的绑定打开设置页
        String action = (String) view.getTag();
        Intent intent = new Intent(this, GestureSettingActivity.class);
        intent.putExtra("key-gesture-setting-action", action);
        // The current list travels under the gesture key itself, next to the key stored under
        // "key-gesture-setting-action".
        intent.putStringArrayListExtra(action, ActionStore.loadActions(appContext, action));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the stored list unchanged; RESULT_OK expects the same two
        // extras back.
        if (resultCode == RESULT_OK) {
            String action = data.getStringExtra("key-gesture-setting-action");
            ActionStore.saveActions(appContext, action, data.getStringArrayListExtra(action));
        }
    }
}
