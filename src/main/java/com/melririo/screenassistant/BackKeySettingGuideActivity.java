/*
 * Offers the accessibility settings screen so the user can turn on the service that performs the
 * back key.
 */
package com.melririo.screenassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.gj.desketballxyy.R;

/**
 * 返回键要靠无障碍服务 TopWindowService 完成; 未开启时引导用户去无障碍设置里开启.
 */
public class BackKeySettingGuideActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_key_guide);
        findViewById(R.id.open_accessibility).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The guide finishes once the settings screen is launched, so returning from settings does
        // not land on it again.
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        finish();
    }
}
