package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs: debug mode and log policy, device and locale info, network info, utilities. */
public class SettingsInfoJobsTest extends CoreTestBase {

    /**
     * The log policy is written into the launching response's forceRemoteSettings before
     * initialize, so initialize reads it.
     */
    private void initializeWithLogPolicy(String policy) throws Exception {
        JSONObject launching = launching(200);
        launching.getJSONObject("launching").getJSONObject("tcgbClient").getJSONObject("forceRemoteSettings")
                .getJSONObject("log").put("policy", policy);
        gateway.setLaunching(launching);
        initialize(configuration().build());
    }

    @Test
    public void debugModeAndLogPolicySetTheLogLevel() throws Exception {
        // Debug mode set through the bridge's async call must show in both Gamebase and
        // GamebaseSystemInfo.
        DelegateManager.getInstance().getAsync(unityMessage("gamebase://setDebugMode", "{\"isDebugMode\":true}"));
        assertTrue(Gamebase.isDebugMode());
        assertTrue(GamebaseSystemInfo.getInstance().isDebugMode());
        // Under the "SDK" policy the level follows debug mode: VERBOSE while it is on, WARN after
        // it is turned off.
        initializeWithLogPolicy("SDK");
        assertEquals(Logger.VERBOSE, Logger.getLogLevel());
        Gamebase.setDebugMode(false);
        assertFalse(Gamebase.isDebugMode());
        assertEquals(Logger.WARN, Logger.getLogLevel());

        // Debug mode is off here, yet "ON" gives VERBOSE; "OFF" then keeps WARN even with debug
        // mode on, so the policy overrides debug mode in both directions.
        initializeWithLogPolicy("ON");
        assertEquals(Logger.VERBOSE, Logger.getLogLevel());
        initializeWithLogPolicy("OFF");
        Gamebase.setDebugMode(true);
        assertEquals(Logger.WARN, Logger.getLogLevel());
        // Debug mode is static, so it is turned off to keep it from leaking into later tests.
        Gamebase.setDebugMode(false);
    }

    @Test
    public void deviceAndLocaleInfoThroughTheBridge() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // These telephony values come back through the carrier getters; the lower-case SIM ISO
        // "kr" is answered upper-case as "KR".
        shadowOf(telephony).setSimOperator("45005");
        shadowOf(telephony).setNetworkOperatorName("SKTelecom");
        shadowOf(telephony).setSimCountryIso("kr");
        loginAsGuest();

        assertEquals("2.5.0.2", sync("gamebase://getSDKVersion", ""));
        assertEquals("user-7", sync("gamebase://getUserID", ""));
        assertEquals("token-7", sync("gamebase://getAccessToken", ""));
        assertEquals("en", sync("gamebase://getDeviceLanguageCode", ""));
        assertEquals("en", sync("gamebase://getLanguageCode", ""));
        sync("gamebase://setDisplayLanguageCode", "ko");
        assertEquals("ko", sync("gamebase://getDisplayLanguageCode", ""));
        // The display language is put back to "en" so later tests do not inherit "ko".
        Gamebase.setDisplayLanguageCode("en");
        assertEquals("45005", sync("gamebase://getCarrierCode", ""));
        assertEquals("SKTelecom", sync("gamebase://getCarrierName", ""));
        assertEquals("KR", sync("gamebase://getCountryCodeOfUSIM", ""));
        // The device country comes from the test's locale, while the USIM country comes from the
        // SIM values set above.
        assertEquals("US", sync("gamebase://getCountryCodeOfDevice", ""));
        String either = sync("gamebase://getCountryCode", "");
        // getCountryCode may answer with either the USIM country or the device country, so both
        // are accepted.
        assertTrue(either, either.equals("KR") || either.equals("US"));
        assertEquals("{\"isSandbox\":true}", sync("gamebase://isSandbox", ""));
    }

    @Test
    public void theConfiguredDisplayLanguageHoldsFromInitialize() throws Exception {
        // DisplayLanguage keeps a static instance and language set; both are saved here and
        // restored in finally, so other tests keep theirs.
        Field instance = DisplayLanguage.class.getDeclaredField("instance");
        Field languageSet = DisplayLanguage.class.getDeclaredField("languageSet");
        instance.setAccessible(true);
        languageSet.setAccessible(true);
        Object previous = instance.get(null);
        Object previousSet = languageSet.get(null);
        instance.set(null, null); // the language is set up once a process; this test's app is a new one
        // Launching fails, so the "ko" below has to come from the configuration passed to
        // initialize and not from a launching response.
        gateway.fail("launching/getLaunching", -5100201, "launching server error");
        try {
            initialize(configuration().setDisplayLanguageCode("ko").build());
            assertEquals("ko", sync("gamebase://getDisplayLanguageCode", ""));
        } finally {
            gateway.fail("launching/getLaunching", 0, null);
            instance.set(null, previous);
            languageSet.set(null, previousSet);
        }
    }

    @Test
    public void networkInfoAndItsObserverMessage() throws Exception {
        // Clearing networkManager makes activeApp set up the monitor again for this application.
        Field monitor = NetworkMonitor.class.getDeclaredField("networkManager");
        monitor.setAccessible(true);
        monitor.set(NetworkMonitor.getInstance(), null); // the monitor is per process; this test's app is a new one
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        BlockingQueue<ObserverMessage> messages = new LinkedBlockingQueue<>();
        Gamebase.addObserver(messages::add);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow NetworkInfo has no type name of its own, so the field is set directly for
        // getTypeName to return "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The type 1 returned here is ConnectivityManager.TYPE_WIFI.
        assertEquals(1, Gamebase.Network.getType());
        assertEquals("WIFI", Gamebase.Network.getTypeName());
        assertTrue(Gamebase.Network.isConnected());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the type is -1 and isConnected is false.
        assertEquals(-1, Gamebase.Network.getType());
        assertFalse(Gamebase.Network.isConnected());
        // The connectivity broadcast makes the monitor send a "network" observer message carrying
        // the current type (-1).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ObserverMessage message = await(messages);
        assertEquals("network", message.type);
        assertEquals(-1, ((Number) message.data.get("code")).intValue());
    }

    @Test
    public void alertToastAndPermissions() throws Exception {
        BlockingQueue<Integer> clicked = new LinkedBlockingQueue<>();
        Gamebase.Util.showAlert(activity, "Title", "Message", (dialog, which) -> clicked.add(which));
        // The dialog may be shown later on the main thread, so the test waits for it before
        // reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) await(clicked));
        Gamebase.Util.showToast(activity, "Saved", Toast.LENGTH_SHORT);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        // The app starts without the camera permission, so the check fails before any request is
        // made.
        assertFalse(Gamebase.Util.checkPermissions(activity, camera));
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        PermissionsUtil.Callback2 callback = recordingInto(result);
        Gamebase.Util.requestPermissions(activity, camera, callback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), request.getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(GetPermissionsActivity.class, request).setup().get();
        // The permission is granted in the application before the result arrives, so
        // checkPermissions below also sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A GRANTED result calls onSuccess ("granted") and makes the permissions activity finish.
        asking.onRequestPermissionsResult(10, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", await(result));
        assertTrue(asking.isFinishing());
        assertTrue(Gamebase.Util.checkPermissions(activity, camera));

        // The same callback is used again; a DENIED result reaches onFailure with error code 5.
        Gamebase.Util.requestPermissions(activity, camera, callback);
        Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup()
                .get().onRequestPermissionsResult(10, new String[] {Manifest.permission.CAMERA},
                        new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(5, await(result));
    }

    @Test
    public void permissionsAskedFromTheAppAgainFromTheCallbackAndInterrupted() throws Exception {
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        PermissionsUtil.Callback2 again = recordingInto(result);
        // the first request comes from the application; its answer asks once more from the activity
        Gamebase.Util.requestPermissions(RuntimeEnvironment.getApplication(), camera, new PermissionsUtil.Callback2() {
            @Override
            public void onSuccess() {
                result.add("granted at once");
            }

            @Override
            public void onFailure(GamebaseException exception) {
                result.add(exception.getCode());
                Gamebase.Util.requestPermissions(activity, camera, again);
            }
        });
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the request is interrupted: Android answers with empty arrays
        Robolectric.buildActivity(GetPermissionsActivity.class, request).setup().get()
                .onRequestPermissionsResult(10, new String[0], new int[0]);
        // The empty-array result counts as a failure with code 5; onFailure then starts a second
        // request, and its start intent is read from the activity.
        assertEquals(5, await(result));
        Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup()
                .get().onRequestPermissionsResult(10, new String[] {Manifest.permission.CAMERA},
                        new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", await(result));
    }

    /** A permissions callback that puts "granted" or the error's code into the queue. */
    private static PermissionsUtil.Callback2 recordingInto(BlockingQueue<Object> result) {
        return new PermissionsUtil.Callback2() {
            @Override
            public void onSuccess() {
                result.add("granted");
            }

            @Override
            public void onFailure(GamebaseException exception) {
                result.add(exception.getCode());
            }
        };
    }
}
