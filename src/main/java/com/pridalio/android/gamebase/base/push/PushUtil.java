/*
 * Static helpers that report device and app state for push handling: the UTF-8 byte size of a
 * string, the device language from LocaleUtil, the app's display label, whether the app's own
 * process is in the foreground, and whether any screen is on. The methods share no state and do
 * not call each other. getUtf8ByteLength and getAppName catch their exceptions, log them through
 * Logger and return 0 or an empty string instead. isForeground and isScreenOn call the system
 * services directly.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Display;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PushUtil {

    /**
     * Counts encoded bytes, not characters: "abc" gives 3 and "é" gives 2 because it encodes as
     * two bytes. A null string skips encoding and gives 0.
     */
    public static int getUtf8ByteLength(String sSource) {
        int res = 0;
        if (sSource != null) {
            try {
                res = sSource.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                Logger.e("PushUtil", e.toString(), e);
            }
        }

        Logger.v("PushUtil", "getByteOfUTF8Text() returns : " + res);
        return res;
    }

    public static String getDeviceLanguage() {
        return LocaleUtil.getLanguage();
    }

    /**
     * Looks up the label through PackageManager for the app's own package name. Any exception,
     * such as a failed lookup, is logged and the empty string is returned.
     */
    public static String getAppName(Context context) {
        Logger.v("PushUtil", "getAppName()");
        String res = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            res = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            Logger.e("PushUtil", e.toString(), e);
        }

        Logger.v("PushUtil", "getAppName() returns : " + res);
        return res;
    }

    /**
     * Matches each running process by name against this app's process name, and counts it only if
     * its importance is IMPORTANCE_FOREGROUND. A matching entry with a lower importance, or an app
     * process with a different name, leaves the result false.
     */
    public static boolean isForeground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // This list can be null on some devices when nothing is reported, which counts as
        // background.
        final List<RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        boolean bForeground = false;
        final ApplicationInfo ai = context.getApplicationInfo();
        if (list == null) {
            return bForeground;
        }

        // The loop does not stop at a match; once set, the result stays true.
        for (final RunningAppProcessInfo info : list) {
            if (info.processName.equals(ai.processName)
                    && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                Logger.v("PushUtil", "bForeground = true");
                bForeground = true;
            }
        }

        Logger.v("PushUtil", "isForeground() returns : " + bForeground);

        return bForeground;
    }

    public static boolean isScreenOn(@NonNull Context context) {
        boolean isScreenOn;

        // DisplayManager display states are used from API 20 (KITKAT_WATCH) on; older releases
        // fall back to PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            DisplayManager localDisplayManager = (DisplayManager)context
                    .getSystemService(Context.DISPLAY_SERVICE);

            // The screen counts as on if any display is not STATE_OFF.
            Display[] displays = localDisplayManager.getDisplays();
            // Returns at the first display that is not off, so doze states also count as on. An
            // empty array falls through to false.
            for (Display display : displays) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                    Logger.v("PushUtil", "isScreenOn() returns : STATE_ON || "
                            + "STATE_DOZE || STATE_DOZE_SUSPEND");
                    return isScreenOn;
                }
            }

            isScreenOn = false;
            Logger.v("PushUtil", "isScreenOn() returns : STATE_OFF");
        } else {

            PowerManager powerManager = (PowerManager)context
                    .getSystemService(Context.POWER_SERVICE);

            isScreenOn = powerManager.isScreenOn();
            Logger.v("PushUtil", "isScreenOn() returns : " + isScreenOn);
        }
        return isScreenOn;
    }
}
