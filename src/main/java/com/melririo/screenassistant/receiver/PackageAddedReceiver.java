/*
 * On a package-added broadcast, hands the new package's name to UpdateInstalledAppService as the
 * extra package_name.
 */
package com.melririo.screenassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melririo.screenassistant.service.UpdateInstalledAppService;

/**
 * 有应用安装后, 交给 UpdateInstalledAppService 更新推荐应用的状态并记下安装.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Intent it = new Intent(context, UpdateInstalledAppService.class);
            // getSchemeSpecificPart strips the package: scheme from the data URI, e.g.
            // package:com.example becomes com.example.
            it.putExtra("package_name", intent.getData().getSchemeSpecificPart());
            context.startService(it);
        }
    }
}
