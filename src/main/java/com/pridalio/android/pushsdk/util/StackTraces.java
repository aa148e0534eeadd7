/*
 * Formats a throwable's stack frames as text and tests whether strings are blank.
 */
package com.pridalio.android.pushsdk.util;

public final class StackTraces {

    /**
     * Gets a stack trace as a raw string expression.
     *
     * @param throwable exception
     * @return stack trace string
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "(null)";
        }

        StringBuilder builder = new StringBuilder();
        StackTraceElement[] stackTrace = throwable.getStackTrace();

        if (stackTrace == null) {
            return "(null)";
        }

        // Only the frames are written, without the exception type or message. The first frame is
        // written bare and each later one is prefixed with "at ", every line ending in a newline.
        // E.g. frames A and B give "A\nat B\n", and no frames give an empty string.
        if (stackTrace.length > 0) {
            builder.append(stackTrace[0].toString());
            builder.append("\n");
        }

        for (int i = 1; i < stackTrace.length; i++) {
            builder.append("at ");
            builder.append(stackTrace[i].toString());
            builder.append("\n");
        }

        return builder.toString();
    }

    public static boolean isBlank(String str) {
        // True for null, empty or whitespace-only strings.
        return str == null || str.trim().length() <= 0;
    }

    private StackTraces() {

    }
}
