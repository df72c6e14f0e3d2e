/*
 * Runs a floating overlay bubble that can be dragged around the screen and, when tapped, opens a
 * card listing arbitrage rows for one of four exchanges. onCreate inflates the bubble and a
 * separate trash overlay. floatArbitrage places the bubble and installs the touch handler that
 * tells taps from drags, snaps drops to a side edge, or stops the service when the bubble is
 * dropped on the trash area. Each load round starts in setArbitrage: it fetches the disabled-coin
 * list, then sends two arbitrage requests in parallel, and whichever answer arrives second merges
 * both, filters them and shows the list. The rounds share the `data` buffer, whose identity marks
 * the current round, plus two join flags and the selected `platform`.
 */
package com.alretor.arbitrage.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.adapters.ArbitrageAdapter;
import com.alretor.arbitrage.api.DataInterface;
import com.alretor.arbitrage.api.RetrofitClientInstance;
import com.alretor.arbitrage.models.ArbEach;
import com.alretor.arbitrage.models.DisabledCoin;
import com.alretor.arbitrage.models.arbitrage.ArbitrageData;
import com.alretor.arbitrage.models.arbitrage.Data;
import com.alretor.arbitrage.ui.MainActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Started-only service that also handles clicks for every button inside the floating widget.
 */
public class FloatingViewService extends Service implements View.OnClickListener {

    /**
     * Obtained in floatArbitrage and used to add, move and remove both overlay windows.
     */
    private WindowManager mWindowManager;
    /**
     * Root overlay holding both the collapsed bubble and the expanded card; added once in
     * floatArbitrage and removed in onDestroy.
     */
    private View mFloatingView;
    /**
     * collapsedView is the bubble that receives the touch listener; trashArea is the image inside
     * the trash overlay, swapped between two shadows while dragging.
     */
    private ImageView collapsedView, trashArea;
    private CardView expandedView;

    /**
     * Empty-state panel; after a round finishes it is shown only when the list is hidden.
     */
    private LinearLayout llNoArbs;
    private RecyclerView rvArbs;

    private SwipeRefreshLayout swipeReloadArbs;
    private Button btReloadArbs;

    private ImageView ivSettings;
    private ImageView ivBinance;
    private ImageView ivHuobi;
    private ImageView ivKucoin;
    private ImageView ivGateio;

    /**
     * Selected exchange key, one of four strings matched by setSelectedPlatformColor and both
     * request switches; it must be set before setArbitrage, because the requests read it when they
     * are built.
     */
    private String platform = "binance";

    private SharedPreferences prefs;

    /**
     * Join flags for the two parallel requests. Whichever response arrives second sees the other
     * flag set and renders the combined list; a failed request counts as a response with no rows.
     */
    private boolean isIcbciResponseCame;
    private boolean isIcciResponseCame;

    /**
     * Recreated per round; only the instance built from the merged rows is attached to rvArbs.
     */
    private ArbitrageAdapter arbitrageAdapter;
    /**
     * Rows collected from both requests of the current round. setArbitrage swaps in a new list,
     * and each callback compares its captured reference with this field (by identity), so answers
     * from an earlier round are ignored.
     */
    private ArrayList<Data> data;

    /**
     * 70 dp in pixels; the default bubble size is 75% of it, e.g. at density 3.0 px = 210 and the
     * default size is 157.
     */
    private int px;
    /**
     * Configured opacity in 0..1, from "FloaterTrans" divided by 255; the default 221 gives about
     * 0.87, and the fade halves it.
     */
    private float alphaValue;

    /**
     * Trash overlay shown near the bottom during a drag; added in ACTION_MOVE and removed in
     * ACTION_UP and onDestroy.
     */
    View mtrashView;

    ProgressBar pb;
    /**
     * True while the expanded card is shown; while set, a drop neither snaps nor closes and no
     * trash overlay is added.
     */
    private boolean isArbitrageExpanded;
    /**
     * Set by startTimerToFade until its delayed fade runs; while set, dragging does not restore
     * opacity and a drop starts no new timer.
     */
    private boolean isTimerRunning = false;
    /**
     * Limits the trash overlay to one add per gesture; reset on ACTION_UP.
     */
    private boolean canAddTrash;
    /**
     * Screen size in pixels from getCoordinates, used for the trash geometry and edge snapping.
     */
    static int phoneY;
    static int phoneX;

    /**
     * Returning null means clients cannot bind, so the service runs only through startService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inflates both overlays, reads the preferences and computes px before floatArbitrage, which
     * sizes the bubble from them and adds the overlay; controls are looked up afterwards.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        mtrashView = LayoutInflater.from(this).inflate(R.layout.trash_floater, null);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));

        canAddTrash = true;

        floatArbitrage();

        ivBinance = mFloatingView.findViewById(R.id.iv_binance);
        ivHuobi = mFloatingView.findViewById(R.id.iv_huobi);
        ivKucoin = mFloatingView.findViewById(R.id.iv_kucoin);
        ivGateio = mFloatingView.findViewById(R.id.iv_gateio);

        ivBinance.setOnClickListener(this);
        ivHuobi.setOnClickListener(this);
        ivKucoin.setOnClickListener(this);
        ivGateio.setOnClickListener(this);


        swipeReloadArbs = mFloatingView.findViewById(R.id.swipe_reload_arbitrage);
        btReloadArbs = mFloatingView.findViewById(R.id.bt_refresh);
        btReloadArbs.setOnClickListener(this);

        llNoArbs = mFloatingView.findViewById(R.id.ll_no_arbs);
        rvArbs = mFloatingView.findViewById(R.id.rv_arbitrage);
        // Both stay hidden until the first round finishes; pb covers the wait.
        llNoArbs.setVisibility(View.GONE);
        rvArbs.setVisibility(View.GONE);

        pb = mFloatingView.findViewById(R.id.pb);

        // setArbitrage only enqueues requests, so setRefreshing(false) runs at once and the swipe
        // spinner does not wait for the answers.
        swipeReloadArbs.setOnRefreshListener(() -> {
            swipeReloadArbs.setRefreshing(true);
            setArbitrage();
            swipeReloadArbs.setRefreshing(false);
        });

    }

    /**
     * Places the bubble overlay and styles it from preferences. It builds but does not add the
     * trash window, starts the first fade and installs the drag and tap handler. getCoordinates
     * needs mWindowManager, which is why that field is set first.
     */
    private void floatArbitrage() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        getCoordinates();
        //Check the Android Version
        int layoutParamsType;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath while the bubble floats over
        // it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the top-left corner, which the drag
        // arithmetic and edge snapping assume.
        params.gravity = Gravity.TOP | Gravity.START;

        // Position saved as floats by the last drop; on first run the bubble starts at 60, 200.
        params.x = (int) PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("rawX", 60);
        params.y = (int) PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("rawY", 200);


        // Full-width band covering the bottom fifth of the screen, e.g. phoneY 2000 gives height
        // 400 at y 1600.
        final WindowManager.LayoutParams trashParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) (phoneY * 0.2),
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        trashParams.y = (int) (phoneY * 0.8);
        trashArea = mtrashView.findViewById(R.id.trash_area);


        // Only the bubble is added now; the trash window is added lazily during a drag.
        mWindowManager.addView(mFloatingView, params);

        collapsedView = mFloatingView.findViewById(R.id.iv_collapsed);

        // "IconId" holds a drawable resource id, defaulting to alretor_1.
        int iconId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("IconId", R.drawable.alretor_1);

        collapsedView.setImageResource(iconId);

        // The same "FloaterSize" value sets both width and height, keeping the bubble square.
        collapsedView.getLayoutParams().width = prefs.getInt("FloaterSize", (int) (px * 0.75));
        collapsedView.getLayoutParams().height = prefs.getInt("FloaterSize", (int) (px * 0.75));
        alphaValue = (float) prefs.getInt("FloaterTrans", 221) / 0xFF;
        collapsedView.setAlpha(alphaValue);
        expandedView = mFloatingView.findViewById(R.id.cv_floater_expanded);

        // "expanded_view_color" holds a color resource id, which is then resolved to a color.
        expandedView.setCardBackgroundColor(getResources().getColor(prefs.getInt("expanded_view_color", R.color.persianIndigo)));

        ImageView ivFloaterCloseExpand = mFloatingView.findViewById(R.id.iv_close_arbs);

        ivSettings = mFloatingView.findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(this);
        ivFloaterCloseExpand.setOnClickListener(this);

        // The first fade to half opacity comes 3 seconds after the overlay appears.
        startTimerToFade();

        //Drag and Move floating view using user's touch action
        collapsedView.setOnTouchListener(new View.OnTouchListener() {
            // Captured on ACTION_DOWN so every later event is measured from where the gesture
            // began.
            private float initialTouchX;
            private float initialTouchY;
            private int initialX;
            private int initialY;

            @Override

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        //remember the initial position
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // Consuming ACTION_DOWN is required for the following MOVE and UP events
                        // to reach this listener.
                        return true;


                    case MotionEvent.ACTION_UP:

                        //Distance moved since the touch began
                        int xDiff, yDiff;

                        xDiff = (int) (event.getRawX() - initialTouchX);
                        yDiff = (int) (event.getRawY() - initialTouchY);


                        //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                        //So that is click event.
                        if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10 && isViewCollapsed()) {

                            setArbitrage();

                            isArbitrageExpanded = true;
                            // Cleared so the next drag restores opacity and the next drop starts a
                            // fresh fade.
                            isTimerRunning = false;


                            //When user clicks on the image view of the collapsed layout,
                            //visibility of the collapsed layout will be changed to "View.GONE"
                            //and expanded view will become visible.
                            collapsedView.setVisibility(View.GONE);
                            expandedView.setVisibility(View.VISIBLE);
                        }

                        if(!isArbitrageExpanded) {
                            // Closing also turns off the global floater setting and
                            // restart-on-boot; stopService then leads to onDestroy, which removes
                            // the overlays.
                            if (insideCloseArea(trashParams.y, params.y)) {
                                //disables the floater setting
                                GlobalAccess.setFloatEnabled(false,getApplicationContext());
                                prefs.edit().putBoolean("floatOnReboot", false).apply();

                                //removes floater
                                getApplicationContext().stopService(
                                        new Intent(getApplicationContext(), FloatingViewService.class));

                            } else {

                                // Snaps to the nearer side edge: with phoneX 1080, x 600 becomes
                                // 1080 and x 400 becomes 0; y stays where it was dropped.
                                if (params.x > phoneX / 2)
                                    params.x = phoneX;
                                else
                                    params.x = 0;
                                mWindowManager.updateViewLayout(mFloatingView, params);

                                if (!isTimerRunning) startTimerToFade();

                                //Save Final Coordinates to resume when needed
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat("rawX", params.x).apply();
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat("rawY", params.y).apply();
                            }
                        }
                        // The isAttachedToWindow check matters because removeView throws for a
                        // view that is not currently added.
                        canAddTrash = true;
                        if (mtrashView.isAttachedToWindow())
                            mWindowManager.removeView(mtrashView);
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        //Restore the floater's opacity while dragging
                        if(!isTimerRunning) collapsedView.setAlpha(alphaValue);

                        //Distance moved since the touch began
                        xDiff = (int) (event.getRawX() - initialTouchX);
                        yDiff = (int) (event.getRawY() - initialTouchY);

                        // The trash window appears only after the drag passes 10 px on both axes,
                        // at most once per gesture, and not while the card is open.
                        if (canAddTrash && Math.abs(xDiff) > 10 && Math.abs(yDiff) > 10 && !isArbitrageExpanded && !mtrashView.isAttachedToWindow()) {
                            mWindowManager.addView(mtrashView, trashParams);

                            canAddTrash = false;
                        }

                        // The red shadow marks that releasing now would close the floater.
                        if(mtrashView.isAttachedToWindow()) {
                            if (insideCloseArea(trashParams.y, params.y)) {
                                trashArea.setImageDrawable(getResources().getDrawable(R.drawable.bottom_shadow_red));
                            } else {
                                trashArea.setImageDrawable(getResources().getDrawable(R.drawable.bottom_shadow));
                            }
                        }
                        //Update the layout with new X & Y coordinate
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * Each call posts a new runnable to the calling thread's looper (the main thread here). After
     * 3000 ms it halves the bubble's opacity and clears the flag; earlier pending fades are not
     * cancelled.
     */
    private void startTimerToFade() {

        isTimerRunning = true;
        new Handler().postDelayed(() -> {
            collapsedView.setAlpha(alphaValue / 2);
            isTimerRunning = false;
        }, 3000);
    }


    /**
     * Fills the static screen width and height from the default display's metrics; needs
     * mWindowManager to be set.
     */
    private void getCoordinates(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        phoneY = displayMetrics.heightPixels;
        phoneX = displayMetrics.widthPixels;
    }

    /**
     * Reads the visibility of the root overlay view; a null root counts as collapsed.
     */
    private boolean isViewCollapsed() {
        return mFloatingView == null || mFloatingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes both overlays; the trash window is removed only if it is currently attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        if ((mtrashView.isAttachedToWindow()) && (mtrashView != null)) {
            mWindowManager.removeView(mtrashView);
        }
    }

    /**
     * Dispatches clicks by view id for the close, settings, four exchange and refresh controls.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Closing the card brings the bubble back at full configured opacity and restarts the
            // fade countdown.
            case R.id.iv_close_arbs:

                //Restore the floater's opacity
                collapsedView.setAlpha(alphaValue);

                //Start Timer
                startTimerToFade();

                closeExpandedArbs();
                break;

            // A service has no task of its own, so NEW_TASK is needed; with CLEAR_TASK, any
            // existing task is cleared before MainActivity starts. The card is then collapsed.
            case R.id.iv_settings: {
                Intent intent  = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                closeExpandedArbs();

                break;
            }
            // Each exchange button sets platform, highlights its icon, shows a toast, and then
            // starts a new round for it; the order matters because the requests read platform.
            case R.id.iv_binance:
                platform = "binance";
                setSelectedPlatformColor();
                Toast.makeText(this, "Binance", Toast.LENGTH_SHORT).show();
                setArbitrage();

                break;

            case R.id.iv_huobi:
                platform = "huobi";
                setSelectedPlatformColor();
                Toast.makeText(this, "Huobi", Toast.LENGTH_SHORT).show();
                setArbitrage();

                break;
            case R.id.iv_kucoin:
                platform = "kucoin";
                setSelectedPlatformColor();
                Toast.makeText(this, "Kucoin", Toast.LENGTH_SHORT).show();
                setArbitrage();

                break;
            case R.id.iv_gateio:
                platform = "gateio";
                setSelectedPlatformColor();
                Toast.makeText(this, "Gate.io", Toast.LENGTH_SHORT).show();
                setArbitrage();
                break;

            // Starts a new round for the current platform.
            case R.id.bt_refresh:
                setArbitrage();

                break;

        }
    }

    /**
     * Gives the selected exchange's icon the highlighted background and the other three the plain
     * one; a platform value outside the four cases changes nothing.
     */
    private void setSelectedPlatformColor() {

        switch (platform) {
            case "binance":
                ivBinance.setBackground(getResources().getDrawable(R.drawable.bg_platform_selected));
                ivHuobi.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivKucoin.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivGateio.setBackground(getResources().getDrawable(R.drawable.bg_platform));

                break;
            case "huobi":
                ivBinance.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivHuobi.setBackground(getResources().getDrawable(R.drawable.bg_platform_selected));
                ivKucoin.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivGateio.setBackground(getResources().getDrawable(R.drawable.bg_platform));

                break;
            case "gateio":
                ivBinance.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivHuobi.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivKucoin.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivGateio.setBackground(getResources().getDrawable(R.drawable.bg_platform_selected));

                break;
            case "kucoin":
                ivBinance.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivHuobi.setBackground(getResources().getDrawable(R.drawable.bg_platform));
                ivKucoin.setBackground(getResources().getDrawable(R.drawable.bg_platform_selected));
                ivGateio.setBackground(getResources().getDrawable(R.drawable.bg_platform));

                break;
        }
    }

    /**
     * Clearing the flag lets the next drop snap or close the bubble again.
     */
    private void closeExpandedArbs() {
        isArbitrageExpanded = false;
        collapsedView.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);
    }

    /**
     * Starts a load round. A new buffer makes callbacks from any earlier round ignore themselves,
     * and the join flags are reset for the two upcoming answers. The spinner shows while the
     * previous list, if any, stays visible until this round renders.
     */
    private void setArbitrage(){
        arbitrageAdapter = new ArbitrageAdapter(getApplicationContext(), new ArrayList<>(), new ArrayList<>());
        data = new ArrayList<>();
        isIcciResponseCame = false;
        isIcbciResponseCame = false;

        pb.setVisibility(View.VISIBLE);
        llNoArbs.setVisibility(View.GONE);

        getDisabledCoins();
    }

    /**
     * Fetches the disabled-coin list first. With status "1", it sends both arbitrage requests back
     * to back so they run in parallel, and both use the same list. Any other status, a null body
     * or a failure shows the empty state, and no arbitrage requests are sent.
     */
    private void getDisabledCoins(){
        DataInterface dataInterface = RetrofitClientInstance.getRetrofit("", getApplicationContext()).create(DataInterface.class);
        Call<DisabledCoin> call = dataInterface.disabled_coins();
        // Answers of an earlier round (the buffer has been replaced since) are dropped.
        final ArrayList<Data> data_at_current_request = data;
        call.enqueue(new Callback<DisabledCoin>() {
            @Override
            public void onResponse(Call<DisabledCoin> call, Response<DisabledCoin> response) {
                if (data_at_current_request != data) return;
                if(response.body() != null) {
                    if (response.body().getStatus().equals("1")) {
                        ArrayList<ArbEach> arbEach = response.body().getDisabledCoinData().getArbEach();
                        setArbitrageICCI(getApplicationContext(), arbEach);
                        setArbitrageICBCI(arbEach);
                    } else {
                        noArbs();
                    }
                }else{
                    noArbs();
                }
            }

            @Override
            public void onFailure(Call<DisabledCoin> call, Throwable t) {
                if (data_at_current_request != data) return;
                Toast.makeText(FloatingViewService.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                noArbs();
            }
        });
    }

    /**
     * Requests the first arbitrage set for the current platform, falling back to the binance
     * endpoint for unknown values. If the other request has already answered, this answer is the
     * second one: it merges, filters and renders. Otherwise it only buffers its rows. Retrofit
     * delivers these callbacks on the main thread on Android, so the flag checks do not race.
     */
    private void setArbitrageICCI(Context context, ArrayList<ArbEach> arb){
        DataInterface dataInterface = RetrofitClientInstance.getRetrofit("", context).create(DataInterface.class);

        Call<ArbitrageData> call;
        switch (platform) {
            case "binance":
                call = dataInterface.binance_inr_coin1_coin2_inr();
                break;
            case "huobi":
                call = dataInterface.huobi_inr_coin1_coin2_inr();
                break;
            case "gateio":
                call = dataInterface.gateio_inr_coin1_coin2_inr();
                break;
            case "kucoin":
                call = dataInterface.kucoin_inr_coin1_coin2_inr();
                break;
            default:
                call = dataInterface.binance_inr_coin1_coin2_inr();
        }

        // Platform at send time; on failure the empty panel is shown only if the user has not
        // switched platform since.
        final String platform_at_current_request = platform;
        final ArrayList<Data> data_at_current_request = data;
        call.enqueue(new Callback<ArbitrageData>() {
            @Override
            public void onResponse(@NonNull Call<ArbitrageData> call, @NonNull Response<ArbitrageData> response) {
                if (data_at_current_request != data) return;
                if(response.body() != null) {
                    if (isIcbciResponseCame) {
                        // Example: if the other request buffered 3 rows and this one returns 0,
                        // the list still shows those 3 after filtering; the empty state appears
                        // only when both returned nothing.
                        if (response.body().getData().size() == 0 && data.size() == 0) {
                            noArbs();
                        } else {
                            llNoArbs.setVisibility(View.GONE);
                            rvArbs.setVisibility(View.VISIBLE);

                            data.addAll(response.body().getData());
                            rvArbs.setHasFixedSize(true);
                            rvArbs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                            // If filtering removes every row, removeDisabledCoins calls noArbs,
                            // which hides the list made visible just above.
                            arbitrageAdapter = new ArbitrageAdapter(getApplicationContext(), removeDisabledCoins(data, arb), arb);
                            rvArbs.setAdapter(arbitrageAdapter);
                            arbitrageAdapter.notifyDataSetChanged();
                        }

                        // The spinner is hidden only by the second answer of the round, or by a
                        // failure.
                        pb.setVisibility(View.GONE);
                    } else
                        data.addAll(response.body().getData());

                    isIcciResponseCame = true;
                } else {
                    // A null body, such as a non-2xx reply, is handled as a failure wrapped in
                    // HttpException.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArbitrageData> call, @NonNull Throwable t) {
                if (data_at_current_request != data) return;
                // Reports the error and may show the empty panel. If the other request has already
                // delivered rows, the empty answer below hides the panel again and renders them;
                // otherwise the panel stays until the other answer arrives.
                Toast.makeText(FloatingViewService.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.GONE);

                if(platform_at_current_request.equals(platform))
                    llNoArbs.setVisibility(View.VISIBLE);

                // Counts as an answer with no rows, so the other request's rows still show.
                ArbitrageData none = new ArbitrageData();
                none.setData(new ArrayList<>());
                onResponse(call, Response.success(none));
            }
        });
    }

    /**
     * Mirrors setArbitrageICCI for the second endpoint set, with the join flags swapped. The
     * merged list order depends on which answer arrived first, and the same failure handling
     * applies.
     */
    private void setArbitrageICBCI(ArrayList<ArbEach> arb){
        DataInterface dataInterface = RetrofitClientInstance.getRetrofit("", getApplicationContext()).create(DataInterface.class);

        Call<ArbitrageData> call;
        switch (platform){
            case "binance":
                call = dataInterface.binance_icbci();
                break;
            case "huobi":
                call = dataInterface.huobi_icbci();
                break;
            case "gateio":
                call = dataInterface.gateio_icbci();
                break;
            case "kucoin":
                call = dataInterface.kucoin_icbci();
                break;
            default:
                call = dataInterface.binance_icbci();
        }

        final String platform_at_current_request = platform;
        final ArrayList<Data> data_at_current_request = data;
        call.enqueue(new Callback<ArbitrageData>() {
            @Override
            public void onResponse(@NonNull Call<ArbitrageData> call, @NonNull Response<ArbitrageData> response) {
                // Same round check as the first request: the answer is dropped if setArbitrage has
                // since replaced the buffer.
                if (data_at_current_request != data) return;
                if(response.body() != null) {
                    if (isIcciResponseCame) {
                        if (response.body().getData().size() == 0 && data.size() == 0) {
                            noArbs();
                        } else {
                            llNoArbs.setVisibility(View.GONE);
                            rvArbs.setVisibility(View.VISIBLE);

                            data.addAll(response.body().getData());
                            rvArbs.setHasFixedSize(true);
                            rvArbs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                            arbitrageAdapter = new ArbitrageAdapter(getApplicationContext(), removeDisabledCoins(data, arb), arb);
                            rvArbs.setAdapter(arbitrageAdapter);
                            arbitrageAdapter.notifyDataSetChanged();
                        }

                        pb.setVisibility(View.GONE);
                    } else
                        data.addAll(response.body().getData());

                    // Set whether this answer was buffered or rendered, so a later first-request
                    // answer knows it is second.
                    isIcbciResponseCame = true;
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArbitrageData> call, @NonNull Throwable t) {
                if (data_at_current_request != data) return;
                Toast.makeText(FloatingViewService.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.GONE);

                if(platform_at_current_request.equals(platform))
                    llNoArbs.setVisibility(View.VISIBLE);

                ArbitrageData none = new ArbitrageData();
                none.setData(new ArrayList<>());
                onResponse(call, Response.success(none));
            }
        });
    }

    /**
     * Returns a copy of the rows without those that use a disabled coin on a disabled exchange;
     * the input list is unchanged. A row is dropped when one of its buy-leg coins (lowercased)
     * equals the entry's coin and the exchange of step 1 (lowercased) is in the entry's platform
     * list. Example: entry coin "xrp" with platforms [binance], and a row buying usdt then xrp
     * with step 1 on binance, means that row is removed.
     */
    private ArrayList<Data> removeDisabledCoins(ArrayList<Data> data, ArrayList<ArbEach> arb) {
        ArrayList<Data> dataLessDisabledCoins = new ArrayList<>(data);
        for (ArbEach arb_i : arb) {
            String curr = arb_i.getCoin();
            for (Data d_i : data) {
                // The entry's coin is compared as given against lowercased row coins, so it
                // matches only if it is already lower case.
                String coin1 = d_i.getProcess()[0].getBuy().getCoin().toLowerCase();
                String coin2 = d_i.getProcess()[1].getBuy().getCoin().toLowerCase();
                String coin3 = "";

                // Rows that are not ICCI have a third step, whose buy coin is checked too.
                if (!d_i.isICCI()) coin3 = d_i.getProcess()[2].getBuy().getCoin().toLowerCase();

                if (coin1.equals(curr) || coin2.equals(curr) || coin3.equals(curr)) {
                    if (arb_i.getPlatforms().contains(d_i.getProcess()[1].getExchange().toLowerCase())) {
                        // remove(Object) drops the first element equal to this row from the copy.
                        dataLessDisabledCoins.remove(d_i);
                    }
                }
            }
        }

        // Side effect: an empty result switches the UI to the empty state even though the caller
        // goes on to attach the empty adapter.
        if(dataLessDisabledCoins.size() == 0){
            noArbs();
        }

        return dataLessDisabledCoins;
    }

    /**
     * Hides the list and the spinner and shows the empty panel; called for an empty or failed
     * disabled-coin fetch, an empty merged round, or a fully filtered list.
     */
    private void noArbs(){
        //Do UI changes if there are no Arbitrage is showing for the selected platform
        rvArbs.setVisibility(View.GONE);
        llNoArbs.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
    }



    /**
     * Compares only the bubble's top edge with the trash band's top, ignoring x: with phoneY 2000
     * the band starts at 1600, so a drop at y 1650 closes and one at 1500 does not.
     */
    private boolean insideCloseArea(int trashY, int currY) {
        return currY >= trashY;
    }
}
