/*
 * start creates one NetworkManager on the first call and later calls return early; until then the
 * getters fall back to TYPE_NOT, null and false. The listener turns each type change into a
 * "network" observer message whose code is the new type.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's network watcher, started by activeApp: answers Gamebase.Network's queries from base/NetworkManager
 * and tells the observers ("network" message) when the network type changes.
 */
final class NetworkMonitor {

    private NetworkManager networkManager;

    private static class SingletonHolder {
        private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    static NetworkMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetworkMonitor() {
    }

    /**
     * Synchronized together with the null check, so concurrent starts still create only one
     * manager.
     */
    synchronized void start(Context context) {
        if (networkManager != null) {
            return;
        }
        // The application context is preferred so the manager does not keep the given activity;
        // the given context is used when it has none.
        networkManager = new NetworkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        networkManager.setListener(new NetworkManager.NetworkTypeListener() {
            @Override
            public void onNetworkTypeChanged(int networkType) {
                Map<String, Object> data = new HashMap<>();
                // The code uses the same numbering as getNetworkStatus.
                data.put("code", networkType);
                ObserverManager.getInstance().notifyObservers(new ObserverMessage("network", data));
            }
        });
    }

    /** -1 none, 0 mobile, 1 wifi, 2 other (NetworkManager.TYPE_*). */
    int getNetworkStatus() {
        return networkManager != null ? networkManager.getNetworkType() : NetworkManager.TYPE_NOT;
    }

    String getNetworkName() {
        return networkManager != null ? networkManager.getNetworkTypeName() : null;
    }

    boolean isConnected() {
        return networkManager != null && networkManager.isNetworkConnected();
    }
}
