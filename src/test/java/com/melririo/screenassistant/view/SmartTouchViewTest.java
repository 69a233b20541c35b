/*
 * Robolectric tests for gestures on the floating ball's touch view. A slow drag moves the ball and
 * stores a clamped position, and a new manager reads that position back. Quick swipes run the
 * binding stored for each direction, falling back to defaults. A single tap, once the double-tap
 * timeout has passed, opens the panel or runs its binding, while two quick taps start the lock
 * screen. touch() builds each event relative to the current uptime and reuses the downtime of the
 * last ACTION_DOWN, so every gesture must start with a down event.
 */
package com.melririo.screenassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.BackKeySettingGuideActivity;
import com.melririo.screenassistant.FloatBallManager;
import com.melririo.screenassistant.LockActivity;
import com.melririo.screenassistant.data.ActionStore;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartTouchViewTest {
    private Application app;
    private FloatBallManager fbm;
    private View touchView;
    /**
     * The uptime of the most recent ACTION_DOWN. It is reused as the downTime of every later event
     * in the same gesture.
     */
    private long down;

    @Before
    public void setUp() {
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
        app = RuntimeEnvironment.getApplication();
        fbm = FloatBallManager.getInstance(app);
        fbm.show(80);
        touchView = fbm.getBallView().findViewById(R.id.smt_touch_view);
    }

    private void touch(int action, long at, float x, float y) {
        // at is a millisecond offset from the current uptime. It lets one call sequence lay out a
        // whole gesture's timing.
        if (action == MotionEvent.ACTION_DOWN) down = SystemClock.uptimeMillis() + at;
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis() + at, action, x, y, 0);
        touchView.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The whole swipe takes 45 ms from (150,150). By contrast, the drag test's first move comes
     * 350 ms after the down, and that drag starts nothing.
     */
    private void fling(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 0, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 20, 150 + dx / 2, 150 + dy / 2);
        touch(MotionEvent.ACTION_MOVE, 40, 150 + dx, 150 + dy);
        touch(MotionEvent.ACTION_UP, 45, 150 + dx, 150 + dy);
    }

    /**
     * A 50 ms press and release at the same point.
     */
    private void tap(long at) {
        touch(MotionEvent.ACTION_DOWN, at, 100, 100);
        touch(MotionEvent.ACTION_UP, at + 50, 100, 100);
    }

    private WindowManager.LayoutParams ballParams() {
        return (WindowManager.LayoutParams) fbm.getBallView().getLayoutParams();
    }

    @Test
    public void dragMovesBallAndStoresClampedPosition() {
        int x0 = ballParams().x, y0 = ballParams().y;
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 350, 60, 80);
        touch(MotionEvent.ACTION_MOVE, 380, 30, 40);
        touch(MotionEvent.ACTION_UP, 385, 30, 40);
        // The pointer went from (100,100) to (30,40), so the ball's window moved by −70 in x and
        // −60 in y.
        assertEquals(x0 - 70, ballParams().x);
        assertEquals(y0 - 60, ballParams().y);

        Resources res = app.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Point stored = new Point(ScreenAssistantUtils.getFloatBallPosition(app));
        // The stored position is clamped so that the panel fits on screen. x must lie in [0, width
        // − panel width], and y in [0, height − panel height − bottom padding].
        assertEquals(Math.max(0, Math.min(x0 - 70,
                dm.widthPixels - res.getDimensionPixelSize(R.dimen.float_app_content_width))), stored.x);
        assertEquals(Math.max(0, Math.min(y0 - 60, dm.heightPixels
                - res.getDimensionPixelSize(R.dimen.float_app_content_height)
                - res.getDimensionPixelSize(R.dimen.float_app_content_bottom_padding))), stored.y);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh manager is expected to place the ball at the stored, clamped point rather than
        // at the unclamped live position.
        FloatBallManager.instance = null;
        FloatBallManager.getInstance(app).show(80);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) FloatBallManager.getInstance(app)
                .getBallView().getLayoutParams();
        assertEquals(stored, new Point(lp.x, lp.y));
    }

    @Test
    public void swipesRunTheirGestureBindings() throws Exception {
        // With vibration enabled at strength 40, each gesture is expected to vibrate for 40 ms.
        ScreenAssistantUtils.getPreferences(app).edit().putBoolean("key-vibration-enable", true)
                .putInt("key-vibration-strength", 40).commit();
        // Up has no stored binding here, so it runs the default home key.
        fling(0, -100);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        // Left has no binding here, so it opens the back-key setup guide.
        fling(-100, 0);
        assertEquals(BackKeySettingGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("org.example.notes", "org.example.notes.Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
        // Once right is bound to an app, swiping right launches that app's launcher component.
        ActionStore.saveActions(app, "key-action-move-right",
                new ArrayList<>(Arrays.asList("gesture-setting-app", "org.example.notes")));
        fling(100, 0);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void tapsOpenPanelOrRunTheirBindings() {
        tap(0);
        // Idling past the double-tap timeout confirms that the tap was single. Only then does the
        // panel appear and the ball hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertNotNull(FloatBallManager.contentView);
        assertNotNull(FloatBallManager.contentView.getParent());
        assertFalse(fbm.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        ActionStore.saveActions(app, "key-action-single-click", new ArrayList<>(Arrays.asList(
                "gesture-setting-shortcutkey", app.getString(R.string.key_home))));
        tap(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Two taps 150 ms apart count as a double tap, and the lock activity starts at once. After
        // the timeout passes, nothing more starts, so the bound single-click action is not also
        // run.
        tap(0);
        tap(150);
        assertEquals(LockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
