/*
 * Reads and sets mobile data through TelephonyManager.
 */
package com.melririo.screenassistant;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取和切换移动数据; 切换需要 MODIFY_PHONE_STATE.
 */
class MobileDataHelper {

    static boolean getMobileDataEnabled(Context context, TelephonyManager telephonyManager) {
        // A null manager is fetched from the context, so callers may pass one in or not.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager.isDataEnabled();
    }

    static void setMobileDataEnabled(Context context, boolean enabled) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The manager is fetched again on each call.
        telephonyManager.setDataEnabled(enabled);
    }
}
