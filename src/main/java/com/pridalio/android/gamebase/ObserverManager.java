/*
 * Observers may be added and removed from any thread; notifyObservers posts to the main looper and
 * returns at once, so delivery happens later, in posting order. The set is read when the post
 * runs, so an observer removed before then misses the message and one added before then gets it.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the app's observers and hands each SDK state message (heartbeat, launching, ...) to all of them on
 * the main thread.
 */
final class ObserverManager {

    /**
     * Set semantics: adding the same observer twice keeps one entry, so it is told once per
     * message.
     */
    private final Set<Observer> observers = new CopyOnWriteArraySet<Observer>();

    private static class SingletonHolder {
        private static final ObserverManager INSTANCE = new ObserverManager();
    }

    static ObserverManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ObserverManager() {
    }

    void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w("ObserverManager", "The observer can not be null.");
            return;
        }
        observers.add(observer);
    }

    void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w("ObserverManager", "The observer can not be null.");
            return;
        }
        observers.remove(observer);
    }

    void clearObservers() {
        observers.clear();
    }

    void notifyObservers(final ObserverMessage message) {
        Logger.d("ObserverManager", "notifyObservers(" + message + ")");
        // A new Handler on the main looper each call; the message itself is captured and shared by
        // all observers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : observers) {
                    observer.onUpdate(message);
                }
            }
        });
    }
}
