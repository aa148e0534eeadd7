/*
 * Turns server push data into handlers and delivers their messages to registered listeners on the
 * main thread, holding handlers back while the app is in the background. dispatch asks the factory
 * for a handler: in the foreground it runs the handler at once with dispatchCallback, otherwise it
 * queues it in pendingEvents. onEnterForeground drains that queue in arrival order. Foreground
 * state changes only through the listener returned by getLifecycleListener, and it starts as
 * foreground.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker.ActivityLifecycleListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class ServerPushEventManager {

    /**
     * A copy-on-write set makes notifyEvents iterate over a snapshot, so a listener may add or
     * remove listeners inside onReceive without breaking the loop.
     */
    private Set<ServerPushEvent> listeners = new CopyOnWriteArraySet<ServerPushEvent>();
    public ServerPushEventHandlerFactory eventFactory = new ServerPushEventHandlerFactory();
    private AppLifecycleListener lifecycleListener = new AppLifecycleListener();
    /**
     * Handlers deferred while in the background, kept in dispatch order until flushPendingEvents
     * empties the list.
     */
    private List<ServerPushEventHandler> pendingEvents = new ArrayList<>();
    private ServerPushEventHandler.ServerPushEventCallback dispatchCallback = new ServerPushEventHandler.ServerPushEventCallback() {
        @Override
        public void onMessage(final ServerPushEventMessage message) {
            // Posting to the main looper means listeners always run on the UI thread, whatever
            // thread the handler calls onMessage from.
            Handler postHandler = new Handler(Looper.getMainLooper());
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyEvents(message);
                }
            });
        }
    };

    private ServerPushEventManager() {}

    public static ServerPushEventManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called on entering the foreground; each handler is removed before it is handled so
     * that it is handed off only once.
     */
    private void flushPendingEvents() {
        for (Iterator<ServerPushEventHandler> pending = pendingEvents.iterator(); pending.hasNext();) {
            ServerPushEventHandler handler = pending.next();
            pending.remove();
            handler.handle(dispatchCallback);
        }
    }

    public void dispatch(ServerPushData data) {
        ServerPushEventHandler eventHandler = eventFactory.createHandler(data);
        // Because foreground starts true, events that arrive before any lifecycle callback are
        // handled immediately rather than queued.
        if (!lifecycleListener.isForeground()) {
            Logger.d("GamebaseServerPushEventManager", "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            pendingEvents.add(eventHandler);
            return;
        }
        eventHandler.handle(dispatchCallback);
    }

    public void addEvent(ServerPushEvent event) {
        if (null == event) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }
        // The set's add returns false for an equal listener that is already registered, so a
        // repeated add changes nothing except for the warning.
        if (!listeners.add(event)) {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void notifyEvents(ServerPushEventMessage message) {
        for (ServerPushEvent event : listeners) {
            // Catching per listener lets the remaining listeners still receive the message when
            // one throws.
            try {
                event.onReceive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("GamebaseServerPushEventManager", "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    public void clearEvents() {
        listeners.clear();
    }

    public void removeEvent(ServerPushEvent event) {
        if (null == event) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        // Removing a listener that was never added, or was already removed, only logs a warning.
        if (!listeners.remove(event)) {
            Logger.w("GamebaseServerPushEventManager", "Removing ServerPushEvent failed. Gamebase does not have the event(" + event.toString() + ").");
        }
    }

    public ActivityLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    private class AppLifecycleListener implements ActivityLifecycleListener {

        private boolean foreground = true;

        public AppLifecycleListener() {}

        @Override
        public void onEnterForeground() {
            foreground = true;
            flushPendingEvents();
        }

        @Override
        public void onEnterBackground() {
            foreground = false;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    private static class SingletonHolder{
        private static final ServerPushEventManager INSTANCE = new ServerPushEventManager();
    }
}
