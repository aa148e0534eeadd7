/*
 * Checks CameraActivity's network and signal queries as the Wi-Fi and mobile state change, all in
 * one running activity. Wi-Fi and telephony state come from Robolectric shadows, and
 * GetSignalStrength gives a value in 0..1 taken from Wi-Fi or mobile, whichever is active. The
 * mobile value comes only from the phone-state listener, which the activity registers while it is
 * resumed and removes when it is paused. So a signal change reported while paused leaves the last
 * value in place, and one reported after resume is taken up again.
 */
package com.milevo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/** CameraActivity's signal and network queries, with the phone-state listener following the activity. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivitySignalTest {

    @Test
    public void signalFollowsWifiThenMobileWhileTheActivityRuns() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The telephony shadow records the listener flags, which show whether the activity is
        // listening.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));

        // Wi-Fi joined; Robolectric puts its signal level at half the range: level 49 of 0..99
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A network id other than -1 marks the Wi-Fi connection as joined.
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        assertTrue(activity.isWifiState());
        assertTrue(activity.WifiEnabled());
        // Level 49 of 100 levels gives 49 / 100 = 0.49.
        assertEquals(0.49f, activity.GetSignalStrength(), 0.001f);

        // off Wi-Fi, on mobile: a GSM signal of -103 dBm is the 0.75 step
        shadowOf(info).setNetworkId(-1);
        // The id of -1 and Wi-Fi turned off together take the activity off Wi-Fi for the checks
        // below.
        wifi.setWifiEnabled(false);
        assertFalse(activity.isWifiState());
        assertFalse(activity.WifiEnabled());
        assertTrue(activity.isMobileState());
        // Listening for signal strengths while resumed is what lets the gsm calls below change the
        // reported value.
        assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, phone.getEventFlags());
        gsm(phone, -103);
        assertEquals(0.75f, activity.GetSignalStrength(), 0.001f);
        assertTrue(activity.MobileDataAllowed());
        // Android reads the Secure name from Global; Robolectric keeps it under Secure
        Settings.Secure.putInt(activity.getContentResolver(), "mobile_data", 0);
        assertFalse(activity.MobileDataAllowed());

        // paused, the app stops listening; resumed, it listens again (-113 dBm: 7 of 12 steps above 0.25)
        controller.pause();
        // Pausing removes the listener; the flags fall back to LISTEN_NONE.
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
        gsm(phone, -113);
        // No listener is registered, so the -113 dBm update is missed and the 0.75 from before
        // stays.
        assertEquals(0.75f, activity.GetSignalStrength(), 0.001f);
        controller.resume();
        gsm(phone, -113);
        // After resume the same -113 dBm reading arrives: 0.25 + 0.25 * 7 / 12 = 0.25 + 0.1458,
        // about 0.396.
        assertEquals(0.25f + 0.25f * 7 / 12, activity.GetSignalStrength(), 0.001f);

        // The mobile network is reported as disconnected while Wi-Fi is still off, so no network
        // is active at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        assertFalse(activity.isMobileState());
        // With no active network the strength is exactly 0, whatever mobile value was stored last.
        assertEquals(0f, activity.GetSignalStrength(), 0f);
    }

    /**
     * Puts a SignalStrength holding a single GSM cell with the given RSSI in dBm on the shadow,
     * which passes it to the phone-state listener registered at that moment, if any.
     */
    private static void gsm(ShadowTelephonyManager phone, int dbm) {
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.<CellSignalStrength>of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build())).build());
    }
}
