/*
 * Starts the app the way a launcher would and follows the welcome, guide and main screens.
 * launch() resolves the package's MAIN/LAUNCHER activity and builds it, and afterWelcome()
 * advances the main looper 1.5 seconds to catch the activity that the welcome screen starts. One
 * test prints the visible texts of the first two screens. The other checks the guide's pager, the
 * fading next button, the saved "isIn" flag and that a second start skips the guide.
 */
package com.melririo.screenassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gj.desketballxyy.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// README start command: starts the launcher activity and prints each screen that opens
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // setPackage limits resolution to this app, so a launcher activity from another package is
        // never picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded by the name the package manager resolved, so the test follows
        // whatever activity the manifest marks as launcher.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(ri.activityInfo.name), main).setup().get();
    }

    private Intent afterWelcome() {
        // The welcome screen starts the next activity after a delay; 1.5 seconds of looper time
        // lets that posted start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(app).getNextStartedActivity();
    }

    private static void print(Activity a) {
        System.out.println("screen: " + a.getClass().getSimpleName());
        printTexts(a.getWindow().getDecorView());
    }

    private static void printTexts(View v) {
        // A hidden view also hides its children, so the walk stops there.
        if (!v.isShown()) return;
        // Only text views with non-empty text are printed, each indented under its screen's name.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void startFromLauncher() throws Exception {
        print(launch());
        print(Robolectric.buildActivity(IndicatorActivity.class, afterWelcome()).setup().get());
    }

    @Test
    public void firstStartGuideThenMain() throws Exception {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        Intent guide = afterWelcome();
        assertEquals(IndicatorActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        IndicatorActivity ia = Robolectric.buildActivity(IndicatorActivity.class, guide).setup().get();
        // The guide fragment is the one placed in the activity's content frame.
        IndicatorFragment f = (IndicatorFragment) ia.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pager = (ViewPager) ia.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        IndicatorPageChangeListener l = new IndicatorPageChangeListener(f);
        // The alpha depends on page and offset: page 1 at 0.25 gives 0, page 1 at 0.75 gives 0.5,
        // and page 2 at 0 gives 1.
        l.onPageScrolled(0, 0.9f, 0);
        l.onPageScrolled(1, 0.25f, 0);
        assertEquals(0f, f.nextButton.getAlpha(), 1e-6);
        l.onPageScrolled(1, 0.75f, 0);
        assertEquals(0.5f, f.nextButton.getAlpha(), 1e-6);
        l.onPageScrolled(2, 0f, 0);
        assertEquals(1f, f.nextButton.getAlpha(), 1e-6);

        // On a page before the last one the button starts nothing.
        f.nextButton.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        pager.setCurrentItem(2, false);
        f.nextButton.performClick();
        // Finishing the guide stores isIn in the "ball" preferences, and this flag makes the next
        // start go straight to MainActivity.
        assertTrue(app.getSharedPreferences("ball", Context.MODE_PRIVATE).getBoolean("isIn", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ia.isFinishing());

        // A second launch finds isIn set, so the welcome screen starts MainActivity instead of the
        // guide.
        launch();
        assertEquals(MainActivity.class.getName(), afterWelcome().getComponent().getClassName());
    }
}
