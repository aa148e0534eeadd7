package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.text.TextUtils;

/**
 * Argument checks that throw an unchecked exception when a required value is missing.
 */
public final class ArgumentChecker {
    /**
     * Only static checks, so no instance is ever made.
     */
    private ArgumentChecker() {
    }

    /**
     * @throws NullPointerException when value is null; the message names the argument.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * The same null check as checkNotNull.
     */
    public static void check(Object value, String name) {
        checkNotNull(value, name);
    }

    /**
     * @throws IllegalArgumentException when value is null or empty; the message names the argument.
     */
    public static void checkNotEmpty(String value, String name) {
        // TextUtils.isEmpty is true for both null and "", so both throw IllegalArgumentException
        // here, not NullPointerException.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /**
     * Null check of a context. The flag's meaning is not known from its one caller (which passes
     * false), so it does not change the check.
     */
    public static void checkContext(Context context, boolean flag) {
        checkNotNull(context, "context");
    }
}
