/*
 * Runs a user-configured action identified by a tag. runAction loads the tag's stored string list
 * from ActionStore and chooses a path by its first entry. A list headed by "gesture-setting-app"
 * holds package names, which are launched directly or offered in the floating ball. Any other list
 * carries an action name at index 1. Recent-app switching is handled here because it differs by
 * API level, and every other name goes to runKeyAction, which maps it onto one DeviceController
 * call.
 */
package com.melririo.screenassistant;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.data.ActionStore;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionDispatcher {
    /**
     * Created once in the constructor and reused, so the wake-lock, torch and recent-task index
     * kept inside it persist across runAction calls on this dispatcher.
     */
    private DeviceController deviceController;
    private Context context;

    public ActionDispatcher(Context context) {
        this.context = context;
        deviceController = new DeviceController(context);
    }

    public void runAction(String actionTag) {

        ArrayList<String> actions = ActionStore.loadActions(context, actionTag);

        if (null == actions || actions.isEmpty()) {
            if (null == actions) {
                actions = new ArrayList<>();
            }
            // An empty or missing list is saved back as empty, and there is nothing to run.
            ActionStore.saveActions(context, actionTag, actions);
            return;
        }

        // After the marker is removed, the remaining entries are package names. Exactly one is
        // launched at once; zero or several are handed to the floating ball as choices. Example:
        // ["gesture-setting-app", "pkg.a"] launches pkg.a, while ["gesture-setting-app", "pkg.a",
        // "pkg.b"] shows both.
        if ("gesture-setting-app".equals(actions.get(0))) {
            actions.remove(0);
            if (actions.size() == 1) {
                String packageName = actions.get(0);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and that case is reported with a short toast instead of
                // starting anything.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    Toast.makeText(context, context.getString(R.string.app_open_failed), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    context.startActivity(launchIntent);
                }
            } else {
                deviceController.showGestureApps(actions);
            }
        } else {
            // A list not headed by the marker must hold at least two entries, because the action
            // name is read from index 1.
            String actionName = actions.get(1);
            // 如果是最近应用
            if (context.getString(R.string.switch_recent_app).equals(actionName)) {
                // 5.0以下通过最近任务列表获取
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // The loaded list is cleared and refilled with the package names of recent
                    // tasks. Tasks that no activity resolves for are skipped, and so is this app's
                    // own package. The rebuilt list is only shown, never saved back. Example:
                    // tasks resolving to this app, pkg.a and pkg.b give [pkg.a, pkg.b].
                    List<ActivityManager.RecentTaskInfo> recentTasks = ScreenAssistantUtils.getRecentTasks(context);
                    actions.clear();
                    PackageManager pm = context.getPackageManager();
                    for (ActivityManager.RecentTaskInfo taskInfo : recentTasks) {
                        ResolveInfo resolveInfo = pm.resolveActivity(taskInfo.baseIntent, 0);
                        if (null != resolveInfo) {
                            String pkgName = resolveInfo.activityInfo.packageName;
                            if (!context.getPackageName().equals(pkgName)) {
                                actions.add(pkgName);
                            }
                        }
                    }
                    if (actions.isEmpty()) {
                        Toast.makeText(context,
                                context.getString(R.string.no_recent_app_tips), Toast.LENGTH_SHORT).show();
                    } else {
                        deviceController.showGestureApps(actions);
                    }
                } else {
                    // From API 21 the toggle in ScreenAssistantUtils is used instead of building a
                    // package list.
                    ScreenAssistantUtils.toggleRecentApps(context);
                }
            } else {
                runKeyAction(actionName);
            }
        }
    }

    /**
     * Compares the key with localized string resources in a fixed order and runs the first
     * matching DeviceController call. A stored name therefore matches only if it equals the text
     * of the current locale's resources. A key that matches none does nothing, and the key must be
     * non-null because equals is called on it.
     */
    private void runKeyAction(String key) {
        final Context context = this.context;
        if (key.equals(context.getString(R.string.key_home))) {
            deviceController.goHome();
        } else if (key.equals(context.getString(R.string.key_back))) {
            deviceController.openBackKeyGuide(context);
        } else if (key.equals(context.getString(R.string.key_menu))) {
            deviceController.pressMenu(context);
        } else if (key.equals(context.getString(R.string.key_plus_volume))) {
            deviceController.volumeUp(context);
        } else if (key.equals(context.getString(R.string.key_minus_volume))) {
            deviceController.volumeDown(context);
        } else if (key.equals(context.getString(R.string.switch_bluetooth))) {
            deviceController.toggleBluetooth();
        } else if (key.equals(context.getString(R.string.switch_mobile))) {
            deviceController.toggleMobileData();
        } else if (key.equals(context.getString(R.string.switch_wifi))) {
            deviceController.toggleWifi();
        } else if (key.equals(context.getString(R.string.switch_flight_mode))) {
            deviceController.toggleAirplaneMode();
        } else if (key.equals(context.getString(R.string.switch_silent))) {
            deviceController.setSilent();
        } else if (key.equals(context.getString(R.string.switch_silent_vibrate))) {
            deviceController.setSilentVibrate();
        } else if (key.equals(context.getString(R.string.switch_voice))) {
            deviceController.setVoice();
        } else if (key.equals(context.getString(R.string.switch_voice_vibrate))) {
            deviceController.setVoiceVibrate();
        } else if (key.equals(context.getString(R.string.switch_screen_rotation))) {
            deviceController.toggleAutoRotation();
        } else if (key.equals(context.getString(R.string.switch_lock_screen))) {
            deviceController.lockScreen();
        } else if (key.equals(context.getString(R.string.switch_long_light))) {
            deviceController.toggleKeepScreenOn();
        } else if (key.equals(context.getString(R.string.switch_flashlight))) {
            deviceController.toggleFlashlight();
        } else if (key.equals(context.getString(R.string.switch_notification_bar))) {
            deviceController.expandStatusBar();
        } else if (key.equals(context.getString(R.string.switch_back_prevous_app))) {
            deviceController.switchToPreviousApp();
        }
    }
}
