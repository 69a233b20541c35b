/*
 * Shows DeviceController's toast messages on the main thread.
 */
package com.melririo.screenassistant;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * DeviceController 的提示消息: what 为 1 时把 obj 中的文字用 Toast 显示.
 */
class MessageHandler extends Handler {
    final DeviceController controller;

    MessageHandler(DeviceController controller) {
        // Bound to the main looper, so a message sent from any thread shows its Toast on the main
        // thread; other what values are ignored.
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(controller.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
