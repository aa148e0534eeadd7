package com.pridalio.android.logncrash.internal;

import java.util.UUID;

/**
 * String helpers of NeloLog: the same as CommonUtils' orDefault and formatUuid.
 */
final class StringUtil {
    /**
     * Private, since the class holds only static helpers.
     */
    private StringUtil() {
    }

    static String formatValue(String value, String defaultValue) {
        return CommonUtils.orDefault(value, defaultValue);
    }

    static String formatUuid(UUID uuid, String separator) {
        return CommonUtils.formatUuid(uuid, separator);
    }
}
