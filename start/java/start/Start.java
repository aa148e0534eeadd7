package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;

import standin.Gateway;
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
        System.setProperty("start.script", args.length > 0 ? args[0] : "start/default.script");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Start host = new Start();
        host.launch();
        host.play(Files.readAllLines(new File(System.getProperty("start.script", "start/default.script")).toPath(),
                StandardCharsets.UTF_8));
        host.stop();
    }

    Application app;
    Activity activity;
    Gateway gateway;
    PushServers pushServers;
    OnGameIdServer onGame;
    private final Map<String, Object> created = new HashMap<>();
    private Dialog lastDialog;
    private Toast lastToast;
    private int notificationsSeen;

    /** Starts the stand-ins, then the launcher activity as Android would. */
    public Activity launch() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        gateway = new Gateway().start();
        onGame = new OnGameIdServer().start();
        JSONObject launching = new JSONObject(new String(Files.readAllBytes(new File("start/launching.json").toPath()),
                StandardCharsets.UTF_8));
        launching.getJSONObject("launching").getJSONObject("app").getJSONObject("idP").getJSONObject("ongame")
                .put("additional", new JSONObject().put("domain", onGame.domain()).toString());
        gateway.setLaunching(launching);
        pushServers = PushServers.start("push-app-key");
        pushServers.logs.setSettings(LogCollector.settings(true, true, true,
                "[\"http://" + PushServers.LOG_SETTINGS_HOST + "/networkinsight\"]"));
        System.out.println("stand-ins: gateway " + Gateway.PORT + ", push servers 443/80, log collector https://"
                + PushServers.LOG_HOST + "/v2/log (its settings http://" + PushServers.LOG_SETTINGS_HOST
                + "), OnGame id server " + onGame.domain());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1d7e3b5a60"); // a device has one
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        launcher.setComponent(new ComponentName(app, name));
        activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("launched " + name);
        report();
        return activity;
    }

    /** Stops the stand-ins. */
    public void stop() throws Exception {
        gateway.stop();
        pushServers.stop();
        onGame.stop();
    }

    /** Carries out the script, one host action a line; a bad line is reported and the script goes on. */
    public void play(List<String> lines) {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                Object answer = act(line);
                if (answer != NONE) System.out.println("= " + answer);
            } catch (Throwable t) {
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("! " + cause);
            }
            idle(100);
            report();
        }
    }

    private static final Object NONE = new Object();

    private Object act(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "unity": {
                DelegateManager delegates = DelegateManager.getInstance();
                java.lang.reflect.Field sync = DelegateManager.class.getDeclaredField("syncDelegates");
                sync.setAccessible(true);
                if (((Map<?, ?>) sync.get(delegates)).containsKey(new JSONObject(rest).optString("scheme"))) {
                    return delegates.getSync(rest);
                }
                delegates.getAsync(rest);
                return NONE;
            }
            case "server":
                return "sent to " + gateway.push(new JSONObject(rest)) + " client(s)";
            case "push": {
                JSONObject json = new JSONObject(rest);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                }
                Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                String service = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
                FirebaseMessagingService listener = (FirebaseMessagingService) Robolectric
                        .buildService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).create().get();
                listener.onMessageReceived(new RemoteMessage("standin", data));
                return NONE;
            }
            case "call": {
                List<String> parts = split(rest);
                Object target = "activity".equals(parts.get(0)) ? activity : null;
                Class<?> type = target != null ? target.getClass() : Class.forName(parts.get(0));
                return invoke(type, target, parts.get(1), parts.subList(2, parts.size()));
            }
            case "new": {
                Object made = Class.forName(rest.trim()).getConstructor().newInstance();
                created.put(rest.trim(), made);
                return made;
            }
            case "broadcast": {
                List<String> parts = split(rest);
                Intent intent = new Intent(parts.get(0)).setPackage(app.getPackageName());
                for (String pair : parts.subList(1, parts.size())) {
                    int eq = pair.indexOf('=');
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
                app.sendBroadcast(intent);
                return NONE;
            }
            case "network": {
                String state = rest.trim();
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = null;
                for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
                    boolean on = state.equals("both") || state.equals(type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
                    NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                            : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
                    shadowOf(connectivity).setNetworkInfo(type, info);
                    if (on) active = info;
                }
                shadowOf(connectivity).setActiveNetworkInfo(active);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return NONE;
            }
            case "result": {
                List<String> parts = split(rest);
                Intent data = parts.size() > 2 ? new Intent().setData(Uri.parse(parts.get(2))) : null;
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, Integer.parseInt(parts.get(0)), Integer.parseInt(parts.get(1)), data);
                return NONE;
            }
            case "wait":
                idle(Long.parseLong(rest.trim()));
                return NONE;
            default:
                throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private Object invoke(Class<?> type, Object target, String name, List<String> args) throws Exception {
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            if (target == null && !Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), m.getParameterTypes()[i]);
            } catch (IllegalArgumentException wrongType) {
                continue;
            }
            Object answer = m.invoke(target, values);
            return m.getReturnType() == void.class ? NONE : answer;
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private Object convert(String text, Class<?> type) {
        if (text.equals("@activity")) return activity;
        if (text.equals("@app")) return app;
        if (type == String.class) return text;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) {
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
            return Boolean.parseBoolean(text);
        }
        throw new IllegalArgumentException("no " + type.getName() + " from " + text);
    }

    /** Words split at spaces; a "double-quoted text" is one word. */
    private static List<String> split(String text) {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        return words;
    }

    /** Lets the main looper and the background threads run for about that long. */
    void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each dialog, toast or notification shown and each activity started since the last report. */
    void report() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            CharSequence message = null;
            if (dialog instanceof AlertDialog) message = shadowOf((AlertDialog) dialog).getMessage();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + (message != null ? " / " + message : ""));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) app
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationsSeen < posted.size(); notificationsSeen++) {
            android.os.Bundle extras = posted.get(notificationsSeen).extras;
            System.out.println("notification: " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started);
        }
    }
}
