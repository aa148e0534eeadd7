/*
 * Routes log calls to every registered Loggable sink, keyed by name. The static initializer
 * registers a LogcatLoggable under LOGCAT. The level helpers d, e, i, v, w and wtf all funnel into
 * println, which asks each sink whether the priority passes the shared level sLevel and adds the
 * sink's prefix as "[prefix] ". Level and sinks are static, so a change affects every caller.
 */
package com.pridalio.android.gamebase.base.log;

import android.text.TextUtils;

import java.util.HashMap;

public class Logger {
	/**
	 * Priority constant for the println method; use Log.d.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for the println method; use Log.e.
	 */
	public static final int ERROR = 6;

	/**
	 * Priority constant for the println method; use Log.i.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for println method; use Log.v.
	 */
	public static final int VERBOSE = 2;

	/**
	 * Priority constant for println method; use Log.w.
	 */
	public static final int WARN = 5;

	public static final int ASSERT = 7;

	public static final String LOGCAT = "LogCat";

	/**
	 * Adding with an existing key replaces that sink. HashMap order is unspecified, so sinks
	 * receive a message in no fixed order.
	 */
	private static HashMap<String, Loggable> sLogs = new HashMap<String, Loggable>();
	/**
	 * Starts at WARN (5), so with the Logcat sink, DEBUG (3) and INFO (4) messages are dropped
	 * until setLogLevel lowers the level.
	 */
	private static int sLevel = WARN;

	static {
		// Add default logger (Logcat)
		addLoggable(LOGCAT, new LogcatLoggable());
	}

	public static void addLoggable(String key, Loggable loggable) {
		sLogs.put(key, loggable);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		println(DEBUG, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		println(ERROR, tag, msg, tr);
	}

	public static int getLogLevel() {
		return sLevel;
	}

	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		println(INFO, tag, msg, tr);
	}

	public static void println(int priority, String tag, String msg) {
		println(priority, tag, msg, null);
	}

	public static void println(int priority, String tag, String msg, Throwable tr) {
		for (String key : sLogs.keySet()) {
			Loggable loggable = sLogs.get(key);
			if (loggable.isLoggable(sLevel, priority)) {
				String prefix = loggable.getMessagePrefix();
				// An empty or null prefix passes msg unchanged. With prefix "Net" and msg "ok" the
				// sink gets "[Net] ok", and a null msg becomes "[Net] null".
				loggable.println(priority, tag, TextUtils.isEmpty(prefix) ? msg : "[" + prefix + "] " + msg, tr);
			}
		}
	}

	public static Loggable removeLoggable(String key) {
		return sLogs.remove(key);
	}

	public static void setLogLevel(int level) {
		sLevel = level;
	}

	/**
	 * An unknown key is ignored.
	 */
	public static void setMessagePrefix(String key, String prefix) {
		if (sLogs.containsKey(key)) {
			Loggable loggable = sLogs.get(key);
			if (loggable != null) {
				loggable.setMessagePrefix(prefix);
			}
		}
	}

	public static void v(String tag, String msg) {
		v(tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		println(VERBOSE, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		println(WARN, tag, msg, tr);
	}

	public static void w(String tag, Throwable tr) {
		w(tag, null, tr);
	}

	public static void wtf(String tag, String msg) {
		wtf(tag, msg, null);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		println(ASSERT, tag, msg, tr);
	}

	public static void wtf(String tag, Throwable tr) {
		wtf(tag, null, tr);
	}
}
