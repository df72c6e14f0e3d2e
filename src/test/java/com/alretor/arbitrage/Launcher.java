/*
 * Launches MainActivity under Robolectric and waits for the first screen to appear in
 * frag_container. It then prints the action bar's title and the text of every visible text view,
 * walking the views depth first.
 */
package com.alretor.arbitrage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretor.arbitrage.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start (start.sh), not a test: launches MainActivity as Android's launcher would,
 * against the server that -Dalretor.server names, and prints the texts of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 250 rounds of 20 ms, about five seconds; each round gives the network answer time
        // to arrive, then idles the main looper to run its callback.
        for (int i = 0; i < 250 && activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.frag_container));
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // A text view with no text prints its hint in brackets instead.
            System.out.println(view.getClass().getSimpleName() + ": " + (tv.length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
