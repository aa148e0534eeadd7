/*
 * Clears the main, radio and events logcat buffers off the calling thread by running one "logcat
 * -b <buffer> -c" command per buffer. The result says whether all three commands were launched
 * without an exception, and NeloLog.clearLogcat blocks on that result.
 */
package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public final class LogcatClearTask extends AsyncTask<Void, Void, Boolean> {
  public LogcatClearTask(NeloLog neloLog) {
  }


  @Override
  protected Boolean doInBackground(Void... args) {
    return clearLogcatBuffers();
  }


  /**
   * An exception on any of the three commands skips the rest and yields false, with the message
   * logged.
   */
  private static Boolean clearLogcatBuffers() {

    boolean cleared;
    try {
      Runtime.getRuntime().exec("logcat -b main -c");
      Runtime.getRuntime().exec("logcat -b radio -c");
      Runtime.getRuntime().exec("logcat -b events -c");
      cleared = true;
    } catch (IOException e) {
      Log.e("LOGNCRASH","[NeloLog] LogCatClearAsyncTask : logcat clear failed IOException> " + e.getMessage());
      cleared = false;
    } catch (Exception e) {
      Log.e("LOGNCRASH","[NeloLog] LogCatClearAsyncTask : logcat clear failed Exception> " + e.getMessage());
      cleared = false;
    }

    return cleared;
  }
}
