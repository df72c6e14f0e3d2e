/*
 * Holds shared constants (exchange names, app package ids, website links, an email regex) and the
 * on/off state of the floating view. The state is kept in two places: the "isFloatEnabled" key in
 * default shared preferences, and a static field. restartService checks only the field.
 */
package com.alretor.arbitrage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alretor.arbitrage.services.FloatingViewService;

public class GlobalAccess {
    //app name constants
    public static final String Alretor = "Alretor";
    public static final String Binance = "Binance";
    public static final String Huobi = "Huobi";
    public static final String Kucoin = "Kucoin";
    public static final String Gateio = "Gateio";

    //package name constants
    public static final String AlretorPackage = "com.alretor";
    public static final String BinancePackage = "com.binance.dev";
    public static final String HuobiPackage = "pro.huobi";
    public static final String KucoinPackage = "com.kubi.kucoin";
    public static final String GateioPackage = "com.gateio.gateio";

    //in-app website links
    public static final String webAlretor = "https://alretor.com/";
    public static final String webBinance = "https://www.binance.com/en";
    public static final String webHuobi = "https://www.huobi.com/en-us/";
    public static final String webKucoin = "https://www.kucoin.com/";
    public static final String webGateio = "https://www.gate.io/";

    //email pattern here
    public static final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";


    /**
     * Per-process copy that only setFloatEnabled writes. It starts false in every new process,
     * even when the stored preference is true.
     */
    private static boolean isFloatEnabled;

    /**
     * apply() writes the preference asynchronously, while the field changes at once, so
     * restartService sees the new value right away.
     */
    public static void setFloatEnabled(boolean float_enabled, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("isFloatEnabled", float_enabled).apply();
        isFloatEnabled = float_enabled;
    }

    /**
     * Reads the stored preference, not the field, so it reflects values saved in earlier runs; the
     * default is false.
     */
    public static boolean isFloatEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isFloatEnabled", false);
    }

    /**
     * Stopping and then starting the service recreates it. Nothing happens unless
     * setFloatEnabled(true, ...) has run in this process.
     */
    public static void restartService(Context context){
        Intent intent = new Intent(context, FloatingViewService.class);
        if (isFloatEnabled) {
            context.stopService(intent);
            context.startService(intent);
        }
    }

}
