/*
 * Carries out single device actions for the dispatcher: going home, key events, volume, radios,
 * ringer mode, rotation, screen lock, keep-screen-on, torch, status bar and stepping through
 * recent tasks. Most methods read the current system state and write its opposite, so each call
 * acts as a toggle. The wake lock, camera and recent-task index are held in fields of this
 * instance, so turning something off works only through the instance that turned it on.
 * Keep-screen-on and torch read their on/off flag from shared preferences, with the field as the
 * default. Notices are posted to handler as message 1 with a text.
 */
package com.melririo.screenassistant;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceController {
    Context context;
    private FloatBallManager floatBallManager;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private AudioManager audioManager;
    private WifiManager wifiManager;

    /**
     * Holds the lock only while keep-screen-on is active; wakeLockReleased is true whenever this
     * instance holds no lock.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean wakeLockReleased = true;

    /**
     * True while the torch is off and no camera is held for it; toggleFlashlight flips it.
     */
    private boolean torchOff = true;
    private Camera camera;
    private Camera.Parameters cameraParameters;

    /**
     * Next index into the recent task list to bring forward; it starts at 1 and returns to 1
     * whenever it runs past the list.
     */
    private int recentIndex = 1;
    /**
     * Written by switchToPreviousApp but never read.
     */
    private int recentCount = 0; // 上次切换时的任务数

    public DeviceController(Context context) {
        this.context = context;
        floatBallManager = FloatBallManager.getInstance(context);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Every notice in this class is sent as message 1 with a text object, and MessageHandler is
     * given a reference to this controller.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new MessageHandler(this);

    /**
     * 判断是否开启了无障碍服务
     */
    private static boolean isAccessibilityEnabled(Context context) {
        // The setting holds colon-separated flattened component names. A missing value is treated
        // as empty, so the loop below runs zero times and the result is false.
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (enabledServices == null)
            enabledServices = "";

        // The separator is the colon. Any entry whose package is com.gj.desketball counts
        // as enabled, even if it is not the last one in the list.
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        simpleStringSplitter.setString(enabledServices);

        boolean enabled = false;
        while (simpleStringSplitter.hasNext()) {
            // unflattenFromString returns null for an entry without a '/' separator, and such
            // entries are skipped rather than failing the whole check.
            ComponentName componentName = ComponentName.unflattenFromString(simpleStringSplitter.next());
            if (componentName != null) {
                if ("com.gj.desketball".equals(componentName.getPackageName().trim())) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    public void goHome() {
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. A MAIN
        // intent with the HOME category brings up the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * When the accessibility service is not enabled, the user is sent to the guide screen.
     * Otherwise TopWindowService is started, and any failure to start it is only logged.
     */
    public void openBackKeyGuide(Context context) {
        if (!isAccessibilityEnabled(context)) {
            Intent intent = new Intent();
            intent.setClass(context, BackKeySettingGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent;
            try {
                intent = new Intent(context, TopWindowService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showGestureApps(ArrayList<String> apps) {
        floatBallManager.showContent(apps);
    }

    public void toggleBluetooth() {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
    }

    /**
     * The key event is injected by running the shell input command in a child process. Only an
     * IOException from exec is caught, and the process is not waited for.
     */
    public void pressMenu(Context context) {
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec("input keyevent 82");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void toggleMobileData() {
            // Reads the current mobile-data state through MobileDataHelper and writes the opposite
            // value.
            if (MobileDataHelper.getMobileDataEnabled(context, null)) {
                MobileDataHelper.setMobileDataEnabled(context, false);
            } else {
                MobileDataHelper.setMobileDataEnabled(context, true);
            }
    }

    /**
     * Moves the music stream down one step and shows the system volume panel. The manager is
     * fetched from the argument context, not from the field.
     */
    public void volumeDown(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    public void toggleWifi() {
        // Reads whether Wi-Fi is enabled and requests the opposite state from the WifiManager
        // fetched in the constructor.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        } else {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void volumeUp(Context context) {
        // Same as volumeDown but raises the music stream by one step.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    public void toggleAirplaneMode() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // The setting is compared as a string. Exactly "0" switches airplane mode on, and any
            // other value switches it off. The ACTION_AIRPLANE_MODE_CHANGED broadcast carries the
            // new state as the extra "state". Any exception from reading, writing or broadcasting
            // is reported through handler instead of being thrown.
            String isOpen = Settings.System.getString(resolver, Settings.System.AIRPLANE_MODE_ON);
            if (isOpen.equals("0")) {
                Settings.System.putString(resolver, Settings.System.AIRPLANE_MODE_ON, "1");
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", 1);
                context.sendBroadcast(intent);
            } else {
                Settings.System.putString(resolver, Settings.System.AIRPLANE_MODE_ON, "0");
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", 0);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            handler.obtainMessage(1, "需要root权限").sendToTarget();
        }
    }

    /**
     * 静音且无震动
     */
    public void setSilent() {
        // Delegates the ringer change to RingerModeHelper, then posts a notice naming the new
        // mode; the other three ringer methods below follow the same pattern.
        RingerModeHelper.setSilentNoVibrate(audioManager);
        handler.obtainMessage(1, "静音且无震动").sendToTarget();
    }

    /**
     * 静音但是有震动
     */
    public void setSilentVibrate() {
        RingerModeHelper.setVibrateMode(audioManager);
        handler.obtainMessage(1, "静音有震动").sendToTarget();
    }

    /**
     * 有声音有震动
     */
    public void setVoiceVibrate() {
        RingerModeHelper.setNormalWithVibrate(audioManager);
        handler.obtainMessage(1, "有声音有震动").sendToTarget();
    }

    /**
     * 不震动有声音
     */
    public void setVoice() {
        RingerModeHelper.setNormalNoVibrate(audioManager);
        handler.obtainMessage(1, "有声音无震动").sendToTarget();
    }

    public void toggleAutoRotation() {
        // A missing setting defaults to 0. A value of 1 becomes 0, and every other value becomes
        // 1, so a missing setting turns rotation on.
        int isRotationOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isRotationOn == 1 ? 0 : 1);
    }

    public void lockScreen() {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow is called only when the LockScreen component is an active device admin.
        // Otherwise LockActivity is opened as a new task.
        if (policyManager.isAdminActive(new ComponentName(context, LockScreen.class))) {
            policyManager.lockNow();
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, LockActivity.class);
            context.startActivity(intent);
        }
    }

    @SuppressLint("Wakelock")
    public void toggleKeepScreenOn() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("wakelock", Context.MODE_PRIVATE);
        // The on/off flag is read from the "wakelock" preferences under the key "walk", falling
        // back to the field.
        wakeLockReleased = sharedPreferences.getBoolean("walk", this.wakeLockReleased);
        if (wakeLockReleased) {
            // 保持高亮
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE
            // resets the user activity timer when the lock is released, so the screen stays lit a
            // little longer after the mode is turned off.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();
            wakeLockReleased = false;
            handler.obtainMessage(1, "屏幕长亮中！").sendToTarget();
        } else {
            // This branch needs wakeLock to have been acquired by this same instance, because the
            // lock object is kept only in the field.
            handler.obtainMessage(1, "屏幕不长亮了！").sendToTarget();
            // 释放唤醒锁
            wakeLock.release();
            wakeLock = null;
            wakeLockReleased = true;
        }
    }

    public void toggleFlashlight() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cameratorch", Context.MODE_PRIVATE);
        // The torch flag is read from the "cameratorch" preferences under the key "camera",
        // falling back to the field.
        this.torchOff = sharedPreferences.getBoolean("camera", this.torchOff);
        try {
            // Camera.open takes the first back-facing camera. Failures are swallowed and show up
            // as null fields in the check below.
            this.camera = Camera.open();
            this.cameraParameters = this.camera.getParameters();
        } catch (Exception e) {
        }

        // If Camera.open failed, cameraParameters may still be null. A null flash mode means the
        // device has no flash.
        if (this.cameraParameters == null || this.cameraParameters.getFlashMode() == null) {
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
                this.cameraParameters = null;
            }
            handler.obtainMessage(1, "没有检测到闪光灯装置!").sendToTarget();
        } else {
            if (this.torchOff) {
                // While the torch is on, the camera stays open with preview running and is kept in
                // the fields. The off branch stops the preview and releases the camera.
                this.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(this.cameraParameters);
                this.camera.startPreview();
                this.torchOff = false;
                handler.obtainMessage(1, "手电筒开启").sendToTarget();
            } else {
                // If no camera is held, nothing is switched off and no notice is sent. The flag
                // still returns to off, so the next call tries to light the torch.
                if (this.camera != null) {
                    this.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.camera.setParameters(this.cameraParameters);
                    this.camera.stopPreview();
                    this.camera.release();
                    this.camera = null;
                    this.cameraParameters = null;
                    handler.obtainMessage(1, "手电筒关闭了").sendToTarget();
                }
                this.torchOff = true;
            }
        }
    }

    public void expandStatusBar() {
        try {
            // The status bar service and its expand methods are reached by reflection. "expand" is
            // tried first, and only a NoSuchMethodException falls through to
            // "expandNotificationsPanel". Any other failure is logged and ignored.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusBarManager.getMethod("expand");
            expand.invoke(statusBarService);
        } catch (NoSuchMethodException e) {
            try {
                e.printStackTrace();
                Object statusBarService = context.getSystemService("statusbar");
                Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusBarManager.getMethod("expandNotificationsPanel");
                expand.invoke(statusBarService);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchToPreviousApp() {
        // Each call brings tasks[recentIndex] to the front and advances the index, resetting it to
        // 1 once it reaches the list size. Example: with 3 tasks, successive calls use indices 1,
        // 2, then 1 again.
        List<ActivityManager.RecentTaskInfo> tasks = ScreenAssistantUtils.getRecentTasks(context);
        // 如果是空或者只有当前应用, 则不进行切换
        if (null == tasks || tasks.size() == 1 ) {
            recentIndex = 1;
            return;
        }

        // 判断：如果任务数已经减少，则这个索引可能已经出现悬空。
        // 直接重置索引到最安全的“第一个任务（即上一个应用）”
        if (recentIndex >= tasks.size()) {
            recentIndex = 1;
        }
        // This is false for a non-null empty list: recentIndex was reset to 1 above and 1 < 0
        // fails, so nothing is moved.
        if (recentIndex < tasks.size()) {
            ActivityManager.RecentTaskInfo recentTaskInfo = tasks.get(recentIndex++);
            // A negative id marks a task that is not running. MOVE_TASK_WITH_HOME places the home
            // screen behind the moved task.
            if (null != recentTaskInfo && recentTaskInfo.id >= 0) {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                manager.moveTaskToFront(recentTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
            recentCount = tasks.size();
        }
    }

}
