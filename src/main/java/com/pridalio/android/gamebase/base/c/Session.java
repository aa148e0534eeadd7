/*
 * Describes a text-message connection: connect opens it with a URL and a timeout, send and
 * disconnect act on it, and a SessionListener receives connect, disconnect, error and incoming
 * message events.
 */
package com.pridalio.android.gamebase.base.c;

public interface Session {
    interface SessionListener {
        void onConnected(Session s);

        void onDisconnected(Session s, int code, String reason);

        void onException(Session s, Exception ex);

        void onMessage(Session s, String message);
    }

    /**
     * @param timeout connection timeout, millisecond
     */
    void connect(String url, long timeout);

    void send(String message);

    void disconnect();

    boolean isConnected();

    void setListener(SessionListener listener);

    String getSessionId();
}
