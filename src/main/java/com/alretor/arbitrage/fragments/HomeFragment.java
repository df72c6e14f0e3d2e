/*
 * Drives the home screen: two switches turn a floating-view service on and off, three cards open
 * settings screens in the same container, and two more link out to support and a Telegram channel.
 * The enabled flag lives in GlobalAccess and the start-on-reboot flag in default shared
 * preferences under "floatOnReboot". onCreateView and onResume copy both flags into the switches,
 * and onCheckedChanged writes them back. The switch handler acts only while a switch is pressed,
 * so setChecked calls made from code never start or stop the service.
 */
package com.alretor.arbitrage.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.services.FloatingViewService;
import com.alretor.arbitrage.ui.WebViewActivity;

public class HomeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One intent is reused for every start and stop, so stopService names the same service
     * component that startService launched.
     */
    Intent floaterService;

    private FragmentTransaction transaction;
    private Fragment fragment;
    private SwitchCompat swFloater;
    private SwitchCompat swFloaterReboot;
    private CardView cvBgColor, cvFloatOptions, cvDisplayOptions;
    private CardView cvSupport;
    private CardView cvTelegram;
    private CardView cvFloater;
    /**
     * Set in onCreateView; onResume reads it, which relies on the view having been created first.
     */
    private SharedPreferences prefs;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Returns true when the package manager finds the given package name, and false when the
     * lookup throws NameNotFoundException, after printing its trace.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        //All Views Init here
        swFloater = view.findViewById(R.id.sw_floater);
        // The listener is attached before the reset to unchecked, so that reset reaches
        // onCheckedChanged, where the isPressed guard makes it do nothing.
        swFloater.setOnCheckedChangeListener(this);
        swFloater.setChecked(false);
        swFloaterReboot = view.findViewById(R.id.sw_floater_reboot);
        swFloaterReboot.setOnCheckedChangeListener(this);
        swFloaterReboot.setChecked(false);
        cvBgColor = view.findViewById(R.id.cv_bg_color);
        cvBgColor.setOnClickListener(this);
        cvFloatOptions = view.findViewById(R.id.cv_icon_types);
        cvFloatOptions.setOnClickListener(this);
        cvDisplayOptions = view.findViewById(R.id.cv_display_options);
        cvDisplayOptions.setOnClickListener(this);
        cvSupport = view.findViewById(R.id.cv_support);
        cvTelegram = view.findViewById(R.id.cv_telegram);
        TextView buildVersion = view.findViewById(R.id.build_version);
        try {
            // Shows "Build " plus this app's versionName; if the lookup of its own package fails,
            // "Build 1.0" is shown instead.
            buildVersion.setText("Build ".concat(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            buildVersion.setText("Build ".concat("1.0"));
            e.printStackTrace();
        }
        cvTelegram.setOnClickListener(this);
        cvSupport.setOnClickListener(this);
        //float icon init
        floaterService = new Intent(getContext(), FloatingViewService.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean flag_float = GlobalAccess.isFloatEnabled(getContext());
        boolean flag_reboot = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("floatOnReboot", false);
        // With the floater enabled, the service is started at once, without the delay the switch
        // handler uses.
        if (flag_float) {
            swFloater.setChecked(true);
            getContext().startService(new Intent(getContext(), FloatingViewService.class));
        }
        // The reboot switch is checked here only when both flags are set, so a stored
        // floatOnReboot of true with the floater disabled leaves it unchecked.
        if (flag_reboot && flag_float) {
            swFloaterReboot.setChecked(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs both switches with the stored flags each time the screen resumes; unlike
        // onCreateView, the reboot switch here follows its preference alone, whatever the floater
        // flag is.
        swFloater.setChecked(GlobalAccess.isFloatEnabled(getContext()));
        swFloaterReboot.setChecked(prefs.getBoolean("floatOnReboot", false));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_floater:
                // isPressed is true only while the user is touching the switch, which separates
                // real toggles from setChecked calls made in code.
                if (swFloater.isPressed()) {
                    if (isChecked) {
                        // The start runs 200 ms later on this thread's looper, through the
                        // switch's context, which stays set if this screen has left by then.
                        new Handler().postDelayed(() -> buttonView.getContext().startService(floaterService), 200);
                    } else {
                        getContext().stopService(floaterService);
                        // This uncheck comes from code, so the guard below skips it; the
                        // floatOnReboot preference is turned off here.
                        swFloaterReboot.setChecked(false);
                        prefs.edit().putBoolean("floatOnReboot", false).apply();
                    }
                    // Stores the new state whether the switch went on or off; when it goes on,
                    // this runs before the delayed start.
                    GlobalAccess.setFloatEnabled(isChecked, getContext());
                }
                break;
            case R.id.sw_floater_reboot:
                if (swFloaterReboot.isPressed()) {
                    // Turning the reboot option on also turns the floater on: the service starts
                    // after 200 ms, the flag is saved, and the floater switch is checked from
                    // code, which its own guard ignores, so no second start is posted.
                    if (isChecked) {
                        new Handler().postDelayed(() -> buttonView.getContext().startService(floaterService), 200);
                        GlobalAccess.setFloatEnabled(true, getContext());
                        swFloater.setChecked(true);
                    }
                    // Turning the reboot option off only clears the preference; the floater and
                    // its service keep running.
                    prefs.edit().putBoolean("floatOnReboot", isChecked).apply();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each of the three settings cards swaps a new fragment into frag_container with the
            // same animations and adds the swap to the back stack, so Back returns to this screen.
            case R.id.cv_display_options:
                fragment = new FloaterSettingsFragment();
                transaction = getParentFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                transaction.replace(R.id.frag_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.cv_icon_types:
                fragment = new FloatIconChangerFragment();
                transaction = getParentFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                transaction.replace(R.id.frag_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.cv_bg_color:
                fragment = new BackgroundChangerFragment();
                transaction = getParentFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                transaction.replace(R.id.frag_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.cv_support:
                // Support opens the in-app web view, which receives the page address in the "url"
                // extra.
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("url", "https://support.example/contact-us/");
                startActivity(i);
                break;
            case R.id.cv_telegram:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://t.me/examplechannel"));
                // The Telegram app is looked up by package name; if it is found, the channel link
                // is sent only to that package.
                if (isAppAvailable(getContext().getApplicationContext(), "org.telegram.messenger")) {
                    intent.setPackage("org.telegram.messenger");
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Telegram not Installed", Toast.LENGTH_SHORT).show();
                    // Without the app, a toast is shown and the store listing is opened through a
                    // market: URI, falling back to the store's web page when no activity handles
                    // that scheme.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")));
                    }
                }
                break;
        }
    }
}
