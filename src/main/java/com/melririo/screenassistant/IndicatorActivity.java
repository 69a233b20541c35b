/*
 * Hosts IndicatorFragment as the whole content of the first-run guide.
 */
package com.melririo.screenassistant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 首次运行的引导页, 内容由 IndicatorFragment 提供.
 */
public class IndicatorActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after recreation, such as a rotation, is already attached, so a
        // second is not added over it.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new IndicatorFragment()).commit();
        }
    }
}
