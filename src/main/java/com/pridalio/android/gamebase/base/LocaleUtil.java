package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * Class defining locale information of device.
 *
 */
public class LocaleUtil {

    public static Locale getLocale() {
        // Read on every call, so a Locale.setDefault change is seen by the next call.
        return Locale.getDefault();
    }

    /**
     * Language code of the default locale.
     */
    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * Country code of the default locale.
     */
    public static String getCountry() {
        // Returns the empty string when the default locale has no country.
        return getLocale().getCountry();
    }
}
