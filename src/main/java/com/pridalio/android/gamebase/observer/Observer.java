package com.pridalio.android.gamebase.observer;

/**
 * The app's receiver of SDK state messages (Gamebase.addObserver); called on the main thread.
 */
public interface Observer {
    /**
     * Runs on the main thread, so slow work here blocks the UI.
     */
    void onUpdate(ObserverMessage message);
}
