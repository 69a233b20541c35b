/*
 * Performs one global back action per start command and does nothing with accessibility events.
 */
package com.melririo.screenassistant;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * 本应用的无障碍服务; DeviceController 在服务开启后启动它来模拟返回键.
 */
public class TopWindowService extends AccessibilityService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        performGlobalAction(GLOBAL_ACTION_BACK);
        // 不要被系统重启: 重启时会再按一次返回
        return START_NOT_STICKY;
    }

    /**
     * Events are ignored; the service only performs the back action when started.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
