/*
 * Each test opens home with the floater switched on, then opens one card's screen and empties the
 * queue of started services. Later checks therefore see only the services this screen starts or
 * stops. Results come from the screen's views and RecyclerView holders, the default preferences,
 * the latest toast and the activities started.
 */
package com.alretor.arbitrage.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.AppTest;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.ui.MainActivity;
import com.alretor.arbitrage.ui.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 10 to 14: display settings, icon shop, background colour, earn points and the video. */
public class SettingsScreensTest extends AppTest {
    private MainActivity activity;

    /** Home with the floater switched on, then the screen of the card. */
    private View open(int card) throws Exception {
        // Called once at the start of each test; it also sets activity.
        activity = startApp();
        SwitchCompat floater = screen(activity).getView().findViewById(R.id.sw_floater);
        // Held pressed, so the click reaches the switch the same way HomeFragmentTest's taps do.
        floater.setPressed(true);
        floater.performClick();
        click(screen(activity).getView(), card);
        settle();
        while (shadowOf(app).getNextStartedService() != null) ;
        return screen(activity).getView();
    }

    private static void settle() {
        // Runs 500 ms of main-looper time so posted work and animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A restart shows up as both a recorded stop and a recorded start after the screen was opened.
     */
    private void assertFloaterRestarted() {
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Only holders that are laid out exist; for any other position,
     * findViewHolderForAdapterPosition returns null.
     */
    private static View item(View view, int list, int position) {
        return ((RecyclerView) view.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String iconButton(View view, int position) {
        return ((Button) item(view, R.id.rv_icons, position).findViewById(R.id.bt_select)).getText().toString();
    }

    private static void buy(View view, int position) {
        item(view, R.id.rv_icons, position).findViewById(R.id.bt_select).performClick();
        settle();
    }

    @Test
    public void displayBarsChangePreviewStoreOnReleaseAndResetRestoresDefaults() throws Exception {
        View view = open(R.id.cv_display_options);
        SeekBar size = view.findViewById(R.id.sb_size);
        SeekBar alpha = view.findViewById(R.id.sb_transparency);
        ImageView preview = view.findViewById(R.id.iv_collapsed);
        // The preview's full size is 70 dp in pixels, and the default is three quarters of it. At
        // density 1 that gives px 70, width 52 and bar progress 52 * 100 / 70 = 74.
        int px = Math.round(70 * app.getResources().getDisplayMetrics().density);
        assertEquals((int) (px * 0.75), preview.getLayoutParams().width);
        assertEquals((int) (px * 0.75) * 100 / px, size.getProgress());
        // 86 matches the stored default of 221, since 221 * 100 / 255 truncates to 86.
        assertEquals(86, alpha.getProgress());

        size.setProgress(100);
        assertEquals(px, preview.getLayoutParams().width);
        // The value is stored only when the bar is released, so the listener's stop callback is
        // called by hand.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(px, prefs.getInt("FloaterSize", 0));
        assertFloaterRestarted();

        // Progress 60 gives the preview an alpha of 0.6, and 0.6 * 255 gives the stored 153.
        alpha.setProgress(60);
        assertEquals(0.6f, preview.getAlpha(), 0.001);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        assertEquals(153, prefs.getInt("FloaterTrans", 0));

        // Reset stores the default size and 221, and moves the size bar back to 74 at density 1.
        click(view, R.id.bt_reset_settings);
        assertEquals((int) (px * 0.75), prefs.getInt("FloaterSize", 0));
        assertEquals(221, prefs.getInt("FloaterTrans", 0));
        assertEquals(74, size.getProgress());
    }

    @Test
    public void iconShopSelectsBuysOrRefusesAndKeepsTheList() throws Exception {
        View view = open(R.id.cv_icon_types);
        // The shop lists four icons.
        assertEquals(4, ((RecyclerView) view.findViewById(R.id.rv_icons)).getAdapter().getItemCount());
        // Icon 1 costs nothing with a score of 0: the tap selects it at once and restarts the
        // floater.
        buy(view, 1);
        assertEquals(R.drawable.alretor_2, prefs.getInt("IconId", 0));
        assertFloaterRestarted();
        assertEquals("Select", iconButton(view, 0));
        assertEquals("Selected", iconButton(view, 1));

        // With a score of 0, the 500-point icon is refused, and its button keeps showing the
        // price.
        buy(view, 2);
        assertEquals("Watch videos to get this icon", ShadowToast.getTextOfLatestToast());
        assertEquals("500", iconButton(view, 2));
        // With 600 points the purchase goes through: 600 - 500 leaves 100, and icon 2 becomes the
        // selected one.
        prefs.edit().putLong("Score", 600).apply();
        buy(view, 2);
        assertEquals(100, prefs.getLong("Score", 0));
        assertEquals(R.drawable.alretor_3, prefs.getInt("IconId", 0));

        // After Back and reopening the card, the list must still show icon 2 as selected.
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(screen(activity).getView(), R.id.cv_icon_types);
        settle();
        assertEquals("Select", iconButton(screen(activity).getView(), 1));
        assertEquals("Selected", iconButton(screen(activity).getView(), 2));
    }

    @Test
    public void backgroundSwatchTapMarksOnlyItStoresColourAndRestartsFloater() throws Exception {
        View view = open(R.id.cv_bg_color);
        // Twenty-four swatches are offered.
        assertEquals(24, ((RecyclerView) view.findViewById(R.id.rv_background_color)).getAdapter().getItemCount());
        // Position 3 stores R.color.color4, so the stored value is a colour resource id.
        item(view, R.id.rv_background_color, 3).performClick();
        settle();
        assertEquals(R.color.color4, prefs.getInt("expanded_view_color", 0));
        assertFloaterRestarted();
        item(view, R.id.rv_background_color, 5).performClick();
        settle();
        // Of the first eight swatches, only the one tapped last shows its tick.
        for (int i = 0; i < 8; i++) {
            int checked = item(view, R.id.rv_background_color, i).findViewById(R.id.iv_checked).getVisibility();
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, checked);
        }
    }

    @Test
    public void videoIconOpensEarnPointsWhoseVideoPlaysAndEarnsPoints() throws Exception {
        click(open(R.id.cv_icon_types), R.id.iv_watch_video);
        settle();
        assertTrue(screen(activity) instanceof EarnPointsFragment);
        View view = screen(activity).getView();
        TextView points = view.findViewById(R.id.tv_points);
        assertEquals("0", points.getText().toString());
        assertEquals(12, ((RecyclerView) view.findViewById(R.id.rv_videos)).getAdapter().getItemCount());

        // Tapping the first video starts an activity with its YouTube id in the VideoUrl extra.
        item(view, R.id.rv_videos, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Pkti26tESiE", intent.getStringExtra("VideoUrl"));
        // Building PlayVideoActivity from that intent loads the embed URL and adds 100 to Score;
        // the label shows 100 once the main activity is paused and resumed.
        PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/Pkti26tESiE", shadowOf((WebView) video.findViewById(R.id.web_view)).getLastLoadedUrl());
        controller.pause().resume();
        assertEquals("100", points.getText().toString());

        // Its view made again, as on a return from the back stack, lists the videos once.
        Fragment earn = screen(activity);
        // Detaching and attaching rebuilds the view; the list must still hold 12 videos, not 24.
        activity.getSupportFragmentManager().beginTransaction().detach(earn).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(earn).commitNow();
        assertEquals(12, ((RecyclerView) earn.getView().findViewById(R.id.rv_videos)).getAdapter().getItemCount());
    }
}
