package com.pridalio.android.gamebase.serverpush;

/**
 * The app's receiver of server push events (Gamebase.addServerPushEvent); called on the main thread.
 */
public interface ServerPushEvent {
    /**
     * Runs on the main thread, so slow work here blocks the UI.
     */
    void onReceive(ServerPushEventMessage message);
}
