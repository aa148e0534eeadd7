/*
 * Writes log messages to Android's Logcat and appends the throwable's stack trace on a new line
 * after the message. A message passes when its priority is at least the given level.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

public class LogcatLoggable implements Loggable {
	private String messagePrefix;

	public LogcatLoggable() {
	}

	@Override
	public String getMessagePrefix() {
		return this.messagePrefix;
	}

	@Override
	public boolean isLoggable(int logLevel, int priority) {
		return priority >= logLevel;
	}

	@Override
	public void println(int priority, String tag, String msg, Throwable tr) {
		String fullMsg = "";
		if (msg != null) {
			fullMsg += msg;
		}

		if (tr != null) {
			fullMsg = fullMsg + "\n" + Log.getStackTraceString(tr);
		}

		Log.println(priority, tag, fullMsg);
	}

	@Override
	public void setMessagePrefix(String prefix) {
		this.messagePrefix = prefix;
	}
}
