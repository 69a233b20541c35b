package com.melririo.screenassistant;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器, 只申请锁屏权限 (res/xml/device_admin.xml); 锁屏由 DevicePolicyManager.lockNow() 完成.
 */
public class LockScreen extends DeviceAdminReceiver {
}
