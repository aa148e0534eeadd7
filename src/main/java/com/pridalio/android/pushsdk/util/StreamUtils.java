package com.pridalio.android.pushsdk.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Closes the given stream if it is not null; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is swallowed; a runtime exception from close still propagates.
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
