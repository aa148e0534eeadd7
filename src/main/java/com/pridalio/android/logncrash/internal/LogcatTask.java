/*
 * Runs a one-shot logcat dump of a single named buffer on an AsyncTask background thread and
 * returns the captured text as the task result. Callers execute it with exactly one buffer name
 * and wait for the result with get().
 */
package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LogcatTask extends AsyncTask {
    public LogcatTask(final NeloTransport transport) {
    }

    /**
     * Reads the given logcat buffer.
     *
     * @param buffers a single logcat buffer name
     *
     * @return the logcat output, "-" if empty or on failure, null for a wrong parameter count
     */
    private static String readLogcat(final String... buffers) {
        String result = null;
        String exceptionPrefix = "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo :";

        try {
            if (buffers != null && buffers.length == 1) {
                String log = buffers[0];
                // -d makes logcat exit after printing the current buffer contents, -v threadtime
                // adds the date, time, pid and tid to each line, and *:D keeps Debug level and
                // above for every tag.
                String command = "logcat -b " + log + " -d -v threadtime *:D";
                final Process process = Runtime.getRuntime().exec(command);
                final StringBuffer sb = new StringBuffer();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;

                // readLine strips the line separator, so each line gets "\n" again; the loop ends
                // only when the process closes its output.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                reader.close();
                process.destroy();

                // An empty dump is reported as "-", the same value used on failure, so callers
                // never get an empty string from a successful read.
                if (sb.length() > 0) {
                    result = sb.toString();
                } else {
                    Log.w("LOGNCRASH", exceptionPrefix +" [" + log + "] read size :  " + sb.length());
                    result = "-";
                }
            } else {
                Log.e("LOGNCRASH", exceptionPrefix + " parameter length is not 1 > " + buffers.length);
            }
        } catch (IOException e) {
            Log.e("LOGNCRASH", exceptionPrefix+ " get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());
            result = "-";
        } catch (Exception e) {
            Log.e("LOGNCRASH", exceptionPrefix+ " get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());
            result = "-";
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object[] buffers) {
        // AsyncTask passes the execute varargs on as an Object[]. The cast to String[] works only
        // because the caller passes an actual String[] instance.
        return readLogcat((String[]) buffers);
    }
}
