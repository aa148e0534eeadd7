/*
 * Transport contract: send a message, report connection state, close the connection and dispose
 * it.
 */
package com.pridalio.android.logncrash.internal;

public interface Connector {

	void send(String msg);

	boolean isConnected();

	void close();

    void dispose();
}
