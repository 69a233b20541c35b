/*
 * A Robolectric test that follows one gesture binding from the main screen to storage and back.
 * MainActivity lists one row per gesture. Clicking a row starts GestureSettingActivity with the
 * gesture's current binding. That activity's pager offers an app list and a shortcut-key list. Its
 * result intent is handed back to MainActivity, which saves it through ActionStore. The next time
 * the row is opened, the saved binding comes back in the request. The fake packages are registered
 * before either activity is built, so the app list that loads later can find them.
 */
package com.melririo.screenassistant.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.FloatBallManager;
import com.melririo.screenassistant.MainActivity;
import com.melririo.screenassistant.data.ActionStore;
import com.melririo.screenassistant.entry.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingTest {
    /**
     * Serves three roles: the tag of the first gesture row, the extra key that carries the binding
     * in both directions, and the key that ActionStore saves under.
     */
    private static final String UP = "key-action-move-up";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call takes the next queued started activity from the shadow. A caller must therefore
     * click the row again before reading a fresh request. The returned intent is reused both to
     * build the setting activity and to hand its result back to MainActivity.
     */
    private Intent openRow(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.gesture_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UP, intent.getStringExtra("key-gesture-setting-action"));
        return intent;
    }

    private GestureSettingActivity build(Intent intent) {
        // setup() drives the activity through create, start and resume. Idling the main looper
        // then runs posted work, so the pager fragments exist before page() looks them up.
        GestureSettingActivity activity = Robolectric.buildActivity(GestureSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ViewGroup page(GestureSettingActivity activity, int page) {
        // FragmentPagerAdapter gives each of its fragments a tag of the form
        // "android:switcher:<pager id>:<position>". In this test, position 0 is the app list and
        // position 1 is the key list. A page that was never created gives null, and the call fails
        // with a NullPointerException.
        return (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gesture_viewpager + ":" + page).getView();
    }

    /**
     * A linear scan of the adapter's AppInfo rows by package name. It gives -1 when the package is
     * not listed, and the system-app assertion depends on that.
     */
    private int rowOf(ListView lv, String pkg) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (pkg.equals(((AppInfo) lv.getAdapter().getItem(i)).getPackageName())) return i;
        }
        return -1;
    }

    @Before
    public void setUp() {
        // These are static fields, so a ball or panel left over from another test in the same JVM
        // would otherwise leak into this one.
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
    }

    @Test
    public void gestureBindingIsChosenAndStored() throws Exception {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageInfo system = new PackageInfo();
        system.packageName = "org.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        // Only this package carries FLAG_SYSTEM. The notes and maps packages exist only as
        // launcher activities, so this flag is the one thing that separates them from it.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        spm.installPackage(system);
        for (String pkg : new String[] {"org.example.notes", "org.example.maps", "org.example.system"}) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            spm.addActivityIfNotPresent(cn);
            spm.addIntentFilterForActivity(cn, filter);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.gesture_list);
        Object[] tags = new Object[rows.getChildCount()];
        for (int i = 0; i < tags.length; i++) tags[i] = rows.getChildAt(i).getTag();
        // The row order fixes which index belongs to which gesture. openRow depends on row 0 being
        // the move-up gesture.
        assertEquals(Arrays.asList(UP, "key-action-move-down", "key-action-move-left", "key-action-move-right",
                "key-action-single-click", "key-action-double-click"), Arrays.asList(tags));
        Intent request = openRow(main);
        // With nothing stored yet, the request carries the default binding as a [type, value]
        // pair: the shortcut-key type with the home key.
        assertEquals(Arrays.asList("gesture-setting-shortcutkey", app.getString(R.string.key_home)),
                request.getStringArrayListExtra(UP));

        GestureSettingActivity activity = build(request);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.gesture_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        activity.findViewById(R.id.shcut_key_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        int blue = app.getResources().getColor(R.color.apps_tab_blue);
        assertEquals(blue, ((TextView) activity.findViewById(R.id.shcut_key_text)).getCurrentTextColor());
        assertTrue(blue != ((TextView) activity.findViewById(R.id.apps_text)).getCurrentTextColor());

        ListView apps = (ListView) page(activity, 0).findViewById(R.id.list);
        // The app list fills in the background. The loop polls up to 500 times with 20 ms sleeps,
        // about 10 s in all, and idles the main looper each round so the posted result reaches the
        // adapter. It stops as soon as any row appears.
        for (int i = 0; i < 500 && apps.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int notes = rowOf(apps, "org.example.notes"), maps = rowOf(apps, "org.example.maps");
        assertTrue(notes >= 0 && maps >= 0);
        // system apps are left out of the list
        assertEquals(-1, rowOf(apps, "org.example.system"));
        // Notes is clicked once and maps twice. The result holds only notes, so the second click
        // on maps is expected to undo the first.
        apps.performItemClick(null, notes, notes);
        apps.performItemClick(null, maps, maps);
        apps.performItemClick(null, maps, maps);
        assertTrue(((CheckBox) apps.getAdapter().getView(notes, null, apps).findViewById(R.id.check_box)).isChecked());
        page(activity, 0).findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        List<String> chosen = Arrays.asList("gesture-setting-app", "org.example.notes");
        assertEquals(chosen, result.getStringArrayListExtra(UP));
        // This delivers the setting activity's result to MainActivity as if it had returned from
        // the request, and that is what makes MainActivity persist it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(chosen, ActionStore.loadActions(app, UP));

        request = openRow(main);
        assertEquals(chosen, request.getStringArrayListExtra(UP));
        activity = build(request);
        // The key page's first child is its list. Item 1 is expected to be the back key. A single
        // click there sets the result at once, with no done button.
        ListView keys = (ListView) page(activity, 1).getChildAt(0);
        keys.performItemClick(null, 1, 1);
        List<String> back = Arrays.asList("gesture-setting-shortcutkey", app.getString(R.string.key_back));
        assertEquals(back, shadowOf(activity).getResultIntent().getStringArrayListExtra(UP));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(back, ActionStore.loadActions(app, UP));
    }
}
