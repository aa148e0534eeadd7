package com.pridalio.android.pushsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A static feature provider for date and time.
 */
public final class DateUtils {

    /**
     * Formats a date and time to a String.
     *
     * @param date a date value to be formatted to String type
     * @return a string that is formatted from date
     */
    public static String formatDate(Date date) {
        // Locale.US keeps ASCII digits and the Gregorian calendar whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        // The output is 28 characters with the offset starting at index 23, so this split (26)
        // does not land before the offset.
        String value = sdf.format(date);

        // Adds ":" to timezone. (KST: +0900 -> +09:00)
        return value.substring(0, 26) + ":" + value.substring(26);
    }

    /**
     * Parses a String to a date and time.
     *
     * @param value a string value that has date format to be parsed to date
     * @return a date value that is parsed from string
     */
    public static Date parseDate(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());

        // Removes ":" from timezone. (KST: +09:00 -> +0900)
        if (value.length() == 29 && value.substring(26, 27).equals(":")) {
            value = value.substring(0, 26) + value.substring(27);
        }

        try {
            return sdf.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private DateUtils() {
    }
}
