/*
 * Plays a device around an Android app on Robolectric, and Unity's side of the app's plugin, from
 * a text script. launch starts the gateway, the OnGame id server and the push servers, and sets up
 * device state: an id, storage, permissions, camera and browser apps, a media store and a hook on
 * finishSubActivity. It then opens the launcher activity. play sends each line to act, which
 * dispatches on the first word; after each line it idles and calls report. report prints new
 * dialogs, toasts, notifications and starts, runs the app's own activities and services, and pops
 * finished activities, handing back their results. task holds the activity stack with the current
 * activity last, and answer holds the latest value that later lines reach as @answer.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.unity3d.player.UnityPlayer;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import standin.Gateway;
import standin.GatewayAccounts;
import standin.LogCollector;
import standin.OnGameIdServer;
import standin.PushServers;

/**
 * The start: does the Android host's part (Robolectric is the host here) and plays Unity's part from a script.
 * It starts the stand-in servers, launches the manifest's MAIN/LAUNCHER activity, then carries out one host action a
 * line of the script (see README) and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // JUnitCore creates Start itself, so the script path goes through a system property that
        // run() reads back.
        System.setProperty("start.script", args.length > 0 ? args[0] : "start/default.script");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        // Exit code 0 only if the run test passed; each failure's trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Start host = new Start();
        host.launch();
        // The script path is the one main set, or the default when run directly as a test.
        host.play(Files.readAllLines(new File(System.getProperty("start.script", "start/default.script")).toPath(),
                StandardCharsets.UTF_8));
        host.stop();
    }

    Application app;
    /** The current activity: the top of the app's task. */
    Activity activity;
    /** The app's activities as Android's task keeps them, the current one last. */
    private final List<Running> task = new ArrayList<>();
    Gateway gateway;
    PushServers pushServers;
    OnGameIdServer onGame;
    /** The last non-null value that a line returned or a callback received (@answer). */
    private volatile Object answer;
    /**
     * lastDialog and lastToast let report print only new ones; click searches lastDialog's views.
     */
    private Dialog lastDialog;
    private Toast lastToast;
    /**
     * Compared by identity, so report prints each posted Notification object once.
     */
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The last notification that is not a group summary; tap reads its content intent and buttons.
     */
    private Notification lastNotification;
    /**
     * Incremented for each service start and passed as its start id.
     */
    private int serviceStarts;
    /** What other apps' activities were asked for, by request code. */
    private final Map<Integer, Intent> othersAsked = new HashMap<>();
    /**
     * Requests already answered by allow or deny, so the same request is never answered twice.
     */
    private final Set<PermissionsRequest> permissionsAnswered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The device's camera app, which also crops, and its browser. */
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");
    private static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
    /** Android's permissions of protection level normal (granted at install) that apps here ask for. */
    private static final Set<String> NORMAL_PERMISSIONS = Set.of("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.VIBRATE");
    /** The Wi-Fi RSSI for each signal level 0-4 (WifiManager's levels). */
    private static final int[] WIFI_RSSI = {-100, -88, -77, -66, -55};
    /**
     * The current Wi-Fi RSSI: it starts at level 4, signal changes it, and network reuses it when
     * it rebuilds the Wi-Fi connection info.
     */
    private int wifiRssi = WIFI_RSSI[4];

    /** An activity of the app that Android runs, with the request code it was started for (-1: none). */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Running(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Starts the stand-ins, then the launcher activity as Android would. */
    public Activity launch() throws Exception {
        // The BouncyCastle provider is registered with the JCE before any server starts.
        Security.addProvider(new BouncyCastleProvider());
        gateway = new Gateway().start();
        onGame = new OnGameIdServer().start();
        // Must follow starting onGame, because launching() writes onGame.domain() into the
        // description before handing it to the gateway.
        launching(new String(Files.readAllBytes(new File("start/launching.json").toPath()), StandardCharsets.UTF_8));
        pushServers = PushServers.start("push-app-key");
        // The log collector's settings turn on its three switches and list one network-insight URL
        // on the settings host.
        pushServers.logs.setSettings(LogCollector.settings(true, true, true,
                "[\"http://" + PushServers.LOG_SETTINGS_HOST + "/networkinsight\"]"));
        System.out.println("stand-ins: gateway " + Gateway.PORT + ", push servers 443/80, log collector https://"
                + PushServers.LOG_HOST + "/v2/log (its settings http://" + PushServers.LOG_SETTINGS_HOST
                + "), OnGame id server " + onGame.domain());
        app = RuntimeEnvironment.getApplication();
        // as Android: a device id, external storage mounted (kept between plays, as a device keeps it between starts),
        // the user agent, the manifest's normal permissions granted at install, a camera app, a browser, a media store,
        // and a runtime that logs an app thread's uncaught exception
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        File storage = new File(STORAGE).getAbsoluteFile();
        new File(storage, Environment.DIRECTORY_DCIM).mkdirs();
        // External storage and its public directories both point at STORAGE, which is reported as
        // mounted; DCIM is created first.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("http.agent",
                "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")");
        PackageManager packages = app.getPackageManager();
        // Only permissions in NORMAL_PERMISSIONS are granted here; the app's other requests wait
        // for an allow or deny line.
        for (String permission : packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (NORMAL_PERMISSIONS.contains(permission)) shadowOf(app).grantPermissions(permission);
        }
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        // Each filter gets CATEGORY_DEFAULT because implicit activity starts only resolve to
        // filters with it. The browser takes the VIEW filter and the camera takes capture and
        // crop.
        for (IntentFilter filter : new IntentFilter[] {capture, crop, view}) {
            ComponentName handler = filter == view ? BROWSER : CAMERA;
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(packages).addActivityIfNotPresent(handler);
            shadowOf(packages).addIntentFilterForActivity(handler, filter);
        }
        // Registered under MediaStore's authority, so MediaStore URIs resolve to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Class<?> client = Class.forName("android.app.ActivityClient");
        Class<?> clientController = Class.forName("android.app.IActivityClientController");
        // The original controller is kept so that the proxy can forward to it.
        Object system = ReflectionHelpers.callStaticMethod(client, "getActivityClientController");
        ReflectionHelpers.callStaticMethod(client, "setActivityClientController", ClassParameter.from(clientController,
                Proxy.newProxyInstance(clientController.getClassLoader(), new Class<?>[] {clientController}, (proxy, method, args) -> {
                    // Every call except finishSubActivity goes to the original controller.
                    if (!method.getName().equals("finishSubActivity")) return method.invoke(system, args);
                    // The first argument is the caller's token and the third is the request code;
                    // the sub-activity is finished in task instead.
                    finishSubActivity((IBinder) args[0], (Integer) args[2]);
                    return null;
                })));
        // Uncaught exceptions on any thread are printed instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("FATAL EXCEPTION in " + thread.getName() + ": " + e));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first MAIN/LAUNCHER match in the app's package; with none, get(0) throws and launch
        // fails.
        String name = found.get(0).activityInfo.name;
        launcher.setComponent(new ComponentName(app, name));
        // Request code -1: the launcher is not started for a result.
        open(launcher, -1, name);
        // Prints what the launch showed and runs whatever it started in turn.
        report();
        return activity;
    }

    /** The device's external storage, kept between plays; deleting it gives a new device. */
    static final String STORAGE = "target/device-storage";

    /** Stops the stand-ins. */
    public void stop() throws Exception {
        gateway.stop();
        pushServers.stop();
        onGame.stop();
    }

    /** Carries out the script, one host action a line; a bad line is reported and the script goes on. */
    public void play(List<String> lines) {
        for (String line : lines) {
            // Blank lines and # comments are skipped without printing, idling or reporting.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                Object returned = act(line);
                // NONE stands for a line that yields no value, so nothing is printed. A null
                // return is printed as null but does not replace answer.
                if (returned != NONE) System.out.println("= " + returned);
                if (returned != NONE && returned != null) answer = returned;
            } catch (Throwable t) {
                bad(t);
            }
            try {
                // Every line, even a failed one, is followed by about 100 ms of idling and a
                // report.
                idle(100);
                report();
            } catch (Throwable t) {
                bad(t);
            }
        }
    }

    private static void bad(Throwable t) {
        // Unwraps InvocationTargetException so the invoked method's own exception is printed.
        System.out.println("! " + (t instanceof InvocationTargetException ? t.getCause() : t));
    }

    /**
     * A sentinel that compares only to itself, so no value a method returns can be taken for it.
     */
    private static final Object NONE = new Object();

    private Object act(String line) throws Exception {
        // Limit 2 keeps the rest of the line, spaces included, as one string.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "unity": {
                DelegateManager delegates = DelegateManager.getInstance();
                // The private syncDelegates map is read by reflection to learn whether the
                // request's scheme has a synchronous handler.
                Field sync = DelegateManager.class.getDeclaredField("syncDelegates");
                sync.setAccessible(true);
                if (((Map<?, ?>) sync.get(delegates)).containsKey(new JSONObject(rest).optString("scheme"))) {
                    // A synchronous request returns its result at once, and it becomes the answer.
                    return delegates.getSync(rest);
                }
                // Otherwise the request goes the asynchronous way, and its reply reaches Unity
                // later through UnityPlayer.
                delegates.getAsync(rest);
                return NONE;
            }
            case "gateway": {
                List<String> parts = split(rest);
                try {
                    // The first word names a Gateway method that takes the remaining words as
                    // arguments.
                    return invoke(Gateway.class, gateway, parts.get(0), parts.subList(1, parts.size()));
                } catch (NoSuchMethodException notGateways) {
                    // If Gateway has no fitting method, the same call is tried on the
                    // GatewayAccounts for this gateway.
                    return invoke(GatewayAccounts.class, GatewayAccounts.of(gateway), parts.get(0), parts.subList(1, parts.size()));
                }
            }
            case "server":
                // The JSON is pushed through the gateway, and the reply says how many clients
                // received it.
                return "sent to " + gateway.push(new JSONObject(rest)) + " client(s)";
            case "push": {
                String service = null;
                // An optional listener class name may come before the JSON; a line that starts
                // with a brace has none.
                if (!rest.startsWith("{")) {
                    service = rest.split("\\s+", 2)[0];
                    rest = rest.substring(service.length()).trim();
                }
                JSONObject json = new JSONObject(rest);
                Map<String, String> data = new HashMap<>();
                Bundle bundle = new Bundle();
                // Each key goes into both forms, so whichever listener type runs gets the same
                // data.
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                    bundle.putString(key, json.getString(key));
                }
                if (service == null) {
                    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                    // Without a class name, the first service in the app's package that handles
                    // MESSAGING_EVENT is used; with none, get(0) throws.
                    service = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
                }
                Service listener = Robolectric.buildService(Class.forName(service).asSubclass(Service.class)).create().get();
                // A GCM listener receives the bundle; any other class is cast to
                // FirebaseMessagingService, and a class that is neither makes a
                // ClassCastException, which play reports.
                if (listener instanceof GcmListenerService) {
                    ((GcmListenerService) listener).onMessageReceived("standin", bundle);
                } else {
                    ((FirebaseMessagingService) listener).onMessageReceived(new RemoteMessage("standin", data));
                }
                return NONE;
            }
            case "call": {
                List<String> parts = split(rest);
                // activity and @answer give an instance call; any other first word is taken as a
                // class name for a static call.
                Object target = "activity".equals(parts.get(0)) ? activity : "@answer".equals(parts.get(0)) ? answer : null;
                Class<?> type = target != null ? target.getClass() : Class.forName(parts.get(0));
                return invoke(type, target, parts.get(1), parts.subList(2, parts.size()));
            }
            case "new": {
                List<String> parts = split(rest);
                // A null method name makes invoke choose among the constructors.
                return invoke(Class.forName(parts.get(0)), null, null, parts.subList(1, parts.size()));
            }
            case "broadcast": {
                List<String> parts = split(rest);
                // Each key=value word becomes a string extra; setPackage keeps the broadcast
                // inside the app.
                app.sendBroadcast(extras(new Intent(parts.get(0)).setPackage(app.getPackageName()), parts.subList(1, parts.size())));
                return NONE;
            }
            case "network": {
                // wifi or mobile turns on that one type, both turns on both, and any other word
                // turns both off.
                String state = rest.trim();
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = null;
                for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
                    boolean on = state.equals("both") || state.equals(type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
                    NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                            : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
                    // mTypeName is set by reflection so that getTypeName reports WIFI or MOBILE.
                    ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
                    shadowOf(connectivity).setNetworkInfo(type, info);
                    // Wi-Fi comes second in the loop, so with both on it becomes the active
                    // network; with neither, the active network is null.
                    if (on) active = info;
                }
                shadowOf(connectivity).setActiveNetworkInfo(active);
                boolean wifiOn = state.equals("wifi") || state.equals("both");
                WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                WifiInfo joined = ShadowWifiInfo.newInstance();
                // Network id 1 means joined and -1 means not; the RSSI stays at the last signal
                // level.
                shadowOf(joined).setNetworkId(wifiOn ? 1 : -1);
                shadowOf(joined).setRssi(wifiRssi);
                // Wi-Fi is only switched on here, never off.
                if (wifiOn) wifi.setWifiEnabled(true);
                shadowOf(wifi).setConnectionInfo(joined);
                // Receivers registered for connectivity changes see the new state when the looper
                // runs.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return NONE;
            }
            case "result": {
                List<String> parts = split(rest);
                boolean uri = parts.size() > 2 && parts.get(2).matches("[a-zA-Z][\\w+.-]*:.*");
                // With only a request code and a result code, data is null; otherwise the
                // key=value words after any URI become string extras.
                Intent data = parts.size() > 2 ? extras(new Intent(), parts.subList(uri ? 3 : 2, parts.size())) : null;
                if (uri) data.setData(Uri.parse(parts.get(2)));
                int requestCode = Integer.parseInt(parts.get(0));
                // Removed so each outside request is answered once.
                Intent asked = othersAsked.remove(requestCode);
                // An OK answer with no data to a request the camera handled gets the camera's own
                // output from cameraAnswer.
                if (data == null && asked != null && Integer.parseInt(parts.get(1)) == Activity.RESULT_OK
                        && CAMERA.equals(app.getPackageManager().resolveActivity(asked, 0).getComponentInfo().getComponentName())) {
                    data = cameraAnswer(asked);
                }
                // onActivityResult is protected, so it is called by reflection on the current
                // activity itself.
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, Integer.parseInt(parts.get(1)), data);
                return NONE;
            }
            case "signal": {
                // The level (0 to 4) indexes both tables. signal 2, for example, gives GSM RSSI
                // -101, Wi-Fi RSSI -77 and 0.5 as the percent. A level outside 0 to 4 throws
                // before anything changes.
                int[] rssi = {-113, -105, -101, -93, -85};
                int level = Integer.parseInt(rest.trim());
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder
                        .newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi[level]).build())).build());
                wifiRssi = WIFI_RSSI[level];
                WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                // The current connection info gets the new RSSI and is set back.
                WifiInfo joined = wifi.getConnectionInfo();
                shadowOf(joined).setRssi(wifiRssi);
                shadowOf(wifi).setConnectionInfo(joined);
                ShadowWifiManager.setSignalLevelInPercent(level / 4f); // Robolectric's WifiManager.calculateSignalLevel reads this
                return NONE;
            }
            case "allow":
            case "deny": {
                // Walks from the top of the task down and answers the first activity whose last
                // request is not yet answered.
                for (int i = task.size() - 1; i >= 0; i--) {
                    Activity asking = task.get(i).controller.get();
                    PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                    if (request == null || !permissionsAnswered.add(request)) continue;
                    int[] results = new int[request.requestedPermissions.length];
                    // Every permission of the request gets the same answer.
                    Arrays.fill(results, words[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    // The app's permission state changes too, so later checks agree with the
                    // answer.
                    if (words[0].equals("allow")) shadowOf(app).grantPermissions(request.requestedPermissions);
                    else shadowOf(app).denyPermissions(request.requestedPermissions);
                    asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    return NONE;
                }
                // Thrown when no activity in the task has an open request.
                throw new IllegalStateException("no permission request to answer");
            }
            case "gallery": {
                File picture = new File(rest.trim()).getAbsoluteFile();
                if (!picture.isFile()) throw new FileNotFoundException(picture.toString());
                // The id in the returned URI is the picture's 1-based position, which
                // Gallery.picture reads back.
                Gallery.pictures.add(picture);
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.pictures.size());
            }
            case "token": {
                for (String store : new String[] {"com.google.firebase.iid.standin", "com.google.android.gms.iid.standin"}) {
                    // Both instance-id stores are cleared before the token services start.
                    app.getSharedPreferences(store, Context.MODE_PRIVATE).edit().clear().commit();
                }
                for (String action : new String[] {"com.google.firebase.INSTANCE_ID_EVENT", "com.google.android.gms.iid.InstanceID"}) {
                    // The two starts are only recorded here; report runs them after the line, as
                    // services of the app.
                    app.startService(new Intent(action).setPackage(app.getPackageName()));
                }
                return NONE;
            }
            case "back":
                activity.onBackPressed();
                return NONE;
            case "click": {
                // The words are joined again with single spaces, so quotes only group and the text
                // is matched without them.
                String text = String.join(" ", split(rest));
                // With no dialog shown yet, find gets null and returns null, so the line fails.
                View button = find(lastDialog == null ? null : lastDialog.getWindow().getDecorView(), text);
                if (button == null) throw new IllegalArgumentException("no button " + text + " in the last dialog");
                button.performClick();
                return NONE;
            }
            case "background":
            case "foreground":
                foreground(words[0].equals("foreground"));
                return NONE;
            case "tap": {
                // tap alone sends the content intent; tap N sends button N counted from 1, so tap
                // 2 sends actions[1]. The starts it causes are not for a result, hence
                // runStarted(false).
                if (lastNotification == null) throw new IllegalStateException("no notification posted");
                (rest.isEmpty() ? lastNotification.contentIntent : lastNotification.actions[Integer.parseInt(rest.trim()) - 1].actionIntent).send();
                runStarted(false);
                return NONE;
            }
            case "crash": {
                String message = rest;
                // Thrown on its own thread named app-worker, so the default handler prints it.
                Thread thread = new Thread(() -> {
                    throw new RuntimeException(message);
                }, "app-worker");
                thread.start();
                // Joined so the crash is printed before the next line runs.
                thread.join();
                return NONE;
            }
            case "launching":
                // An argument starting with a brace is the description itself; anything else is a
                // file path.
                launching(rest.startsWith("{") ? rest : new String(Files.readAllBytes(new File(rest.trim()).toPath()), StandardCharsets.UTF_8));
                return NONE;
            case "form": {
                // The first WebView in the current activity, and the URL it loaded last.
                WebView web = find(activity.getWindow().getDecorView(), WebView.class);
                String page = shadowOf(web).getLastLoadedUrl();
                // Redirects are not followed, so the Location header can be passed to the page's
                // WebViewClient.
                OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
                String html;
                try (Response shown = browser.newCall(new Request.Builder().url(page).build()).execute()) {
                    html = shown.body().string();
                }
                // Keeps the inputs in page order, so the body posts them in that order.
                Map<String, String> fields = new LinkedHashMap<>();
                Matcher input = Pattern.compile("<input([^>]*)>").matcher(html);
                while (input.find()) {
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
                    Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
                    // &amp; is decoded last, so &amp;lt; becomes &lt; and not <. An input without
                    // a value is posted as an empty string.
                    if (name.find()) fields.put(name.group(1), value.find() ? value.group(1).replace("&quot;", "\"")
                            .replace("&lt;", "<").replace("&amp;", "&") : "");
                }
                // key=value words from the line replace or add fields; a word without = throws.
                for (String pair : split(rest)) fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                FormBody.Builder form = new FormBody.Builder();
                fields.forEach(form::add);
                Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
                // The form's action is resolved against the page URL; with no action the form is
                // posted back to the page.
                String target = action.find() ? HttpUrl.get(page).resolve(action.group(1)).toString() : page;
                try (Response sent = browser.newCall(new Request.Builder().url(target).post(form.build()).build()).execute()) {
                    String next = sent.header("Location");
                    // The redirect is loaded in the WebView unless its client takes the URL over.
                    if (next != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next)) web.loadUrl(next);
                    // The line's value is the status code and any Location header.
                    return sent.code() + (next != null ? " " + next : "");
                }
            }
            case "wait":
                // Idles for that many milliseconds.
                idle(Long.parseLong(rest.trim()));
                return NONE;
            default:
                throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    /**
     * Calls the method (or, with no name, the constructor) whose parameters take the arguments, preferring the overload
     * that converts fewest of them (a JSON text goes to an object parameter before a String one, a text to a String
     * before a Throwable).
     */
    private Object invoke(Class<?> type, Object target, String name, List<String> args) throws Exception {
        Executable best = null;
        Object[] bestValues = null;
        int bestCost = Integer.MAX_VALUE;
        // With no method name the constructors are the candidates; otherwise the public methods,
        // inherited ones included.
        for (Executable m : name == null ? type.getConstructors() : type.getMethods()) {
            // A candidate must have the given name, when there is one, and exactly as many
            // parameters as there are words.
            if (name != null && !m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            // A static call names a class, not an instance, so instance methods are left out.
            if (name != null && target == null && !Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = new Object[args.size()];
            int cost = 0;
            try {
                for (int i = 0; i < values.length; i++) {
                    Class<?> parameter = m.getParameterTypes()[i];
                    String text = args.get(i);
                    values[i] = convert(text, parameter, m.getGenericParameterTypes()[i]);
                    // Each argument given to an Object or Throwable parameter, or JSON text given
                    // to a String parameter, costs one. With foo(String) and foo(Map) and the
                    // argument {"a":1}, the String form costs 1 and the Map form 0, so Map wins.
                    if (Throwable.class.isAssignableFrom(parameter) || parameter == Object.class
                            || parameter == String.class && (text.startsWith("{") || text.startsWith("["))) cost++;
                }
            } catch (RuntimeException | ReflectiveOperationException wrongType) {
                continue;
            }
            // Strictly less: on a tie the candidate found first by reflection wins.
            if (cost < bestCost) {
                best = m;
                bestValues = values;
                bestCost = cost;
            }
        }
        // Thrown when no candidate fits, so the gateway case can fall back to GatewayAccounts.
        if (best == null) throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
        if (best instanceof Constructor) return ((Constructor<?>) best).newInstance(bestValues);
        Object returned = ((Method) best).invoke(target, bestValues);
        // A void method gives NONE, so play prints nothing and keeps the previous answer.
        return ((Method) best).getReturnType() == void.class ? NONE : returned;
    }

    private Object convert(String text, Class<?> type, Type generic) throws ReflectiveOperationException {
        // Special words come first: @activity, @unity (Unity's current activity), @app, @answer
        // and @answer.field paths, and @callback for interface types only.
        Object given = text.equals("@activity") ? activity : text.equals("@unity") ? UnityPlayer.currentActivity
                : text.equals("@app") ? app : text.startsWith("@answer") ? answer
                : text.equals("@callback") && type.isInterface() ? callback(type) : NONE;
        if (text.startsWith("@answer.")) {
            // Each dot step reads a public field of the previous value; a null on the way throws.
            for (String field : text.substring("@answer.".length()).split("\\.")) given = given.getClass().getField(field).get(given);
        }
        if (given != NONE || text.equals("@callback")) {
            // A special value must fit the parameter; a primitive parameter accepts its wrapper.
            // @callback for a type that is not an interface ends here with an exception.
            if (type.isInstance(given) || type.isPrimitive() && given != null
                    && MethodType.methodType(type).wrap().returnType().isInstance(given)) return given;
            throw new IllegalArgumentException("no " + type.getName() + " from " + text);
        }
        // Text goes as it is to a String parameter, and to an Object parameter unless it looks
        // like JSON.
        if (type == String.class || type == Object.class && !text.startsWith("{") && !text.startsWith("[")) return text;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) {
            // Only true or false exactly; Boolean.parseBoolean alone would turn any other word
            // into false.
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
            return Boolean.parseBoolean(text);
        }
        if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), text);
        // A Throwable parameter that can hold a RuntimeException gets one with the text as its
        // message.
        if (Throwable.class.isAssignableFrom(type) && type.isAssignableFrom(RuntimeException.class)) {
            return new RuntimeException(text);
        }
        if (!type.isPrimitive() && (text.startsWith("{") || text.startsWith("["))) {
            // JSON is parsed into the full generic type; whole numbers become Long and others
            // Double instead of Gson's default Double.
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(text, generic);
        }
        // Any other pairing fails, which drops the candidate in invoke.
        throw new IllegalArgumentException("no " + type.getName() + " from " + text);
    }

    /**
     * Implements a Java interface as Unity's AndroidJavaProxy does: prints each call, keeps its last non-null argument
     * as the answer, and returns the default of the method's return type.
     */
    private Object callback(Class<?> type) {
        // The simple name with $ shown as a dot: Outer$Listener prints as Outer.Listener.
        String name = type.getName().substring(type.getName().lastIndexOf('.') + 1).replace('$', '.');
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's methods act on identity, and toString gives "callback" with the name.
                if (method.getName().equals("equals")) return proxy == args[0];
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callback " + name;
            }
            List<String> printed = new ArrayList<>();
            for (Object argument : args == null ? new Object[0] : args) {
                printed.add(String.valueOf(argument));
                // Only non-null arguments replace answer; the last one wins.
                if (argument != null) answer = argument;
            }
            System.out.println("callback " + name + "." + method.getName() + "(" + String.join(", ", printed) + ")");
            Class<?> returns = method.getReturnType();
            // For a primitive return type, element 0 of a new one-element array gives its default,
            // 0 or false; void and object types give null.
            return returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : null;
        });
    }

    /** The intent with each key=value pair as a string extra. */
    private static Intent extras(Intent intent, List<String> pairs) {
        for (String pair : pairs) {
            // A word without = gives -1, and substring throws; play reports the line.
            int eq = pair.indexOf('=');
            intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    /** Words split at spaces; a "double-quoted text" is one word. */
    private static List<String> split(String text) {
        List<String> words = new ArrayList<>();
        // Example: a "b c" d gives a, b c and d. Quotes cannot be escaped, and "" gives an empty
        // word.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        return words;
    }

    /** Lets the main looper and the background threads run for about that long. */
    void idle(long millis) {
        // Runs at least one step even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            // Each step advances the main looper 20 ms of its clock, then sleeps 20 ms of real
            // time so background threads can work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and skips the final drain.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever is due now on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints each dialog, toast or notification shown and each activity or service started since the last report, and
     * does Android's part for them: runs the app's activities and services, and hands a finished activity's result back.
     */
    void report() throws Exception {
        // Only the latest dialog is seen, so if two open between reports only the second is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            StringBuilder shown = new StringBuilder("dialog: " + shadowOf(dialog).getTitle());
            if (dialog instanceof AlertDialog) {
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                if (message != null) shown.append(" / ").append(message);
                // Visible buttons are listed in positive, neutral, negative order, as click can
                // find them.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) shown.append(" [").append(button.getText()).append("]");
                }
            }
            System.out.println(shown);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Every notification now posted is looked at; ones printed before are skipped.
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (!notificationsSeen.add(posted)) continue;
            // Group summaries are printed but never become the tap target.
            if ((posted.flags & Notification.FLAG_GROUP_SUMMARY) == 0) lastNotification = posted;
            System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + posted.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (posted.actions == null ? "" : " (" + posted.actions.length + " buttons)"));
        }
        // Activity starts are handled before service starts and count as for a result, with their
        // request codes.
        runStarted(true);
        // Drains the recorded service starts. Only services of the app's own package are run, each
        // with the next start id; the others are only printed.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + service);
            ResolveInfo target = app.getPackageManager().resolveService(service, 0);
            if (target != null && target.serviceInfo.packageName.equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(target.serviceInfo.name).asSubclass(Service.class), service)
                        .create().startCommand(0, ++serviceStarts);
            }
        }
        // Keeps going while the new current activity is also finishing, so several finished
        // activities are popped in one report.
        while (!task.isEmpty() && activity.isFinishing()) {
            Running done = task.remove(task.size() - 1);
            done.controller.pause();
            // The result is read after pause and before the finished activity is stopped and
            // destroyed.
            int resultCode = shadowOf(done.controller.get()).getResultCode();
            Intent data = shadowOf(done.controller.get()).getResultIntent();
            if (task.isEmpty()) {
                // activity keeps the finished instance; the loop ends because task is empty.
                foreground(false); // the app has no activity left: its process stays, in the background
            } else {
                Running under = task.get(task.size() - 1);
                activity = under.controller.get();
                // The result is delivered to the activity below before it restarts and resumes,
                // and only if it asked for that request code.
                if (done.requestCode >= 0) shadowOf(activity).internalCallDispatchActivityResult(null, done.requestCode, resultCode, data);
                under.controller.restart().resume();
            }
            done.controller.stop().destroy();
            // The result code is printed only for an activity started for a result; the data
            // intent and its extras only when present.
            System.out.println("activity finished: " + done.controller.get().getClass().getName()
                    + (done.requestCode >= 0 ? " (result " + resultCode + (data != null ? " " + data + " " + data.getExtras() : "") + ")" : ""));
        }
    }

    /** Prints each activity started since the last look and runs the app's own; a notification's is not for a result. */
    private void runStarted(boolean forResult) throws Exception {
        // Opening an activity can start more, so the loop repeats until a round finds none. Each
        // round reads the starts recorded on the then-current activity, which open may have
        // changed.
        for (List<IntentForResult> started = new ArrayList<>(); ; started.clear()) {
            for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                shadowOf(app).getNextStartedActivity(); // the same start, kept in a second list (both newest first)
                // Inserting at the front turns the newest-first list into the order of starting.
                started.add(0, next);
            }
            if (started.isEmpty()) return;
            for (IntentForResult start : started) {
                // -1 drops the request code, so no result is handed back for this start.
                int requestCode = forResult ? start.requestCode : -1;
                ResolveInfo target = app.getPackageManager().resolveActivity(start.intent, 0);
                // Own activities are run here; other apps' activities are only printed, with their
                // package and any data URI.
                boolean own = target != null && target.activityInfo.packageName.equals(app.getPackageName());
                System.out.println("activity started" + (requestCode >= 0 ? " for result " + requestCode : "") + ": " + start.intent
                        + (target == null || own ? "" : " in " + target.activityInfo.packageName
                                + (start.intent.getData() != null ? " " + start.intent.getData() : "")));
                if (own) {
                    open(start.intent, requestCode, target.activityInfo.name);
                } else if (target != null && requestCode >= 0) {
                    // Kept so a result line can answer it; a start that resolves nowhere is only
                    // printed.
                    othersAsked.put(requestCode, start.intent);
                }
            }
        }
    }

    /**
     * Runs an activity of the app as Android does, bringing the app to the foreground: an instance already in the task
     * takes a SINGLE_TOP / CLEAR_TOP / REORDER_TO_FRONT intent through onNewIntent (those above it finish), the root's
     * own launch intent without those flags brings the task to the front as it is; else a new instance is created and
     * set going over the current one, which stops.
     */
    private void open(Intent intent, int requestCode, String className) throws Exception {
        // Comes first, so a backgrounded app's top activity is restarted before any new one goes
        // over it.
        foreground(true);
        for (int i = task.size() - 1; i >= 0; i--) {
            Running running = task.get(i);
            if (!running.controller.get().getClass().getName().equals(className)) continue;
            // Without SINGLE_TOP, CLEAR_TOP or REORDER_TO_FRONT, only the root's own launch intent
            // reuses an instance; anything else makes a new one.
            if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) == 0) {
                if (i == 0 && intent.filterEquals(running.intent)) {
                    System.out.println("task to the front");
                    return;
                }
                break;
            }
            // Example: with task [Main, A, B] and a CLEAR_TOP intent for A, B finishes, report
            // pops it and resumes A, and A then gets onNewIntent.
            for (int j = task.size() - 1; j > i; j--) task.get(j).controller.get().finish();
            report();
            running.controller.pause().newIntent(intent).resume();
            System.out.println("activity new intent: " + className);
            return;
        }
        // Android's order: the old top pauses, the new activity is created and resumed, then the
        // old top stops.
        if (!task.isEmpty()) task.get(task.size() - 1).controller.pause();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
        if (!task.isEmpty()) task.get(task.size() - 1).controller.stop();
        System.out.println("activity running: " + className);
        task.add(new Running(controller, intent, requestCode));
        activity = controller.get();
    }

    /** Android's finishActivity: the activity started for that request code by the one with that token finishes. */
    private void finishSubActivity(IBinder token, int requestCode) {
        // Starts at 1 because the starter is always the entry right below the activity it started;
        // the token is compared by identity with mToken.
        for (int i = 1; i < task.size(); i++) {
            if (task.get(i).requestCode == requestCode && ReflectionHelpers.getField(task.get(i - 1).controller.get(), "mToken") == token) {
                task.get(i).controller.get().finish();
            }
        }
    }

    /**
     * The device's camera app answers as it does: a capture writes its photo (a plain picture) to the output file, a
     * crop scales the picture to the size asked, writes it to the output file and hands it back when asked to.
     */
    private static Intent cameraAnswer(Intent asked) throws Exception {
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A capture gives a blank 640x480 picture. A crop decodes the file at the data URI's path
        // and scales it to outputX by outputY, 200 by 200 when these are not given.
        Bitmap picture = MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()) ? Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                : Bitmap.createScaledBitmap(BitmapFactory.decodeFile(asked.getData().getPath()),
                        asked.getIntExtra("outputX", 200), asked.getIntExtra("outputY", 200), true);
        if (output != null) {
            // Written as JPEG at quality 90, and only when an output URI was given.
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Without return-data true the result carries no data intent.
        return asked.getBooleanExtra("return-data", false) ? new Intent().putExtra("data", picture) : null;
    }

    /** The device's media store: the pictures that `gallery` put in, their paths as `_data`. */
    public static class Gallery extends ContentProvider {
        /**
         * Filled by the gallery line: the picture with id N is pictures[N - 1].
         */
        static final List<File> pictures = new ArrayList<>();

        private static File picture(Uri uri) throws FileNotFoundException {
            long id = ContentUris.parseId(uri);
            // An id outside 1 to the count throws FileNotFoundException, for example 0 or one past
            // the last picture.
            if (id < 1 || id > pictures.size()) throw new FileNotFoundException(uri.toString());
            return pictures.get((int) id - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            try {
                // An unknown id gives an empty cursor with the two columns.
                rows.addRow(new Object[] {ContentUris.parseId(uri), picture(uri).getPath()});
            } catch (FileNotFoundException noSuchPicture) {
                // no row
            }
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private boolean isForeground() {
        List<RunningAppProcessInfo> processes = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // An empty process list counts as background; otherwise the first process's importance
        // decides.
        return !processes.isEmpty() && processes.get(0).importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** The app's process comes to the foreground or goes to the background, as ActivityManager reports it. */
    private void foreground(boolean front) {
        // The top activity's lifecycle moves only when the state changes: restart and resume going
        // to the front, pause and stop going back.
        if (!task.isEmpty() && front != isForeground()) {
            ActivityController<? extends Activity> top = task.get(task.size() - 1).controller;
            if (front) top.restart().resume();
            else top.pause().stop();
        }
        // The old state has to be read before this replaces the process list with one entry marked
        // FOREGROUND or CACHED.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getApplicationInfo().processName, Process.myPid(), null);
        process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The first view under root of that type, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, the root first, then each child in order.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Gives the gateway stand-in a launching description, ongame's id server being the start's own. */
    private void launching(String description) throws JSONException {
        JSONObject launching = new JSONObject(description);
        JSONObject onGameIdP = launching;
        // Walks launching, app, idP, ongame in turn; a missing level leaves the description
        // unchanged.
        for (String key : new String[] {"launching", "app", "idP", "ongame"}) onGameIdP = onGameIdP == null ? null : onGameIdP.optJSONObject(key);
        // additional is set as a JSON string, not an object, holding the OnGame id server's
        // domain.
        if (onGameIdP != null) onGameIdP.put("additional", new JSONObject().put("domain", onGame.domain()).toString());
        gateway.setLaunching(launching);
    }

    /** The shown view under root whose text is that, or null. */
    private static View find(View root, String text) {
        // Only a shown TextView whose whole text is equal matches; a Button is a TextView, so
        // dialog buttons are found this way.
        if (root instanceof TextView && root.isShown() && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
