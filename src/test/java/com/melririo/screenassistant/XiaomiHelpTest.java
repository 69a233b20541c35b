/*
 * Checks the help screen reached from the floating-window help link on the main screen. Each of
 * its two buttons opens a permission or app-details settings screen for this app and saves the
 * key-set-miui-float-window flag. The flag is removed between the clicks so each button is seen to
 * set it.
 */
package com.melririo.screenassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XiaomiHelpTest {

    @Test
    public void helpButtonsOpenPermissionSettings() {
        // Clears the static ball manager so a ball from another test does not change the main
        // screen.
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences pf = ScreenAssistantUtils.getPreferences(app);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.float_window_help).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(XiaomiHelpActivity.class.getName(), help.getComponent().getClassName());

        XiaomiHelpActivity h = Robolectric.buildActivity(XiaomiHelpActivity.class, help).setup().get();
        Button b1 = (Button) h.findViewById(R.id.miui_help_01);
        assertEquals(app.getString(R.string.miui_help_perm_editor), b1.getText().toString());
        b1.performClick();
        Intent perm = shadowOf(app).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", perm.getAction());
        assertEquals("com.android.settings", perm.getComponent().getPackageName());
        assertEquals("com.miui.securitycenter.permission.AppPermissionsEditor", perm.getComponent().getClassName());
        // The permission editor intent carries this app's uid so that screen opens for this app.
        assertEquals(app.getApplicationInfo().uid, perm.getIntExtra("extra_package_uid", -1));
        assertTrue(pf.getBoolean("key-set-miui-float-window", false));

        // Removing the flag shows that the second button sets it too.
        pf.edit().remove("key-set-miui-float-window").commit();
        h.findViewById(R.id.miui_help_02).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        // The app-details screen is chosen by a package: URI naming this app.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        assertTrue(pf.getBoolean("key-set-miui-float-window", false));
    }
}
