/*
 * Starts FloatingViewService once the device finishes booting, but only when the "floatOnReboot"
 * preference is true. Android O and later need startForegroundService for this start; older
 * versions use startService.
 */
package com.alretor.arbitrage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.alretor.arbitrage.services.FloatingViewService;

public class AutoStartOnReboot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent intentS = new Intent(context, FloatingViewService.class);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as false, so the service is not started at boot until that
            // preference has been saved as true.
            boolean isFloatOnReboot = pref.getBoolean("floatOnReboot", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isFloatOnReboot) {
                    context.startForegroundService(intentS);
                }
            } else if (isFloatOnReboot) {
                context.startService(intentS);
            }
        }
    }
}
