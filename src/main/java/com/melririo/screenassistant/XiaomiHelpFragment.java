/*
 * Help screen with two buttons that open system screens where the user can grant this app
 * permissions. onCreateView reads a system version property, picks one of two layouts and records
 * the choice in miuiV6, which onClick later uses to decide which settings screens to try. Each
 * button tries its screens in order and falls back to the next on an exception. Whether any launch
 * succeeded is stored under the preference "key-set-miui-float-window". context is set in
 * onCreate, which runs before onCreateView and therefore before any click.
 */
package com.melririo.screenassistant;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

public class XiaomiHelpFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, taken in onCreate; it stays null until then.
     */
    private Context context;

    /**
     * True when the version property contains "V6". It decides both the layout and which intents
     * onClick tries.
     */
    private boolean miuiV6 = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Results of the screens started with request code 0 arrive here but are passed on unread, so
     * the stored preference reflects only whether a launch happened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // First button. With the V6 flag set, a vendor permission editor is opened for this
            // package name, with general settings as the fallback. Otherwise the order is a
            // permission editor addressed by app uid, then this app's details page, then general
            // settings. The preference is set true after the first launch that does not throw, and
            // false only when all of them fail.
            case R.id.miui_help_01:
                if (miuiV6) {
                    try {
                        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        i.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        i.putExtra("extra_pkgname", context.getPackageName());
                        // startActivityForResult throws ActivityNotFoundException when no activity
                        // matches, and that exception is what moves control to the next fallback.
                        startActivityForResult(i, 0);
                        ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        try {
                            Intent systemSettings = new Intent(Settings.ACTION_SETTINGS);
                            systemSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(systemSettings, 0);
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                        } catch (Exception e3) {
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", false);
                        }
                    }
                    return;
                }
                PackageManager packageManager = context.getPackageManager();
                try {
                    // The uid comes from this app's own PackageInfo. A NameNotFoundException here
                    // also falls through to the app details fallback.
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    Intent i = new Intent(
                            "miui.intent.action.APP_PERM_EDITOR");
                    i.setClassName("com.android.settings",
                            "com.miui.securitycenter.permission.AppPermissionsEditor");
                    i.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
                    startActivityForResult(i, 0);
                    ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                } catch (Exception e) {
                    try {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivityForResult(i, 0);
                        ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                    } catch (Exception e2) {
                        try {
                            Intent systemSettings = new Intent(Settings.ACTION_SETTINGS);
                            systemSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(systemSettings, 0);
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                        } catch (Exception e3) {
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", false);
                        }
                    }
                }
                break;
            // Second button. With the V6 flag set, a vendor permission manager screen is tried,
            // then general settings. Otherwise this app's details page is used from API 9, and on
            // exactly API 8 a settings activity that takes the package name as an extra. Below API
            // 8 nothing is opened and the preference is left unchanged.
            case R.id.miui_help_02:
                if (miuiV6) {
                    try {
                        Intent i = new Intent("miui.intent.action.LICENSE_MANAGER");
                        i.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.MainAcitivty");
                        startActivityForResult(i, 0);
                        ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        try {
                            Intent systemSettings = new Intent(Settings.ACTION_SETTINGS);
                            systemSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(systemSettings, 0);
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                        } catch (Exception e3) {
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", false);
                        }
                    }
                    return;
                }

                int apiLevel = Build.VERSION.SDK_INT;
                if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                    try {
                        startActivityForResult(i, 0);
                        ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        try {
                            Intent systemSettings = new Intent(Settings.ACTION_SETTINGS);
                            systemSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(systemSettings, 0);
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                        } catch (Exception e) {
                            ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", false);
                        }
                    }
                    return;
                }

                if (apiLevel == Build.VERSION_CODES.FROYO) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // On API 8 the installed-app details activity is addressed by class name and
                    // reads the package from an extra, because ACTION_APPLICATION_DETAILS_SETTINGS
                    // exists only from API 9.
                    i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    i.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                    startActivityForResult(i, 0);
                    ScreenAssistantUtils.putPreference(context, "key-set-miui-float-window", true);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null result and a value without "V6" both select the default layout.
        String miuiVersion = ScreenAssistantUtils.getSystemProperty("ro.miui.ui.version.name");
        View contentView = null;
        if (miuiVersion != null && miuiVersion.contains("V6")) {
            miuiV6 = true;
            contentView = inflater.inflate(R.layout.xiaomi_help_v6, container, false);
        } else {
            miuiV6 = false;
            contentView = inflater.inflate(R.layout.xiaomi_help, container, false);
        }
        // Both layouts must contain the two button ids, because the findViewById results are used
        // without a null check.
        contentView.findViewById(R.id.miui_help_01).setOnClickListener(this);
        contentView.findViewById(R.id.miui_help_02).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host window background is cleared again after returning
        // from any settings screen launched above.
        getActivity().getWindow().setBackgroundDrawable(null);
    }
}
