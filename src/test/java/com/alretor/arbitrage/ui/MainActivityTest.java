package com.alretor.arbitrage.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.api.RetrofitClientInstance;
import com.alretor.arbitrage.fragments.HomeFragment;
import com.alretor.arbitrage.ui.welcomeui.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty(RetrofitClientInstance.SERVER, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty(RetrofitClientInstance.SERVER);
    }

    @Test
    public void startShowsHomeWhenLoggedIn() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"status\":\"1\"}]"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof HomeFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
