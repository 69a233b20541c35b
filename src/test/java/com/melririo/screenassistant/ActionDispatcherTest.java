/*
 * Drives ActionDispatcher by saving an action list under the double-click key and running it, then
 * checks what Robolectric's shadows record. Each list starts with a marker such as app, shortcut
 * key or system switch, followed by its arguments. The covered paths are app launching, home and
 * back keys, volume, device switches, ringer modes and screen lock. Static FloatBallManager state
 * is reset before each test because the app grid and the ball's swipe gestures go through it.
 * Swipes on the ball run the same actions from the move-down key, and BusyCamera lets a test make
 * the camera fail to open.
 */
package com.melririo.screenassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.data.ActionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    /**
     * Every run() stores its list under this key, so each call replaces the previous binding.
     */
    private static final String TAG = "key-action-double-click";
    private Application app;
    private ActionDispatcher dispatcher;

    @Before
    public void setUp() {
        // The ball manager is a static singleton; clearing it keeps a ball or panel from an
        // earlier test out of this one.
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
        app = RuntimeEnvironment.getApplication();
        dispatcher = new ActionDispatcher(app);
    }

    /**
     * Saves the list, dispatches it, then idles the main looper so toasts and posted work have
     * happened before the asserts.
     */
    private void run(String... list) {
        ActionStore.saveActions(app, TAG, new ArrayList<>(Arrays.asList(list)));
        dispatcher.runAction(TAG);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a marker followed by a label string resolved from resources, the way settings store a
     * chosen option.
     */
    private void run(String marker, int label) {
        run(marker, app.getString(label));
    }

    private void sw(int label) {
        run("gesture-setting-sys-switch", label);
    }

    @Test
    public void appBindingsLaunchOrListApps() {
        // an empty binding does nothing
        run();
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName main = new ComponentName("com.example.one", "com.example.one.Main");
        // The activity needs a MAIN/LAUNCHER filter so the package manager can resolve a launch
        // intent for the package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        run("gesture-setting-app", "com.example.one");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // An uninstalled package has no launch intent, so the dispatcher shows the open-failed
        // toast instead.
        run("gesture-setting-app", "com.example.missing");
        assertEquals(app.getString(R.string.app_open_failed), ShadowToast.getTextOfLatestToast());

        // With two or more packages the dispatcher adds a panel to the window manager, with an app
        // grid listing the packages in the order given.
        run("gesture-setting-app", "com.example.one", "com.example.two");
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(FloatBallManager.contentView));
        GridView grid = FloatBallManager.contentView.findViewById(R.id.float_app_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("com.example.two", grid.getAdapter().getItem(1));
    }

    @Test
    public void keysGoHomeBackAndChangeVolume() {
        String key = "gesture-setting-shortcutkey";
        run(key, R.string.key_home);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // While the accessibility service is not enabled, the back key opens a guide screen
        // instead.
        run(key, R.string.key_back);
        assertEquals(BackKeySettingGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The setting lists enabled services separated by colons; once it names TopWindowService,
        // back starts that service.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "org.example.reader/org.example.reader.Speak:com.gj.desketball/com.melririo.screenassistant.TopWindowService");
        run(key, R.string.key_back);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TopWindowService.class.getName(), started.getComponent().getClassName());
        // The service performs the global back action when it gets the start command.
        TopWindowService service = Robolectric.buildService(TopWindowService.class, started).create().startCommand(0, 1).get();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK),
                ((ShadowAccessibilityService) Shadow.extract(service)).getGlobalActionsPerformed());

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one plus gives 6 and two minus steps give 4, so each key press moves
        // the music stream by one step.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        run(key, R.string.key_plus_volume);
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(key, R.string.key_minus_volume);
        run(key, R.string.key_minus_volume);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void switchesToggleDeviceState() {
        // Each toggle is checked against the state read just before it, so the test holds whatever
        // the shadow's default is.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        boolean btOn = bt.isEnabled();
        sw(R.string.switch_bluetooth);
        assertEquals(!btOn, bt.isEnabled());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        boolean dataOn = tm.isDataEnabled();
        sw(R.string.switch_mobile);
        assertEquals(!dataOn, tm.isDataEnabled());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        sw(R.string.switch_wifi);
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        // Airplane mode starts at "0"; the switch writes "1" and broadcasts the change with a
        // state extra of 1.
        Settings.System.putString(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, "0");
        sw(R.string.switch_flight_mode);
        assertEquals("1", Settings.System.getString(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
        Intent airplane = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, airplane.getAction());
        assertEquals(1, airplane.getIntExtra("state", -1));

        sw(R.string.switch_screen_rotation);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        // The ball's gestures keep the switch state, even on a new ball view after the panel.
        FloatBallManager fbm = FloatBallManager.getInstance(app);
        // The ball must be showing for swipeDownOnBall to find its view.
        fbm.show(80);
        swipeDownOnBall(R.string.switch_long_light);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Opening the panel and going back to the ball gives a new ball view; turning the switch
        // off from there shows that the on state outlives the view.
        fbm.showContent(null);
        fbm.switchToBall();
        swipeDownOnBall(R.string.switch_long_light);
        assertFalse(lock.isHeld());
        assertEquals("屏幕不长亮了！", ShadowToast.getTextOfLatestToast());

        // The shadow camera gives back the same parameters object here, so the flash mode set by
        // the switch can be read through params.
        Camera.Parameters params = Camera.open().getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        swipeDownOnBall(R.string.switch_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
        assertEquals("手电筒开启", ShadowToast.getTextOfLatestToast());
        fbm.showContent(null);
        fbm.switchToBall();
        swipeDownOnBall(R.string.switch_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
        assertEquals("手电筒关闭了", ShadowToast.getTextOfLatestToast());
    }

    private void swipeDownOnBall(int label) {
        // The switch is bound to the swipe-down gesture key, so the dispatcher runs it when the
        // ball sees the drag.
        ActionStore.saveActions(app, "key-action-move-down", new ArrayList<>(Arrays.asList(
                "gesture-setting-sys-switch", app.getString(label))));
        View ball = FloatBallManager.getInstance(app).getBallView().findViewById(R.id.smt_touch_view);
        long down = SystemClock.uptimeMillis();
        // A press at y=150, moves to 200 and 250, and a release at 250, 15 ms apart: a 100-pixel
        // downward drag over 45 ms at a fixed x.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {150, 200, 250, 250};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(down, down + i * 15, actions[i], 150, ys[i], 0);
            ball.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera that another app may hold; remembers the last one opened. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static fields outlive a test, so a test that sets busy must clear it again.
         */
        static boolean busy;
        static Camera last;

        @Implementation
        protected static Camera open() {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            // Opens camera 0 through the normal shadow and records it so a test can check it was
            // released.
            return last = ShadowCamera.open(0);
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void switchFailuresAreToasted() {
        // Under this configuration flight mode shows the expected toast and sends no airplane
        // broadcast.
        sw(R.string.switch_flight_mode);
        assertEquals("需要root权限", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        BusyCamera.busy = true;
        // A camera that will not open gives the expected toast.
        sw(R.string.switch_flashlight);
        assertEquals("没有检测到闪光灯装置!", ShadowToast.getTextOfLatestToast());
        BusyCamera.busy = false;
        // Removing flash-mode from the parameters leaves a camera with no flash setting.
        Camera.open().getParameters().remove("flash-mode");
        sw(R.string.switch_flashlight);
        // The third toast comes from the camera without flash-mode, and that camera is released
        // afterwards.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(shadowOf(BusyCamera.last).isReleased());

        // a recent task of an uninstalled app is passed over
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("org.example.home", "org.example.home.Home");
        spm.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        spm.addIntentFilterForActivity(home, filter);
        // Task ids are 5 and 6; the first task's package has no activity installed, the second is
        // the home activity.
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (ComponentName cn : new ComponentName[] {new ComponentName("org.example.gone", "org.example.gone.Main"), home}) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.id = tasks.size() + 5;
            task.baseIntent = new Intent().setComponent(cn);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        // Nothing is asserted: the switch must walk past the task of the missing app without
        // throwing.
        sw(R.string.switch_back_prevous_app);
    }

    @Test
    public void ringerModesAreSetAndToasted() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] labels = {R.string.switch_silent, R.string.switch_silent_vibrate, R.string.switch_voice, R.string.switch_voice_vibrate};
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_NORMAL};
        // Each toast text pairs with the label and mode at the same index.
        String[] texts = {"静音且无震动", "静音有震动", "有声音无震动", "有声音有震动"};
        for (int i = 0; i < 4; i++) {
            // (mode + 1) % 3 sets a different mode first, so the switch has to change it: silent 0
            // starts at 1, vibrate 1 starts at 2, normal 2 starts at 0.
            am.setRingerMode((modes[i] + 1) % 3);
            sw(labels[i]);
            assertEquals(modes[i], am.getRingerMode());
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lockScreenLocksOnlyAsActiveAdmin() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Without device admin rights, the lock switch only opens LockActivity.
        sw(R.string.switch_lock_screen);
        Intent toLock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), toLock.getComponent().getClassName());
        LockActivity asking = Robolectric.buildActivity(LockActivity.class, toLock).setup().get();
        // LockActivity asks to be made a device admin and leaves the keyguard unlocked.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(asking).getNextStartedActivity().getAction());
        assertFalse(km.isKeyguardLocked());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With LockScreen as the active admin, LockActivity locks the screen and finishes itself.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, LockScreen.class));
        LockActivity locking = Robolectric.buildActivity(LockActivity.class, toLock).setup().get();
        assertTrue(locking.isFinishing());
        assertTrue(km.isKeyguardLocked());

        shadowOf(km).setKeyguardLocked(false);
        // Once the app is admin, the switch locks directly and starts no activity.
        sw(R.string.switch_lock_screen);
        assertTrue(km.isKeyguardLocked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
