package com.pridalio.android.gamebase.base.log;

/**
 * A log sink registered with Logger, which hands it every message whose priority it accepts.
 */
public interface Loggable {
	String getMessagePrefix();

	/**
	 * @param logLevel the global level set with Logger.setLogLevel
	 * @param priority the priority of the message (Logger.VERBOSE .. Logger.ASSERT)
	 */
	boolean isLoggable(int logLevel, int priority);

	/**
	 * Called only for messages this sink's isLoggable accepted.
	 */
	void println(int priority, String tag, String msg, Throwable tr);

	void setMessagePrefix(String prefix);
}
