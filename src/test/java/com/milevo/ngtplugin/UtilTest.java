/*
 * Checks Util's static helpers as Unity calls them, with CameraActivity running in the Robolectric
 * app. The first test covers starting other apps and the SMS app, switching Wi-Fi, and reading
 * device name, OS, device ID and user agent. The second test registers game objects for network
 * changes and checks the messages sent to UnityPlayer. Each change is made by setting Wi-Fi and
 * mobile NetworkInfo on the connectivity shadow, broadcasting CONNECTIVITY_ACTION and idling the
 * main looper. A message goes out only when the connected state flips, at most once per object.
 */
package com.milevo.ngtplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.milevo.camera.CameraActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Util's statics as Unity calls them on the running app. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Application app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // Util's helpers are called on a running app, so CameraActivity is launched before each
        // test.
        Robolectric.buildActivity(CameraActivity.class).setup();
        // The activity's setup may already send messages, and the list is static, so it starts
        // each test empty.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void helpersOpenAppsAndDescribeTheDevice() {
        ComponentName main = new ComponentName("com.example.poker", "com.example.poker.Main");
        // Adds a MAIN/LAUNCHER activity for the package, so IsInstalled finds it and OpenApp has a
        // launch intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        Util.Init();
        assertTrue(Util.IsInstalled("com.example.poker"));
        assertFalse(Util.IsInstalled("com.example.absent"));
        Util.OpenApp("com.example.absent");
        // An app that isn't installed starts nothing and raises no exception.
        assertNull(shadowOf(app).getNextStartedActivity());
        Util.OpenApp("com.example.poker");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        Util.OpenSMS("0101234", "come play");
        Intent sms = shadowOf(app).getNextStartedActivity();
        // OpenSMS builds an "sms:" URI from the number and puts the text in the "sms_body" extra.
        assertEquals("sms:0101234", sms.getDataString());
        assertEquals("come play", sms.getStringExtra("sms_body"));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Util.EnableWifi(false);
        assertFalse(wifi.isWifiEnabled());
        Util.EnableWifi(true);
        assertTrue(wifi.isWifiEnabled());

        ShadowBuild.setManufacturer("Milevo");
        ShadowBuild.setModel("M1");
        // The device name is manufacturer, a space, then model.
        assertEquals("Milevo M1", Util.GetDeviceName());
        assertEquals("Android " + Build.VERSION.RELEASE, Util.GetOSName());
        String id = Util.GetUniqueDeviceID();
        assertNotNull(id);
        // A second call returns the same ID.
        assertEquals(id, Util.GetUniqueDeviceID());
        // The user agent is the "http.agent" system property; it is cleared in finally so it can't
        // leak into other tests.
        System.setProperty("http.agent", "Dalvik/2.1.0");
        try {
            assertEquals("Dalvik/2.1.0", Util.GetUserAgent());
        } finally {
            System.clearProperty("http.agent");
        }
    }

    @Test
    public void networkChangesReachEachListenerOncePerChange() {
        // Robolectric starts with mobile connected and Wi-Fi not.
        Util.AddNetworkConnectHandler("Lobby");
        Util.AddNetworkConnectHandler("Hud");
        // Adding "Hud" twice must not double its messages: each change below reaches it once.
        Util.AddNetworkConnectHandler("Hud");

        // The first change, from mobile connected to nothing, sends a disconnect to each object;
        // the same state again sends nothing.
        network(false, false);
        network(false, false);
        // Wi-Fi coming up changes the state back, so each object gets OnNetworkConnect once.
        network(true, false);
        assertEquals(List.of("Lobby OnNetworkDisconnect", "Hud OnNetworkDisconnect",
                "Lobby OnNetworkConnect", "Hud OnNetworkConnect"), sent());
        // losing Wi-Fi and mobile together is a disconnect only
        network(true, true);
        // Going from both connected to none is one flip, so only one disconnect per object is
        // sent.
        network(false, false);
        assertEquals(List.of("Lobby OnNetworkDisconnect", "Hud OnNetworkDisconnect"), sent());

        Util.RemoveNetworkConnectHandler("Lobby");
        Util.RemoveNetworkConnectHandler("Hud");
        // Once both objects are removed, a change sends nothing.
        network(true, false);
        assertEquals(List.of(), sent());
    }

    /**
     * Sets both network states, then broadcasts CONNECTIVITY_ACTION and idles the main looper so
     * the receivers have run before the caller asserts.
     */
    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Arguments are the state, the type, subtype 0, available, and connected; only the last
        // and the state follow the flag.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /**
     * Gives each message as "object method" and then clears the list, so each assert sees only
     * what came after the last call.
     */
    private static List<String> sent() {
        List<String> lines = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.sentMessages) {
            lines.add(m.gameObject + " " + m.method);
        }
        UnityPlayer.sentMessages.clear();
        return lines;
    }
}
