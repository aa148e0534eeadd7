package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Class representing device information.
 */
public class DeviceUtil {


    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Each call returns a new random value, so this is not a stable device identifier.
     */
    public static String getUuid() {
        return CommonUtil.generateUuid();
    }

    /**
     * Device SIM country code.
     */
    public static String getSimCountryIso(Context context) {
        // Each method looks up TelephonyManager again, so results reflect the SIM and network
        // present at call time.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getSimCountryIso();
    }

    /**
     * Device SIM operator mobile country code + mobile network code.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getSimOperator();
    }

    /**
     * Device SIM operator name.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getSimOperatorName();
    }

    /**
     * Current carrier country code.
     */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Current mobile country code + mobile network code.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkOperator();
    }

    /**
     * Current carrier name.
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getAndroidId(Context context) {
        // Can be null; getValidAndroidId turns this and the listed values into null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the androidId unless one of the following conditions applies.
     * 1. The API level is 8 or lower.
     * 2. The androidId is null.
     * 3. The value is "0000000000000000" or "9774d56d682e549c".
     *
     * @return valid androidId or null
     */
    public static String getValidAndroidId(Context context) {
        String androidId = getAndroidId(context);

        // Any of these makes the result null, so callers must handle null. On API 8 or lower the
        // stored value is ignored entirely.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO            // API 레벨 8 이하
                || androidId == null                // android Id 자체가 null 인 경우
                || "0000000000000000".equals(androidId)        // 0000000000000000 인 경우
                || "9774d56d682e549c".equals(androidId)) {    // 9774d56d682e549c인 경우
            androidId = null;
        }
        return androidId;
    }

}
