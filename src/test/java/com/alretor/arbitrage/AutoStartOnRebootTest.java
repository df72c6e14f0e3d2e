/*
 * Sends the boot-completed broadcast twice. The first time floatOnReboot is unset and no service
 * may start; the second time it is true and FloatingViewService must start.
 */
package com.alretor.arbitrage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alretor.arbitrage.services.FloatingViewService;

import org.junit.Test;

/** Job 9: the boot-completed broadcast starts the floater only when floatOnReboot is on. */
public class AutoStartOnRebootTest extends AppTest {

    /**
     * Idling the main looper delivers the broadcast before the queue of started services is read;
     * null means nothing started.
     */
    private Intent reboot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void rebootStartsFloaterOnlyWhenFloatOnReboot() {
        assertNull(reboot());
        prefs.edit().putBoolean("floatOnReboot", true).apply();
        assertEquals(FloatingViewService.class.getName(), reboot().getComponent().getClassName());
    }
}
