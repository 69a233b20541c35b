/*
 * Locks the screen at once if the LockScreen admin is active; otherwise it asks the user to
 * activate it and locks only if the user accepts. The activity finishes on either path, so it
 * shows only briefly or as the system prompt.
 */
package com.melririo.screenassistant;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gj.desketballxyy.R;

/**
 * 锁屏: 设备管理器未激活时先请用户激活, 激活后锁屏.
 */
public class LockActivity extends Activity {
    private DevicePolicyManager policyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, LockScreen.class);
        if (policyManager.isAdminActive(admin)) {
            // lockNow() throws a SecurityException if the admin is not active, which the
            // isAdminActive check avoids.
            policyManager.lockNow();
            finish();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.lock_admin_explanation));
            // The outcome comes back through onActivityResult; request code 0 is the only request
            // this activity makes.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the user activated the admin, so locking is allowed now; any other
        // result leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            policyManager.lockNow();
        }
        finish();
    }
}
