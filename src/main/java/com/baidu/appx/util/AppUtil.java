/*
 * Static helpers that read details of the host app and of other installed packages through the
 * PackageManager, all resolved from one application Context stored by setContext. setContext must
 * run first, because getPackageName and hasPermission dereference the stored context without a
 * check. The helpers taking a PackageInfo or ApplicationInfo work on objects the caller already
 * holds and substitute empty strings or 0 for nulls.
 */
package com.baidu.appx.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    // application context
    private static Context appContext = null;

    public static void setContext(Context context) {
        // Stores the application context, not the given one, so a passed Activity is not retained
        // by this static field.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getPackageName() {
        String packName = getContext().getPackageName();
        return packName == null ? "" : packName;
    }

    public static int getVersionCode() {
        PackageInfo pkgInfo = getPackageInfo(getPackageName());
        // Returns 0 when this app's own package info cannot be read.
        return pkgInfo != null ? pkgInfo.versionCode : 0;
    }

    /**
     * get app name
     */
    public static String getAppLabel() {
        String appLabel = "";
        try {
            PackageManager packManager = getContext().getPackageManager();
            ApplicationInfo appInfo = packManager.getApplicationInfo(getPackageName(), 0);
            // Any failure, such as an unknown package, is logged and leaves the empty label.
            appLabel = packManager.getApplicationLabel(appInfo).toString();
            if (appLabel == null) {
                appLabel = "";
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return appLabel;
    }

    /**
     * Get the package info of the specific package name
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageInfo pkgInfo = null;

        try {
            PackageManager packManager = getContext().getPackageManager();
            // Flags 0 asks for basic package info only; a missing package is logged and gives
            // null.
            pkgInfo = packManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return pkgInfo;
    }

    /**
     * Get the version code of the specific package
     */
    public static int versionCodeOf(PackageInfo pkgInfo) {
        return pkgInfo != null ? pkgInfo.versionCode : 0;
    }

    /**
     * Get the version name of the specific package
     */
    public static String versionNameOf(PackageInfo pkgInfo) {

        if (pkgInfo != null) {
            String versionName = pkgInfo.versionName;
            // Null and empty version names both come back as an empty string.
            if (versionName != null && versionName.length() != 0) {
                return versionName;
            }
        }

        return "";
    }

    /**
     * Get the app label of the specific package
     */
    public static String appLabelOf(PackageManager packManager,
                                    ApplicationInfo appInfo) {
        String appLabel = null;

        // Either argument null gives an empty label.
        if (packManager != null && appInfo != null) {
            appLabel = packManager.getApplicationLabel(appInfo).toString();
        }

        if (appLabel == null) {
            appLabel = "";
        }

        return appLabel;
    }

    /**
     * Get the package name of the specific package info
     */
    public static String packageNameOf(PackageInfo pkgInfo) {
        String packageName = null;

        if (pkgInfo != null) {
            packageName = pkgInfo.packageName;
        }

        return packageName == null ? "" : packageName;
    }

    /**
     * Whether the system permission has been get
     */
    public static boolean hasPermission(String permissionName) {
        PackageManager packManager = getContext().getPackageManager();
        // Checks the permission as granted to this app's own package name, not to any caller.
        return packManager.checkPermission(permissionName, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
