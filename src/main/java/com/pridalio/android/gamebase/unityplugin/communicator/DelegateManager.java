package com.pridalio.android.gamebase.unityplugin.communicator;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes Unity's requests to the delegates the plugins register, by exact scheme. Unity calls
 * getSync (the answer is returned) or getAsync (the delegate answers later through
 * UnityMessageSender) with a UnityMessage as JSON text.
 */
public class DelegateManager {
    private static final String DOMAIN = GamebasePluginUtil.makeDomain(DelegateManager.class.getSimpleName());
    private static final String PREFIX = GamebasePluginUtil.makePrefix(DelegateManager.class.getSimpleName());

    private static final DelegateManager instance = new DelegateManager();

    public interface SyncListener {
        String onSyncDelegate(UnityMessage message);
    }

    public interface AsyncListener {
        void onAsyncDelegate(UnityMessage message);
    }

    /**
     * Concurrent maps let registration and lookups run on different threads.
     */
    private final Map<String, SyncListener> syncDelegates = new ConcurrentHashMap<>();
    private final Map<String, AsyncListener> asyncDelegates = new ConcurrentHashMap<>();

    public static DelegateManager getInstance() {
        return instance;
    }

    public void addSyncDelegate(String scheme, SyncListener listener) {
        // A second delegate for the same scheme replaces the first.
        syncDelegates.put(scheme, listener);
    }

    public void addAsyncDelegate(String scheme, AsyncListener listener) {
        asyncDelegates.put(scheme, listener);
    }

    /** Called by Unity: runs a sync scheme and returns its answer ("" when there is none). */
    public String getSync(String jsonString) {
        UnityMessage message = parse(jsonString);
        if (message == null) {
            return "";
        }
        // A missing scheme is treated as unknown. ConcurrentHashMap.get would throw on a null key.
        SyncListener listener = message.scheme != null ? syncDelegates.get(message.scheme) : null;
        if (listener == null) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX, "Unknown sync scheme : " + message.scheme));
            return "";
        }
        String result = listener.onSyncDelegate(message);
        // Unity always gets a string back, so a null answer becomes "".
        return result != null ? result : "";
    }

    /** Called by Unity: runs an async scheme; an unknown one is answered with NOT_SUPPORTED. */
    public void getAsync(String jsonString) {
        UnityMessage message = parse(jsonString);
        if (message == null) {
            // An unparsable message gets no answer, since its game object and handle are unknown.
            return;
        }
        AsyncListener listener = message.scheme != null ? asyncDelegates.get(message.scheme) : null;
        if (listener == null) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX, "Unknown async scheme : " + message.scheme));
            GamebasePluginUtil.sendMessage(message, GamebaseError.NOT_SUPPORTED, DOMAIN, null);
            return;
        }
        listener.onAsyncDelegate(message);
    }

    private UnityMessage parse(String jsonString) {
        try {
            // Any exception from parsing is logged and turned into null.
            return ValueObject.fromJson(jsonString, UnityMessage.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX, "Invalid message : " + e));
            return null;
        }
    }
}
