/*
 * Tests that the main menu, drawn on one canvas, maps tap heights to actions: each of the first
 * five rows starts its screen, the sixth opens a web page through ACTION_VIEW, and the seventh row
 * and the back key move the task back. row() gives the y at the middle of a row, and a second test
 * checks that a debuggable app shows a debug toast.
 */
package com.solvodex.pusoydosai.activity;

import static com.solvodex.pusoydosai.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.solvodex.pusoydosaiclassic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** The menu rows: 60 pixels high, one every 70 from y 275. */
    private static int row(int n) {
        // A row's top is at 275 + 70n and half its 60-pixel height is 30, so row(0) is 305, row(5)
        // is 655 and row(6) is 725.
        return 275 + 70 * n + 30;
    }

    @Test
    public void eachButtonOpensItsScreenAndExitSendsTheTaskBack() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        View canvas = menu.findViewById(R.id.mainCanvas);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(menu);
        // Once the menu is up, both sound and vibrate read true, and a build that isn't debuggable
        // shows no toast.
        assertTrue(settings.getBoolean("sound", false) && settings.getBoolean("vibrate", false));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each pair holds the screen that a row starts and whether the menu finishes itself on
        // opening it.
        Object[][] rows = {
                {GameActivity.class, true}, {MultiplayerActivity.class, false},
                {SettingsActivity.class, false}, {HelpActivity.class, true},
                {AboutActivity.class, true}};
        for (int n = 0; n < rows.length; n++) {
            tap(canvas, 240, row(n));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) rows[n][0]).getName(), started.getComponent().getClassName());
            assertEquals(rows[n][1], menu.isFinishing());
            // The finish flag is reset after each row so that every row's flag is checked on its
            // own.
            shadow.resetIsFinishing();
            if (n == 0) {
                assertEquals("singleplayer", started.getStringExtra("com.solvodex.pusoydosai.GAMETYPE"));
            }
        }

        tap(canvas, 240, row(5));
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("https://twitter.com/example_account", share.getDataString());

        // y 110 falls on the logo above the rows, which must start nothing and leave the task
        // where it is.
        tap(canvas, 240, 30 + 80);
        assertNull("the logo does nothing", shadow.getNextStartedActivity());
        assertTrue(!shadow.isTaskMovedToBack());
        tap(canvas, 240, row(6));
        assertTrue(shadow.isTaskMovedToBack());

        // On a fresh menu, back moves the task back without finishing the activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(shadowOf(again).isTaskMovedToBack());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aDebugBuildSaysSo() {
        // The debuggable flag is set on the application info before the menu is built, so the menu
        // sees it during setup.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("DEBUG MODE", ShadowToast.getTextOfLatestToast());
    }
}
