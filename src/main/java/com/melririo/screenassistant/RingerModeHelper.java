/*
 * Static helpers that put the ringer into one of four combinations of sound and vibration through
 * the supplied AudioManager. Each helper sets the ringer mode first, then sets the vibrate setting
 * for both the ringer and notification types to the same on or off value.
 */
package com.melririo.screenassistant;

import android.media.AudioManager;

/**
 * 辅助设置手机静音/震动
 * @see android.media.AudioManager 中的几个常量值：
 *      AudioManager.RINGER_MODE_SILENT 静音 = 0x0000;
 *      AudioManager.RINGER_MODE_VIBRATE 震动 = 0x0001;
 *      AudioManager.RINGER_MODE_NORMAL 响铃 = 0x0002;
 *      AudioManager.VIBRATE_TYPE_RINGER 电话响铃震动 = 0;
 *      AudioManager.VIBRATE_TYPE_NOTIFICATION 通知震动 = 1;
 *      AudioManager.VIBRATE_SETTING_ON 震动打开 = 1;
 *      AudioManager.VIBRATE_SETTING_OFF 震动无 = 0;
 */

public class RingerModeHelper {


    /**
     * 设置为静音，并且无震动
     */
    public static void setSilentNoVibrate(AudioManager am){

        // am must be non-null, because it is used without a check.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
    }

    /**
     * 设置为震动模式
     */
    public static void setVibrateMode(AudioManager am){

        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
    }

    /**
     * 正常模式，包含声音和震动
     */
    public static void setNormalWithVibrate(AudioManager am){

        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
        // Writing NORMAL again after the vibrate settings makes it the last ringer mode set by
        // this method.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

    }

    /**
     * 正常模式，有声音，不震动
     */
    public static void setNormalNoVibrate(AudioManager am){

        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                AudioManager.VIBRATE_SETTING_OFF);
        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                AudioManager.VIBRATE_SETTING_OFF);
    }
}
