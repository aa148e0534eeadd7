package com.pridalio.android.logncrash.internal;

import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Locale 정보.
 */
public final class LocaleInfo {

    /**
     * Static, so every caller reads the same enabled flag.
     */
    private static FlagStore flagStore = new FlagStore();

    /**
     * 기본 로케일의 언어 코드를 반환한다.
     *
     * @return 언어 코드, 없으면 "Unknown"
     */
    public static String getLanguage() {
        final String language = Locale.getDefault().getLanguage();
        return CommonUtils.orDefault(language, "Unknown");
    }

    /**
     * 유저가 속해있는 네트워크를 제공하는 ISO 국가코드를 반환한다.
     *
     * @param telMgr telephony manager
     *
     * @return ISO 국가코드, 없으면 "Unknown"
     */
    public static String getCountryIso(final TelephonyManager telMgr) {
        // A missing telephony manager short-circuits to the same fallback used for an empty ISO
        // code.
        if (telMgr == null) {
            return "Unknown";
        }
        String iso = telMgr.getNetworkCountryIso();
        return CommonUtils.orDefault(iso, "Unknown");
    }

    /**
     * 실제로 locale 정보를 취득해 줄 것인가를 나타낸다.
     */
    public static boolean isEnabled() {
        return flagStore.isEnabled();
    }
}
