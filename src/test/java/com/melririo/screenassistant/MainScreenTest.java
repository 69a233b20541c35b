/*
 * Checks the main screen's ball and vibration settings and how the floating ball service reacts to
 * them. Seek bars are moved through drag(), which fires onStopTrackingTouch, where the screen
 * saves its value. Turning the ball on starts SmartTouchViewService, which runServices builds and
 * runs to show the ball. Settings are read back from the shared preferences and from a fresh
 * MainActivity. Static ball manager state is reset before each test.
 */
package com.melririo.screenassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.service.SmartTouchViewService;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pf = ScreenAssistantUtils.getPreferences(app);

    @Before
    public void reset() {
        // The ball manager is a static singleton; clearing it keeps a ball from an earlier test
        // out of this one.
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
    }

    /**
     * setProgress alone does not end a drag; calling onStopTrackingTouch is what makes the screen
     * save and apply the value.
     */
    private static void drag(MainActivity m, int id, int progress) {
        SeekBar bar = (SeekBar) m.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void runStartedService() {
        // The service is only recorded as started, so it is built and given a start command here
        // to make it act.
        Intent it = shadowOf(app).getNextStartedService();
        assertEquals(SmartTouchViewService.class.getName(), it.getComponent().getClassName());
        Robolectric.buildService(SmartTouchViewService.class, it).create().startCommand(0, 1);
    }

    private static float ballAlpha(FloatBallManager fbm) {
        return fbm.getBallView().findViewById(R.id.smt_touch_view).getAlpha();
    }

    @Test
    public void ballAndVibrationSettings() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At progress 50 the ball alpha is 0.65; 100 gives 1.0 and 0 gives 0.3, all three fitting
        // 0.3 + 0.007 × progress.
        drag(m, R.id.seekalph, 50);
        ((CompoundButton) m.findViewById(R.id.sw_ball)).setChecked(true);
        assertTrue(pf.getBoolean("key-float-ball-enable", false));
        runStartedService();
        FloatBallManager fbm = FloatBallManager.getInstance(app);
        assertTrue(fbm.isShowing());
        View ball = fbm.getBallView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int size = app.getResources().getDimensionPixelSize(R.dimen.smart_touch_view_size);
        // A new ball is centred across the screen width, with its top at half the screen height.
        assertEquals((dm.widthPixels - size) / 2, lp.x);
        assertEquals(dm.heightPixels / 2, lp.y);
        assertEquals(0.65f, ballAlpha(fbm), 1e-6);

        drag(m, R.id.seekalph, 100);
        assertEquals(1f, ballAlpha(fbm), 1e-6);
        assertEquals(100, pf.getInt("key-float-ball-alpha", -1));

        View vib = m.findViewById(R.id.vibration_layout);
        // The vibration strength row stays hidden until vibration is switched on.
        assertEquals(View.GONE, vib.getVisibility());
        ((CompoundButton) m.findViewById(R.id.sw_vort)).setChecked(true);
        assertEquals(View.VISIBLE, vib.getVisibility());
        drag(m, R.id.seekvib, 40);
        assertEquals(40, pf.getInt("key-vibration-strength", -1));

        // A second MainActivity reads its switches and bars back from the saved preferences.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_ball)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_vort)).isChecked());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.seekalph)).getProgress());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.seekvib)).getProgress());
        assertEquals(View.VISIBLE, again.findViewById(R.id.vibration_layout).getVisibility());

        ((CompoundButton) again.findViewById(R.id.sw_ball)).setChecked(false);
        assertFalse(pf.getBoolean("key-float-ball-enable", true));
        // Turning the ball off removes the view from the window, so its parent becomes null.
        assertFalse(fbm.isShowing());
        assertNull(ball.getParent());

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Boot receivers are called by hand; the one registered for boot starts the ball service
        // again.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(boot)) r.onReceive(app, boot);
        runStartedService();
        assertTrue(fbm.isShowing());
    }

    @Test
    public void secondServiceStartHidesBall() {
        // Alpha 0 is stored before the service starts, so the new ball shows at the lowest alpha,
        // 0.3.
        pf.edit().putInt("key-float-ball-alpha", 0).commit();
        Robolectric.buildService(SmartTouchViewService.class).create().startCommand(0, 1);
        FloatBallManager fbm = FloatBallManager.getInstance(app);
        View ball = fbm.getBallView();
        assertTrue(fbm.isShowing());
        assertEquals(0.3f, ballAlpha(fbm), 1e-6);
        // A second start of the service while the ball shows hides it and takes its view out of
        // the window.
        Robolectric.buildService(SmartTouchViewService.class).create().startCommand(0, 2);
        assertFalse(fbm.isShowing());
        assertNull(ball.getParent());
    }
}
