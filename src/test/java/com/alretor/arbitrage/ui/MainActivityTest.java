/*
 * Checks which fragment MainActivity opens: home with the action bar shown after startApp, and
 * login both when isLoggedIn answers status "0" and when no answer comes at all.
 */
package com.alretor.arbitrage.ui;

import static org.junit.Assert.assertTrue;

import com.alretor.arbitrage.AppTest;
import com.alretor.arbitrage.fragments.HomeFragment;
import com.alretor.arbitrage.ui.welcomeui.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeWhenLoggedIn() throws Exception {
        MainActivity activity = startApp();
        assertTrue(screen(activity) instanceof HomeFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void startShowsLoginWhenNotLoggedInOrUnanswered() throws Exception {
        answer("/isLoggedIn", "[{\"status\":\"0\"}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen(activity) instanceof LoginFragment);

        // With the server shut down the start check fails, and a failed check also ends on the
        // login screen.
        server.shutdown();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen(offline) instanceof LoginFragment);
    }
}
