/*
 * Each test starts the app logged in, so home is the current screen. It then drives home with
 * clicks and switch taps. Results come from the screen in frag_container, Robolectric's records of
 * started activities and of started and stopped services, the latest toast, and the default
 * preferences.
 */
package com.alretor.arbitrage.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alretor.arbitrage.AppTest;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.services.FloatingViewService;
import com.alretor.arbitrage.ui.MainActivity;
import com.alretor.arbitrage.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 6 to 8 and 15: home, its cards, the two switches, the web page. */
public class HomeFragmentTest extends AppTest {
    private MainActivity activity;

    @Before
    public void openHome() throws Exception {
        activity = startApp();
    }

    /**
     * The switch is held pressed around the click, as a finger would hold it. The looper then runs
     * for 200 ms so the work the click posts can finish.
     */
    private SwitchCompat tap(int id) {
        SwitchCompat sw = screen(activity).getView().findViewById(id);
        sw.setPressed(true);
        sw.performClick();
        sw.setPressed(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return sw;
    }

    /**
     * The class name of the component the intent is aimed at.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void showsBuildAndCardsOpenScreensThatBackLeaves() {
        assertEquals("Build 1.1.3", ((TextView) screen(activity).getView().findViewById(R.id.build_version)).getText().toString());
        int[] cards = {R.id.cv_display_options, R.id.cv_icon_types, R.id.cv_bg_color};
        Class<?>[] screens = {FloaterSettingsFragment.class, FloatIconChangerFragment.class, BackgroundChangerFragment.class};
        // Each card must open its own screen, and Back must return to home before the next card is
        // tried.
        for (int i = 0; i < cards.length; i++) {
            click(screen(activity).getView(), cards[i]);
            assertTrue(screens[i].isInstance(screen(activity)));
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen(activity) instanceof HomeFragment);
        }
    }

    @Test
    public void supportOpensWebViewActivityThatLoadsItsUrl() {
        click(screen(activity).getView(), R.id.cv_support);
        // The recorded intent starts a real WebViewActivity, so the URL the web view loaded can be
        // compared with the url extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void telegramOpensTheAppOrSaysNotInstalledAndOpensTheStore() {
        // No Telegram package is installed yet, so the tap shows a toast and opens the store page
        // instead.
        click(screen(activity).getView(), R.id.cv_telegram);
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=org.telegram.messenger", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the package is registered with the shadow package manager, the second tap must
        // start Telegram itself.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        shadowOf(app.getPackageManager()).installPackage(telegram);
        click(screen(activity).getView(), R.id.cv_telegram);
        assertEquals("org.telegram.messenger", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void floaterSwitchStartsFloaterAndOffStopsItAndUnchecksReboot() {
        // Switching the floater on starts the service and stores isFloatEnabled as true.
        tap(R.id.sw_floater);
        assertEquals(FloatingViewService.class.getName(), started(shadowOf(app).getNextStartedService()));
        assertTrue(prefs.getBoolean("isFloatEnabled", false));

        // Reboot is switched on first, so the test can see that turning the floater off also
        // unchecks it.
        SwitchCompat reboot = tap(R.id.sw_floater_reboot);
        tap(R.id.sw_floater);
        assertEquals(FloatingViewService.class.getName(), started(shadowOf(app).getNextStoppedService()));
        assertFalse(prefs.getBoolean("isFloatEnabled", true));
        assertFalse(reboot.isChecked());
    }

    @Test
    public void rebootSwitchEnablesAndStartsFloaterAndStoresBothStates() {
        // Switching reboot on by itself must also switch the floater on, store both flags and
        // start the service.
        tap(R.id.sw_floater_reboot);
        assertTrue(prefs.getBoolean("floatOnReboot", false));
        assertTrue(prefs.getBoolean("isFloatEnabled", false));
        assertTrue(((SwitchCompat) screen(activity).getView().findViewById(R.id.sw_floater)).isChecked());
        assertEquals(FloatingViewService.class.getName(), started(shadowOf(app).getNextStartedService()));

        // Switching reboot off clears floatOnReboot.
        tap(R.id.sw_floater_reboot);
        assertFalse(prefs.getBoolean("floatOnReboot", true));
    }
}
