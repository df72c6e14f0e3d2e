/*
 * Robolectric tests of FloatingViewService: they start the service, reach its windows through the
 * shadowed window manager, and drive it with touch events and clicks. Each load of the card sends
 * three requests: the disabled-coin list, the platform's direct routes and its via-BTC routes. The
 * tests answer these with JSON built by step and row, so every count and text checked traces back
 * to those numbers. startFloater comes first; openCard then taps the icon and waits for the load
 * to end, and row(list, viaBtc) picks a laid-out row of the list it returns.
 */
package com.alretor.arbitrage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.AppTest;
import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/** Jobs 16 to 18: the floater, the arbitrage list in its card and its rows. */
public class FloatingViewServiceTest extends AppTest {
    /**
     * Disabled-coin answer with status "1" listing DOGE as disabled on Binance; it is what drops
     * DOGE routes from a Binance list.
     */
    static final String DISABLED = "{\"status\":\"1\",\"data\":{\"arbEach\":[{\"coin\":\"doge\",\"platforms\":[\"binance\"]}]}}";
    /**
     * Binance's direct answer: two 3-step routes, INR to XRP and INR to DOGE, each sold for USDT
     * on Binance.
     */
    static final String DIRECT = "{\"data\":[" + row("XRP", "Binance") + "," + row("DOGE", "Binance") + "]}";
    /**
     * One 4-step route: INR, XRP, BTC, USDT, INR. It is the only row whose via-BTC views show, and
     * its rates appear in the row exactly as these strings, 0.0000081 included.
     */
    static final String VIA_BTC = "{\"data\":[{\"principal\":\"10000\",\"profit\":\"180\",\"profit_in_usdt\":\"2.2\","
            + "\"time_in_minutes\":\"20\",\"process\":[" + step("Alretor", "41.2", "INR", "XRP") + ","
            + step("Binance", "0.0000081", "XRP", "BTC") + "," + step("Binance", "64000", "BTC", "USDT") + ","
            + step("Alretor", "82.9", "USDT", "INR") + "]}]}";

    /**
     * JSON of one route step: the exchange, the rate as a string, and the coins sold and bought.
     */
    static String step(String exchange, String rate, String sell, String buy) {
        return "{\"exchange\":\"" + exchange + "\",\"rate\":\"" + rate + "\",\"sell\":{\"coin\":\"" + sell
                + "\"},\"buy\":{\"coin\":\"" + buy + "\"}}";
    }

    /**
     * JSON of a 3-step route over 10000 INR: buy the coin at Alretor at 41.2, sell it for USDT on
     * the given exchange at 0.52, then buy INR back at Alretor at 82.9. A profit of 250 gives the
     * 2.50% and 10250.00 that the row test expects, and 15.5 minutes shows as 15.
     */
    static String row(String coin, String exchange) {
        return "{\"principal\":\"10000\",\"profit\":\"250\",\"profit_in_usdt\":\"3.1\",\"time_in_minutes\":\"15.5\","
                + "\"process\":[" + step("Alretor", "41.2", "INR", coin) + "," + step(exchange, "0.52", coin, "USDT")
                + "," + step("Alretor", "82.9", "USDT", "INR") + "]}";
    }

    /**
     * Robolectric shadow of the app's window manager; its view list holds each window the service
     * added, the floater first and the trash strip while a drag is on.
     */
    private ShadowWindowManagerImpl windows() {
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /** Starts the floater as Android does and returns its window's view. */
    protected View startFloater() {
        // create() then startCommand() is the order in which Android calls a started service; the
        // floater's window exists only after this.
        Robolectric.buildService(FloatingViewService.class).create().startCommand(0, 0);
        // The floater is the first window added, so it sits at index 0.
        return windows().getViews().get(0);
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // The event goes straight to the view with no parent offset applied, so the test treats
        // the given coordinates as raw screen positions.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
        // Runs whatever the touch posted on the main looper, so the test checks the result only
        // after that work is done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the icon: opens the card, which loads the list of the chosen platform. */
    protected RecyclerView openCard(View floater) throws InterruptedException {
        View icon = floater.findViewById(R.id.iv_collapsed);
        // Down and up are only 2 px and 1 px apart, a tap; the drag test moves 50 px.
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        touch(icon, MotionEvent.ACTION_UP, 102, 101);
        // The request counter covers every request of the test, so 3 here holds only for the first
        // load.
        waitFor(() -> server.getRequestCount() == 3);
        // The progress bar is hidden when the load ends, whether or not any route came.
        waitFor(() -> floater.findViewById(R.id.pb).getVisibility() == View.GONE);
        return floater.findViewById(R.id.rv_arbitrage);
    }

    protected void answerArbitrage(String platform, String direct, String viaBtc) {
        // One path serves the disabled-coin list for every platform; only the two route paths
        // carry the platform name.
        answer("/jugApi/disabledThingies.json", DISABLED);
        answer("/update/" + platform + "_inr_coin1_coin2_inr", direct);
        answer("/update/" + platform + "_inr_coin1_btc_coin2_inr", viaBtc);
    }

    @Test
    public void floaterShowsStoredIconSizeAndAlphaThenFades() {
        // 204 of 255 is the alpha 0.8 checked below, and size 40 becomes the icon's layout width.
        prefs.edit().putInt("IconId", R.drawable.alretor_3).putInt("FloaterSize", 40).putInt("FloaterTrans", 204).apply();
        ImageView icon = startFloater().findViewById(R.id.iv_collapsed);
        assertEquals(R.drawable.alretor_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(40, icon.getLayoutParams().width);
        assertEquals(0.8f, icon.getAlpha(), 0.001);
        // Three seconds of idle time fade the icon to 0.4, half the stored 0.8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.4f, icon.getAlpha(), 0.001);
    }

    @Test
    public void dragShowsTrashStripAndReleaseSnapsToNearerEdgeAndStoresPosition() {
        View floater = startFloater();
        View icon = floater.findViewById(R.id.iv_collapsed);
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Down at (100, 100), then a move of (+50, +50), takes the floater from (60, 200) to (110,
        // 250).
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        touch(icon, MotionEvent.ACTION_MOVE, 150, 150);
        // A second window, the trash strip, is added while dragging, and releasing removes it.
        assertEquals(2, windows().getViews().size());
        touch(icon, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(1, windows().getViews().size());
        // From the default (60, 200): x 110 is on the left half.
        assertEquals(0, ((WindowManager.LayoutParams) floater.getLayoutParams()).x);
        assertEquals(0f, prefs.getFloat("rawX", -1), 0);
        // The stored y is the dragged 200 + 50, kept as it is; only x snaps.
        assertEquals(250f, prefs.getFloat("rawY", -1), 0);

        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        // From the snapped x of 0, a move of half the width plus 20 px lands 20 px right of the
        // middle, so the release snaps to the right edge at x = screenWidth.
        touch(icon, MotionEvent.ACTION_MOVE, 100 + screenWidth / 2f + 20, 120);
        touch(icon, MotionEvent.ACTION_UP, 100 + screenWidth / 2f + 20, 120);
        assertEquals(screenWidth, ((WindowManager.LayoutParams) floater.getLayoutParams()).x);
        assertEquals(screenWidth, prefs.getFloat("rawX", -1), 0);
    }

    @Test
    public void dropOnTrashStripTurnsFloatingOffAndStopsService() {
        // Both flags start on, so the test can see that the drop clears each of them.
        GlobalAccess.setFloatEnabled(true, app);
        prefs.edit().putBoolean("floatOnReboot", true).apply();
        View icon = startFloater().findViewById(R.id.iv_collapsed);
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        // Takes the icon a full screen height down, past the bottom edge, where the drop counts as
        // on the trash strip.
        touch(icon, MotionEvent.ACTION_MOVE, 120, 100 + screenHeight);
        touch(icon, MotionEvent.ACTION_MOVE, 121, 101 + screenHeight);
        touch(icon, MotionEvent.ACTION_UP, 121, 101 + screenHeight);
        assertFalse(GlobalAccess.isFloatEnabled(app));
        assertFalse(prefs.getBoolean("floatOnReboot", true));
        // The service's own stop shows up as the next stopped service that Robolectric records for
        // the app.
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tapOpensCardWithMergedFilteredListThenCloseAndSettings() throws Exception {
        // Binance answers two direct routes and one via BTC: three routes before filtering, two
        // after the DOGE route is dropped.
        answerArbitrage("binance", DIRECT, VIA_BTC);
        View floater = startFloater();
        RecyclerView list = openCard(floater);
        CardView card = floater.findViewById(R.id.cv_floater_expanded);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(app.getColor(R.color.persianIndigo), card.getCardBackgroundColor().getDefaultColor());
        // The DOGE row is removed: DOGE is disabled on Binance.
        assertEquals(2, list.getAdapter().getItemCount());

        click(floater, R.id.iv_close_arbs);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, floater.findViewById(R.id.iv_collapsed).getVisibility());

        click(floater, R.id.iv_settings);
        // The settings button starts MainActivity from the service, which is not an activity
        // context, so Android needs FLAG_ACTIVITY_NEW_TASK on the intent.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void platformButtonAndRefreshLoadThatPlatform() throws Exception {
        // Binance, the platform the first open loads here, answers no routes, so the one row that
        // shows later can only be Gate.io's.
        answerArbitrage("binance", "{\"data\":[]}", "{\"data\":[]}");
        answerArbitrage("gateio", "{\"data\":[" + row("XRP", "Gateio") + "]}", "{\"data\":[]}");
        View floater = startFloater();
        RecyclerView list = openCard(floater);
        // The platform button names the platform in a toast and loads its lists.
        click(floater, R.id.iv_gateio);
        assertEquals("Gate.io", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        click(floater, R.id.bt_refresh);
        // 9 requests: three for the first Binance load, three for Gate.io, three for the refresh.
        // So a refresh reloads the disabled-coin list as well as both route lists.
        waitFor(() -> server.getRequestCount() == 9);
    }

    @Test
    public void emptyOrFailedAnswersEndLoadingAndKeepTheRoutesThatCame() throws Exception {
        answerArbitrage("binance", "{\"data\":[]}", "{\"data\":[]}");
        View floater = startFloater();
        openCard(floater);
        // Two empty route lists end in the no-arbitrage panel with the list hidden, not in an
        // empty list.
        assertEquals(View.VISIBLE, floater.findViewById(R.id.ll_no_arbs).getVisibility());
        assertEquals(View.GONE, floater.findViewById(R.id.rv_arbitrage).getVisibility());

        // A dropped connection on the direct routes ends the load with the error toast, and the
        // empty panel stays up.
        answers.put("/update/binance_inr_coin1_coin2_inr", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        click(floater, R.id.bt_refresh);
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, floater.findViewById(R.id.ll_no_arbs).getVisibility());

        // One request refused (no body) still shows the other's routes.
        answers.put("/update/binance_inr_coin1_coin2_inr", new MockResponse().setResponseCode(500));
        answer("/update/binance_inr_coin1_btc_coin2_inr", VIA_BTC);
        click(floater, R.id.bt_refresh);
        RecyclerView list = floater.findViewById(R.id.rv_arbitrage);
        // One row: VIA_BTC's single route, with nothing from the refused direct request.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());

        // A disabled-coin answer whose status isn't "1" ends the loading with the empty state.
        answer("/jugApi/disabledThingies.json", "{\"status\":\"0\"}");
        click(floater, R.id.bt_refresh);
        waitFor(() -> floater.findViewById(R.id.pb).getVisibility() == View.GONE);
        // The via-BTC answer still holds a route here, so the empty panel comes from the
        // disabled-list status alone.
        assertEquals(View.VISIBLE, floater.findViewById(R.id.ll_no_arbs).getVisibility());
    }

    @Test
    public void answersOfAnEarlierRoundAreDropped() throws Exception {
        answer("/jugApi/disabledThingies.json", DISABLED);
        // Binance's answers are held 300 and Gate.io's 800, so Binance's arrive while the Gate.io
        // load is still running.
        answerLate("/update/binance_inr_coin1_coin2_inr", DIRECT, 300);
        answerLate("/update/binance_inr_coin1_btc_coin2_inr", VIA_BTC, 300);
        answerLate("/update/gateio_inr_coin1_coin2_inr", "{\"data\":[" + row("XRP", "Gateio") + "]}", 800);
        answerLate("/update/gateio_inr_coin1_btc_coin2_inr", "{\"data\":[]}", 800);
        View floater = startFloater();
        View icon = floater.findViewById(R.id.iv_collapsed);
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        touch(icon, MotionEvent.ACTION_UP, 102, 101);
        // The three Binance requests have gone out, but their answers are still held.
        waitFor(() -> server.getRequestCount() == 3);
        // Switched before Binance answers: its late answers must not join Gate.io's.
        floater.findViewById(R.id.iv_gateio).performClick();
        waitFor(() -> floater.findViewById(R.id.pb).getVisibility() == View.GONE);
        // Only Gate.io's one XRP row; had Binance's XRP and via-BTC rows joined it, the count
        // would be 3.
        assertEquals(1, ((RecyclerView) floater.findViewById(R.id.rv_arbitrage)).getAdapter().getItemCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The laid-out row of the 4-step (via BTC) route, or of the 3-step one. */
    private static View row(RecyclerView list, boolean viaBtc) {
        // 100 ms of idle time lets the list lay out, so view holders exist for its positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // rl_icbci shows only on a via-BTC row, so its visibility tells the two kinds of route
            // apart.
            if ((row.findViewById(R.id.rl_icbci).getVisibility() == View.VISIBLE) == viaBtc) return row;
        }
        // Thrown when no laid-out row is of the asked kind.
        throw new AssertionError("no such row");
    }

    @Test
    public void rowsShowProfitsCoinFlowAndStepsOf3And4StepRoutes() throws Exception {
        answerArbitrage("binance", DIRECT, VIA_BTC);
        RecyclerView list = openCard(startFloater());
        View direct = row(list, false);
        // 250 / 10000 is 2.50%, 10000 + 250 is 10250.00, and the USDT profit of 3.1 shows as
        // $3.10.
        assertEquals("2.50% 10000.00 10250.00 +\u20b9250.00 ($3.10)", text(direct, R.id.tv_profit_percentage) + " "
                + text(direct, R.id.tv_principal) + " " + text(direct, R.id.tv_final_money) + " "
                + text(direct, R.id.tv_profit) + " " + text(direct, R.id.tv_profit_usdt));
        assertEquals("INR XRP USDT INR", text(direct, R.id.tv_initial_coin) + " " + text(direct, R.id.tv_coin1) + " "
                + text(direct, R.id.tv_coin2) + " " + text(direct, R.id.tv_final_coin));
        // Three steps give five titles: the exchanges' own steps as 1, 3 and 5, and the transfers
        // between exchanges as 2 and 4.
        assertEquals("Buy XRP with INR at Alretor", text(direct, R.id.exchange_title1));
        assertEquals("Transfer XRP from Alretor to Binance", text(direct, R.id.exchange_title2));
        assertEquals("Sell XRP and buy USDT from Binance", text(direct, R.id.exchange_title3));
        assertEquals("Transfer USDT from Binance to Alretor", text(direct, R.id.exchange_title4));
        assertEquals("Buy INR with USDT from Alretor", text(direct, R.id.exchange_title5));
        // The rates sit on titles 1, 3 and 5, and the time 15.5 shows as 15 Mins, with the
        // fraction dropped.
        assertEquals("@41.2 @0.52 @82.9 15 Mins", text(direct, R.id.exchange_rate1) + " " + text(direct, R.id.exchange_rate3)
                + " " + text(direct, R.id.exchange_rate5) + " " + text(direct, R.id.tv_expected_time));
        assertEquals(View.GONE, direct.findViewById(R.id.tv_btc_market).getVisibility());

        View viaBtc = row(list, true);
        assertEquals("BTC", text(viaBtc, R.id.tv_btc_market));
        assertEquals("USDT INR", text(viaBtc, R.id.tv_coin2) + " " + text(viaBtc, R.id.tv_final_coin));
        assertEquals("Sell XRP and buy BTC from Binance", text(viaBtc, R.id.exchange_title3));
        // The BTC step has its own title and rate views, apart from those of steps 3 and 5.
        assertEquals("Buy USDT with BTC from Binance", text(viaBtc, R.id.exchange_title_btc));
        assertEquals("@0.0000081 @64000 @82.9", text(viaBtc, R.id.exchange_rate3) + " "
                + text(viaBtc, R.id.exchange_rate_btc) + " " + text(viaBtc, R.id.exchange_rate5));

        // The 4-step row's holder, recycled for the 3-step route, hides the via-BTC views.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds the via-BTC row's holder to the direct route's position, as recycling would; the
        // via-BTC views must be hidden again, not left over from the earlier bind.
        adapter.onBindViewHolder(list.getChildViewHolder(viaBtc), list.getChildAdapterPosition(direct));
        assertEquals(View.GONE, viaBtc.findViewById(R.id.rl_icbci).getVisibility());
        assertEquals(View.GONE, viaBtc.findViewById(R.id.tv_btc_market).getVisibility());
    }

    @Test
    public void rowExpandsCollapsesAndHides() throws Exception {
        answerArbitrage("binance", DIRECT, "{\"data\":[]}");
        RecyclerView list = openCard(startFloater());
        // Each check looks the row up again through row(), which idles the looper first, so it
        // sees the row after the click was handled.
        row(list, false).findViewById(R.id.iv_dropdown_expand).performClick();
        assertEquals(View.VISIBLE, row(list, false).findViewById(R.id.in_expanded_view).getVisibility());
        assertEquals(View.GONE, row(list, false).findViewById(R.id.ll_arbitrage_flow).getVisibility());
        row(list, false).findViewById(R.id.iv_dropdown_collapse).performClick();
        assertEquals(View.GONE, row(list, false).findViewById(R.id.in_expanded_view).getVisibility());
        row(list, false).findViewById(R.id.iv_dropdown_expand).performClick();
        row(list, false).findViewById(R.id.bt_hide).performClick();
        // Hide ends in the same state as before expanding: the details closed and the coin flow
        // back.
        assertEquals(View.GONE, row(list, false).findViewById(R.id.in_expanded_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, false).findViewById(R.id.ll_arbitrage_flow).getVisibility());
    }

    @Test
    public void exchangeButtonOpensTheAppOrItsWebsite() throws Exception {
        answerArbitrage("binance", DIRECT, "{\"data\":[]}");
        View direct = row(openCard(startFloater()), false);
        // No exchange app is installed yet, so the Alretor and Binance buttons open their
        // websites.
        click(direct, R.id.bt_exchange1);
        assertEquals(GlobalAccess.webAlretor, shadowOf(app).getNextStartedActivity().getDataString());
        click(direct, R.id.bt_exchange3);
        assertEquals(GlobalAccess.webBinance, shadowOf(app).getNextStartedActivity().getDataString());

        PackageInfo binance = new PackageInfo();
        binance.packageName = GlobalAccess.BinancePackage;
        binance.applicationInfo = new ApplicationInfo();
        binance.applicationInfo.packageName = binance.packageName;
        // Installs a Binance package and registers a launcher activity for it, the entry that a
        // launch-intent lookup for that package resolves to.
        shadowOf(app.getPackageManager()).installPackage(binance);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = binance.packageName;
        launcher.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(binance.packageName), launcher);
        // Button 4, the transfer from Binance to Alretor, now opens the installed Binance app
        // instead of a website.
        click(direct, R.id.bt_exchange4);
        assertEquals(binance.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
