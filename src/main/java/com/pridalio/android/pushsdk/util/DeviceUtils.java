package com.pridalio.android.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

/**
 * 디바이스 정보 제공 유틸리티
 */
public final class DeviceUtils {

    /**
     * 디바이스 식별자 키
     */
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * 생성자 막기
     */
    private DeviceUtils() {}

    /**
     * 디바이스 OS 버전 반환
     * e.g. 1.6
     *
     * @return 버전 정보
     */
    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 디바이스 고유 식별자 반환
     * 단, Android ID가 Null 또는 정해진 상수와 일치하면 고유 식별자를 직접 생성하고
     * 이 값은 최초 1회 생성 후 사용하게 된다.
     * <p>
     * uuid 포맷 유의, e.g. 01234567-0123-0123-0123-0123456789abc
     * (Base64등으로 인코딩하면 uuid전용 정보 식별 시 곤란함)
     * </p>
     *
     * @param context
     * @return 디바이스 고유 식별자
     */
    public synchronized static String getDeviceId(@NonNull Context context) {
        // The id is created once and stored, so later calls return the same value even if the
        // Android ID changes.
        final SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String savedId = prefs.getString(DEVICE_ID_KEY, null);

        if (savedId == null) {
            String hardwareDeviceId = getAndroidId(context);
            if (TextUtils.isEmpty(hardwareDeviceId)) {
                // With no usable Android ID the id is random and stays stable only while the
                // preference survives.
                savedId = UUID.randomUUID().toString();
            } else {
                try {
                    // A name-based UUID makes the same Android ID always map to the same device
                    // id.
                    savedId = UUID.nameUUIDFromBytes(hardwareDeviceId.getBytes("UTF-8")).toString();
                } catch (UnsupportedEncodingException ex) {
                    savedId = UUID.randomUUID().toString();
                }
            }

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEVICE_ID_KEY, savedId);
            editor.apply();
        }

        return savedId;
    }

    private static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 현재 국가 코드 반환, e.g. KR
     *
     * @param context
     * @return 국가 코드
     */
    public static String getCountryCode(Context context) {
        // Country order: SIM country, then locale country, then "ZZ"; SIM and locale values come
        // back upper-cased.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return Locale.getDefault().getCountry();
        }

        final String countryCode = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(countryCode)) {
            String localeCountry = Locale.getDefault().getCountry();
            if (TextUtils.isEmpty(localeCountry)) {
                return "ZZ";
            }

            return localeCountry.toUpperCase();
        }

        return countryCode.toUpperCase();
    }

    /**
     * 디바이스의 모델명 반환
     *
     * @return 모델명
     */
    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * 현재 사용중인 통신사업자의 이름 반환
     *
     * @param context
     * @return 통신사업자
     */
    private static String getOperatorName(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // Without telephony the name is empty rather than null.
            return "";
        }

        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * 애플리케이션 패키지명 반환
     *
     * @param context
     * @return 패키지명
     */
    private static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static String getAndroidId(@NonNull Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // These specific values are rejected as unusable, as are null and API 8 and lower, so the
        // caller falls back to a random id.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ||
                androidId == null ||
                "0000000000000000".equals(androidId) ||
                "9774d56d682e549c".equals(androidId)) {
            return null;
        } else {
            return androidId;
        }
    }
}
