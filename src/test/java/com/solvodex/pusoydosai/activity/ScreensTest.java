/*
 * Tests the plain screens. Help and about load local asset pages and go back to the main menu.
 * Settings keeps the name preference's summary equal to its value. The multiplayer and Bluetooth
 * menus turn taps on their rows into the next screen or into leaving. The two small menus give
 * their canvas no id, so the tests take the first child of the content view.
 */
package com.solvodex.pusoydosai.activity;

import static com.solvodex.pusoydosai.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solvodex.pusoydosaiclassic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Back must both start MainActivity and finish this screen; finishing alone would leave no
     * menu to return to.
     */
    private static void assertBackStartsTheMenu(Activity screen) {
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpShowsHowToPlay() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = help.findViewById(R.id.helpWebView);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        assertBackStartsTheMenu(help);
    }

    @Test
    public void aboutHandsTheVersionToThePage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView view = about.findViewById(R.id.aboutWebView);
        ShadowWebView page = shadowOf(view);
        assertEquals("file:///android_asset/about.html", page.getLastLoadedUrl());
        // The test calls the client's onPageFinished itself, and the client answers by loading a
        // javascript: URL that passes the version string to the page.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        assertEquals("javascript:callMe(\"1.0 (build #1)\")", page.getLastLoadedUrl());
        assertBackStartsTheMenu(about);
    }

    @Test
    public void theNamesSummaryFollowsItsValue() {
        // The value is stored before the screen is built, so the first summary must come from the
        // stored value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("bluetooth_name", "Maria").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference name = settings.findPreference("bluetooth_name");
        assertEquals("Maria", name.getSummary());
        // The listener accepts the change by returning true and copies the new value into the
        // summary.
        assertTrue(name.getOnPreferenceChangeListener().onPreferenceChange(name, "Juan"));
        assertEquals("Juan", name.getSummary());
    }

    @Test
    public void theMultiplayerMenuOpensBluetoothAndGoesBack() {
        Activity menu = Robolectric.buildActivity(MultiplayerActivity.class).setup().get();
        View canvas = ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        // Opening the Bluetooth menu leaves this menu in place; only the tap at y 465 finishes it.
        tap(canvas, 240, 305);
        assertEquals(BluetoothActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!menu.isFinishing());
        tap(canvas, 240, 465);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theBluetoothMenuCreatesOrJoinsAGame() {
        Activity menu = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        View canvas = ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        // The taps at y 305 and 385 start the host and guest screens without finishing this menu,
        // and the tap at y 465 leaves it.
        tap(canvas, 240, 305);
        assertEquals(BluetoothServerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tap(canvas, 240, 385);
        assertEquals(BluetoothClientActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(!menu.isFinishing());
        tap(canvas, 240, 465);
        assertTrue(menu.isFinishing());
    }
}
