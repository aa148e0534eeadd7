/*
 * Package-level helpers for the app's name, icon and launch intent, and for detecting whether the
 * app declares a push service for GCM, FCM or XG messages whose class extends the matching
 * listener. The service check runs once per process and its result is kept in a static field, so
 * later calls do not query the package manager again.
 */
package com.pridalio.android.pushsdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.List;

public class PackageUtils {

    private static final String GCM_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private static final String FCM_ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final String XG_ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    /**
     * Null means the check has not run yet; after the first call the cached result is returned as
     * it is.
     */
    private static Boolean defaultReceiverFound = null;

    private PackageUtils() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static boolean hasReceiver(Context context, String action, Class<?> listenerClazz) {
        Intent sendIntent = new Intent(action);

        // Matches services, not broadcast receivers, that declare an intent filter for the action.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(sendIntent, 0);
        for (ResolveInfo info: infos) {
            ServiceInfo si = info.serviceInfo;

            try {
                // A service is accepted only if its class loads in this process and is the
                // listener class or a subclass of it; classes that cannot be loaded are skipped.
                Class<?> clazz = Class.forName(si.name);

                if (listenerClazz.isAssignableFrom(clazz)) {
                    PushLogger.logDebug("Found default receiver : " + si.name);
                    return true;
                }
            } catch (ClassNotFoundException ex) {
                // Ignore ClassNotFoundException
            }
        }

        PushLogger.logDebug(String.format("Fail to find default receiver : [%s : %s]", action, listenerClazz.getName()));
        return false;
    }

    public static boolean hasDefaultReceiver(Context context) {
        if (defaultReceiverFound == null) {
            // Short-circuits in the order GCM, FCM, XG, so later checks run only when the earlier
            // ones find nothing.
            defaultReceiverFound = hasGcmReceiver(context) ||
                                   hasFcmReceiver(context) ||
                                   hasXgReceiver(context);
        }

        return defaultReceiverFound;
    }

    public static PendingIntent getLaunchPendingIntent(@NonNull Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same PendingIntent,
        // refreshed with the latest intent.
        return PendingIntent.getActivity(context, 0, getLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent getLaunchIntent(@NonNull Context context) {
        // Copies the launcher intent so the flags below do not change the shared instance. An app
        // without a launcher activity gets an intent for its package alone, which opens nothing.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Intent intent = launchIntent != null ? new Intent(launchIntent) : new Intent().setPackage(context.getPackageName());
        // Together these flags bring an existing instance of the launcher activity to the front
        // and clear activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }

    private static boolean hasGcmReceiver(Context context) {
        return hasReceiver(context, GCM_ACTION, PushSdk.GcmListener.class);
    }

    private static boolean hasFcmReceiver(Context context) {
        return hasReceiver(context, FCM_ACTION, PushSdk.FcmListener.class);
    }

    private static boolean hasXgReceiver(Context context) {
        return hasReceiver(context, XG_ACTION, PushSdk.XgListener.class);
    }

    public static int getDefaultIcon(@NonNull Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // 0 means no icon resource is set in the manifest. It is logged but still returned,
            // and callers also get 0 when the lookup fails.
            if (ai.icon == 0) {
                PushLogger.logErrorMessage("getDefaultIcon,invalid icon(icon must be set in <application> of AndroidManifest.xml)!");
            }

            return ai.icon;
        } catch (Exception e) {
            PushLogger.logError("getDefaultIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
            return 0;
        }
    }
}
