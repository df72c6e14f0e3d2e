package com.alretor.arbitrage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.alretor.arbitrage.api.RetrofitClientInstance;
import com.alretor.arbitrage.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app under Robolectric with its server setting pointed at a MockWebServer that answers each
 * path from {@link #answers} (404 otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    protected Application app;
    protected SharedPreferences prefs;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty(RetrofitClientInstance.SERVER, server.url("/").toString());
        // Other https fetches (Glide's video thumbnails) reach the mock server too, never the outside.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopServer() throws IOException {
        System.clearProperty(RetrofitClientInstance.SERVER);
        System.clearProperty("https.proxyHost");
        server.shutdown();
    }

    protected void answer(String path, String json) {
        answers.put(path, new MockResponse().setBody(json));
    }

    /** An answer that the server sends only after the given delay. */
    protected void answerLate(String path, String json, long millis) {
        answers.put(path, new MockResponse().setBody(json).setHeadersDelay(millis, TimeUnit.MILLISECONDS));
    }

    /** Waits for the next network answer to reach the main looper, then runs it. */
    protected static void deliver() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: network answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app as the launcher does, with the session logged in; home is then shown. */
    protected MainActivity startApp() throws InterruptedException {
        answer("/isLoggedIn", "[{\"status\":\"1\"}]");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> screen(activity) != null);
        return activity;
    }

    protected static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
