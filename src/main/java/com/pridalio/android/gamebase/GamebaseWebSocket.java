package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.c.ErrorCallback;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.ApiRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketClient;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket interface class.
 */
public class GamebaseWebSocket {
    /**
     * Upper bound for a request, in milliseconds (10 * 1000 = 10 seconds), including any retries.
     */
    private static long requestTimeoutMillis = 10 * 1000;

    /**
     * Maps a transaction id to its timeout timer. An entry that is still present means neither a
     * response nor a timeout has been delivered yet, and whichever removes it first delivers the
     * callback.
     */
    private final Map<String, Timer> pendingTimers = new ConcurrentHashMap<>();
    private WebSocketClient client;
    private ScheduledExecutorService executor;

    private static class SingletonHolder {
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }

    private GamebaseWebSocket() {
    }

    /**
     * Gets an instance of Gamebase WebSocket.
     *
     * @return an instance of Gamebase WebSocket.
     */
    public static GamebaseWebSocket getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Requires initialize() to have been called first, because the executor is null until then.
     */
    private ScheduledFuture scheduleRequest(@NonNull final ApiRequest request, @Nullable final ResponseCallback callback, long delayMsec) {
        return executor.schedule(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, callback);
            }
        }, delayMsec, TimeUnit.MILLISECONDS);
    }

    /**
     * On error the request is resent after 500 ms while retries remain. Only the final outcome
     * reaches the caller, and only if the timeout has not already fired.
     */
    private void sendRequest(@NonNull final ApiRequest request, @Nullable final ResponseCallback callback) {
        client.send(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                if (null != error) {
                    Logger.d("GamebaseWebSocket", "[" + session.getSessionId() + "] Request failed");
                    if (request.canRetry()) {
                        request.decrementRetryCount();
                        Logger.d("GamebaseWebSocket", "Request retry (" + request.getRetryCount() + ")");
                        scheduleRequest(request, callback, 500);
                        return;
                    }
                }

                // Notify only if the request has not timed out yet.
                if (pendingTimers.containsKey(request.getTransactionId())) {
                    // The value is checked again because the timeout task can remove the entry
                    // between containsKey and remove.
                    Timer pendingTimer = pendingTimers.remove(request.getTransactionId());
                    if (null != pendingTimer) {
                        pendingTimer.cancel();
                    }
                    if (null != pendingTimer && null != callback) {
                        callback.onResponse(session, response, error);
                    }
                }
            }
        });
    }

    /**
     * Connects WebSocket.
     *
     * @param callback callback of connect request.
     */
    public void connect(@Nullable ErrorCallback callback) {
        Logger.d("GamebaseWebSocket", "connect()");
        if (null == client) {
            return;
        }

        client.connect(callback);
    }

    /**
     * Sends request to Server via WebSocket with retry option, which says whether this request can be retried on error.
     *
     * @param request  request to send to Server.
     * @param callback callback of request.
     */
    public void request(@NonNull final ApiRequest request, @Nullable final ResponseCallback callback) {
        // The timer is registered before sending so that a fast response finds the entry. It runs
        // as a daemon so it does not keep the process alive. If it fires first, the caller gets
        // error 101 and a later response is dropped.
        Logger.d("GamebaseWebSocket", "request()");
        Timer pendingTimer = new Timer(true);
        pendingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This timer fires once; cancelling it lets its thread end.
                pendingTimer.cancel();
                if (pendingTimers.containsKey(request.getTransactionId())) {
                    // The response path can remove the entry between containsKey and remove.
                    Timer removed = pendingTimers.remove(request.getTransactionId());
                    if (null != removed && null != callback) {
                        // Uses the client socket as the session, because no response session
                        // exists when a timeout fires.
                        callback.onResponse(client.getSocket(), null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebSocket", GamebaseError.SOCKET_RESPONSE_TIMEOUT));
                    }
                }
            }
        }, requestTimeoutMillis);
        pendingTimers.put(request.getTransactionId(), pendingTimer);
        sendRequest(request, callback);
    }

    /**
     * Handles a message received from Server.<br>
     * The message is converted to server push data and dispatched.
     *
     * @param response server message
     */
    public void handleServerMessage(ApiResponse response) {
        Logger.d("GamebaseWebSocket", "Message from server: " + response.getResultMessage());
        String type = response.getServerPushType();
        String version = response.getServerPushVersion();
        String stamp = response.getServerPushStamp();
        String result = response.getResult();
        boolean disconnect = response.isDisconnect();
        boolean stopHeartBeat = response.isStopHeartbeat();
        boolean popup = response.isPopup();
        boolean logout = response.isLogout();
        Map<String, Object> popupObject = response.getPopup();
        String extraData = response.getRawJson();

        ServerPushData data = new ServerPushData.ServerPushDataBuilder(type, stamp, version, result)
                .setDisconnect(disconnect)
                .setStopHeartbeat(stopHeartBeat)
                .setPopup(popup)
                .setLogout(logout)
                .setPopupMap(popupObject)
                .setExtraData(extraData)
                .build();
        // The manager decides whether the data is delivered now or held until the app is in the
        // foreground.
        ServerPushEventManager.getInstance().dispatch(data);
    }

    /**
     * Initializes Gamebase WebSocket with URL of WebSocket Server.
     *
     * @param url      URL of websocket server
     * @param executor instance of scheduled executor service
     */
    public void initialize(String url, @Nullable ScheduledExecutorService executor) {
        // Each call replaces the client; the previous client is not disconnected here.
        client = new WebSocketClient.WebSocketClientBuilder()
                                    .setUrl(url)
                                    .build();

        this.executor = executor;
        // With no executor supplied, a pool of 4 threads is created for retry scheduling.
        if (this.executor == null) {
            this.executor = new ScheduledThreadPoolExecutor(4);
        }
    }

    /**
     * Disconnects WebSocket.
     *
     */
    public void disconnect() {
        Logger.d("GamebaseWebSocket", "disconnect()");
        if (null == client) {
            return;
        }

        client.disconnect();
    }

    /**
     * Gets whether the connection is established.
     *
     * @return returns true if connected, otherwise false.
     */
    public boolean isConnected() {
        if (null == client) {
            Logger.e("GamebaseWebSocket", "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }

        return client.isConnected();
    }
}
