/*
 * Checks the install-referrer receiver, which writes the broadcast's "referrer" extra to
 * "__temporary_referrer.data" in the app's external cache dir. The broadcasts are sent with the
 * app's package so they reach its own receiver. The file is read back as UTF-8 after each
 * delivery. One test shows that each broadcast replaces the whole file, and the other that a
 * broadcast with no referrer leaves it empty.
 */
package com.milevo.vpoker.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VPokerReceiverTest {
    @Test
    public void installReferrerBroadcastReplacesTheReferrerFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalCacheDir(), "__temporary_referrer.data");
        // The second referrer is shorter than the first, so reading exactly it back shows the file
        // is replaced, with nothing of the first one left at its end.
        for (String referrer : new String[] {"utm_source=first_campaign", "utm_source=b"}) {
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app.getPackageName()).putExtra("referrer", referrer));
            // Broadcasts are delivered on the main looper, so it is idled before the file is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(referrer, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void broadcastWithoutReferrerEmptiesTheReferrerFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalCacheDir(), "__temporary_referrer.data");
        // Both a broadcast with only an unrelated extra and one with no extras at all must clear
        // the file.
        for (Intent broadcast : new Intent[] {new Intent().putExtra("campaign", "none"), new Intent()}) {
            // Writes a referrer first, so that emptying the file can be seen.
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=first_campaign"));
            app.sendBroadcast(broadcast.setAction("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
            // One idle delivers both queued broadcasts in order, so the file is what the
            // referrer-less one leaves behind.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
