package com.pridalio.android.gamebase.base.c;

/**
 * Connection contract whose events are delivered to the SessionListener set through setListener.
 */
public interface Session {
    /**
     * Receives lifecycle events for a Session; each method is given the Session that raised it.
     */
    interface SessionListener {
        void onStart(Session s);

        void onError(Session s, int error, String errorMessage);

        void onException(Session s, Exception ex);

        void onMessage2(Session s, String message);
    }

    void start();

    void send2(String message);

    /**
     * Sends message after delay.
     */
    void sendWithDelay(String message, long delay);

    boolean isConnected();

    void setListener(SessionListener listener);

    String getSessionId();
}
