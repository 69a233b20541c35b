/*
 * Hosts XiaomiHelpFragment as the whole content of the help screen.
 */
package com.melririo.screenassistant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 悬浮窗权限帮助, 内容由 XiaomiHelpFragment 提供.
 */
public class XiaomiHelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after recreation is already attached, so a second is not added over
        // it.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new XiaomiHelpFragment()).commit();
        }
    }
}
