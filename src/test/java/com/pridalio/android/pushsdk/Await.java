package com.pridalio.android.pushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Idles the main looper (where AsyncTask results land) until the probe gives a value, for at most 20 s. */
public final class Await {
    public static <T> T until(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            // A probe returning false keeps the wait going, so a boolean condition works as well
            // as a value-or-null poll.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep lets background threads move on between polls.
            Thread.sleep(10);
        }
    }
}
