/*
 * Turns auth token results into a repeating heartbeat task. initialize must run first to supply
 * the gateway socket, the shared scheduler and the observer manager; until then start only logs a
 * warning and schedules nothing. onResult chooses between stop and start, start replaces any
 * running task with one scheduled every intervalMs, each run calls send, and send's response
 * callback turns a server-side failure into a GamebaseException and forwards any failure to the
 * observers. The task handle is the only state that changes per login, and it is guarded by the
 * instance lock.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.callback.TokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.presence.PresenceHeartbeatRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Presence heartbeat: while a user is logged in, sends presence/heartbeat over the gateway at a fixed
 * rate (the first at once). A login result with a user starts it, a logout (token without user) or a
 * kickout stops it; a failed heartbeat is reported to the observers as a "heartbeat" message.
 */
public final class Heartbeat implements TokenCallback {

    private static final String TAG = "Heartbeat";

    /** Period of the heartbeat. */
    static long intervalMs = 2 * 60 * 1000;

    private GamebaseWebSocket webSocket;
    private ScheduledExecutorService executor;
    private ObserverManager observerManager;
    /**
     * Handle of the running schedule, null when none runs; start always calls stop first, so at
     * most one schedule exists at a time.
     */
    private ScheduledFuture<?> task;

    private static class SingletonHolder {
        private static final Heartbeat INSTANCE = new Heartbeat();
    }

    public static Heartbeat getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Heartbeat() {
    }

    /**
     * May be called again; a running task reads webSocket and observerManager from the fields on
     * each run, so later runs use the replaced objects.
     */
    synchronized void initialize(@NonNull GamebaseWebSocket webSocket, @NonNull ScheduledExecutorService executor,
                                 @NonNull ObserverManager observerManager) {
        this.webSocket = webSocket;
        this.executor = executor;
        this.observerManager = observerManager;
    }

    /**
     * Login, mapping or logout result from GamebaseAuth.
     */
    @Override
    public synchronized void onResult(@NonNull AuthToken token, @Nullable String providerName) {
        final String userId = token.getUserId();
        final String accessToken = token.getAccessToken();
        // A token with an empty user id or access token, such as a logout result, stops the
        // heartbeat instead of starting one.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            stop();
            return;
        }
        // A null provider name becomes "" so the request always carries a string.
        start(userId, accessToken, providerName != null ? providerName : "");
    }

    private synchronized void start(final String userId, final String accessToken, final String providerName) {
        // Stopping first means a second login or mapping result replaces the old schedule instead
        // of adding a second one with older credentials.
        stop();
        if (executor == null) {
            Logger.w(TAG, "Heartbeat is not initialized.");
            return;
        }
        Logger.d(TAG, "start(" + userId + ")");
        // Initial delay 0 sends the first heartbeat as soon as the executor runs it; later runs
        // are spaced by intervalMs from the start time. The user id, token and provider are
        // captured here, so new credentials need another onResult.
        task = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                send(userId, accessToken, providerName);
            }
        }, 0, intervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (task != null) {
            Logger.d(TAG, "stop2()");
            // cancel(false) does not interrupt a send already running, so its callback can still
            // notify observers after stop returns.
            task.cancel(false);
            task = null;
        }
    }

    private void send(String userId, String accessToken, String providerName) {
        webSocket.request(new PresenceHeartbeatRequest(userId, accessToken, providerName), new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                // A failure arrives in two forms: a transport error passed in, or a response that
                // is not successful, which is turned into an error with the server's code and
                // message. A null response with no error counts as success.
                if (error == null && response != null && !response.isSuccessful()) {
                    error = GamebaseError.newErrorByServerError(TAG, "heartbeat", response.getResultCode(),
                            response.getResultMessage(), null);
                }
                if (error == null) {
                    Logger.v(TAG, "Heartbeat sent.");
                    return;
                }
                Logger.w(TAG, "Heartbeat failed: " + error.getCode());
                // Observers get the error code and message under the "heartbeat" name.
                Map<String, Object> data = new HashMap<>();
                data.put("code", error.getCode());
                data.put("message", error.getMessage());
                observerManager.notifyObservers(new ObserverMessage("heartbeat", data));
            }
        });
    }
}
