/*
 * Runs request and reply traffic over one Session and matches replies to requests by transaction
 * id. send wraps an ApiRequest in a JSON envelope and registers its callback in pendingRequests.
 * sendRaw then queues a task on the single-thread executor that calls connect, and connect's own
 * task takes the one connect permit and either reports success at once or stores connectCallback
 * and starts the socket. onConnected or onException resolves that callback and frees the permit,
 * and on success the message is written under lock. Incoming text becomes an ApiResponse, which
 * goes to GamebaseWebSocket if it is a server push and to the matching pending callback otherwise;
 * a disconnect or socket error fails every pending callback.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.c.ErrorCallback;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is WebSocket Client Class.
 */
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    private static final String DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient";

    private final Session socket;
    private final String url;
    private final SocketEventHandler socketListener = new SocketEventHandler();
    /**
     * A single thread runs connect and send tasks in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps each transaction id to its callback. Each entry is removed by whichever of a reply, a
     * connect failure or failAllRequests reaches it first, so a callback fires at most once.
     */
    private final Map<String, ResponseCallback> pendingRequests = new ConcurrentHashMap<>();
    /**
     * The permit is held from the start of a connect attempt until onConnected or onException, so
     * attempts never overlap. Meanwhile the executor thread waits in acquire, which holds back
     * every later queued task.
     */
    private final Semaphore connectPermit = new Semaphore(1);
    private final Object lock = new Object();
    /**
     * Non-null only while a connect attempt is pending; the first onConnected or onException
     * consumes it.
     */
    private ErrorCallback connectCallback;

    /**
     * It is a Builder Class of WebSocketClient.
     */
    public static final class WebSocketClientBuilder {
        String url;
        Session socket;

        public WebSocketClient build() {
            // Without setSocket the client uses OkHttpSocket; the url is passed on without any
            // check.
            if (socket == null) {
                socket = new OkHttpSocket();
            }
            return new WebSocketClient(url, socket);
        }

        public WebSocketClientBuilder setSocket(@NonNull Session socket) {
            this.socket = socket;
            return this;
        }

        public WebSocketClientBuilder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }
    }

    private WebSocketClient(@NonNull String url, @NonNull Session socket) {
        this.url = url;
        this.socket = socket;
        // The client becomes the socket's listener at construction, so socket events reach
        // SocketEventHandler from the start.
        this.socket.setListener(socketListener);
    }

    private class SocketEventHandler implements Session.SessionListener {
        @Override
        public void onConnected(Session socket) {
            Logger.d(TAG, "[" + socket.getSessionId() + "] onConnected");
            synchronized (lock) {
                // Only a pending attempt is answered, and a null error means success. Clearing the
                // field under lock before the release keeps a later event from answering the same
                // attempt again.
                if (connectCallback != null) {
                    connectCallback.onError(socket, null);
                    connectCallback = null;
                    connectPermit.release();
                }
            }
        }

        @Override
        public void onMessage(Session socket, String message) {
            Logger.d(TAG, "[" + socket.getSessionId() + "] onMessage(" + message + ")");
            // A message that is not valid JSON, or that lacks the required header fields, is
            // printed and dropped. Any request waiting on it stays pending until a disconnect or
            // error fails it.
            try {
                ApiResponse apiResponse = new ApiResponse(message);
                if (apiResponse.isServerPush()) {
                    dispatchServerPush(socket, apiResponse);
                } else {
                    dispatchResponse(socket, apiResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(Session socket, int code, String reason) {
            Logger.d(TAG, "[" + socket.getSessionId() + "] onDisconnected(" + code + ") reason: " + reason);
            // The close code and reason become the message of a SOCKET_ERROR passed to each
            // pending callback.
            failAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onException(Session socket, Exception e) {
            if(e != null) {
                Logger.e(TAG, "WebSocket Error is occured.(message: " + e.getMessage() + ")");
            }

            synchronized (lock) {
                if (connectCallback != null) {
                    // A failed attempt passes the mapped error to the waiting connect before all
                    // pending requests are failed.
                    connectCallback.onError(socket, createException(DOMAIN, e));
                    connectCallback = null;
                    connectPermit.release();
                }
            }
            failAllRequests(e);
        }
    }


    private void dispatchServerPush(Session socket, ApiResponse response) {
        GamebaseWebSocket.getInstance().handleServerMessage(response);
    }

    private void dispatchResponse(Session socket, ApiResponse response) {
        String tid = response.getTransactionId();
        // Replies are matched only by transactionId, so a reply without one cannot be routed; it
        // is logged and dropped.
        if (tid == null) {
            Logger.e(TAG, "The TransactionId is null, but it is not server push.");
            return;
        }

        if (pendingRequests.containsKey(tid)) {
            // remove can still return null if failAllRequests took the entry between the check and
            // this line, hence the null check.
            ResponseCallback callback = pendingRequests.remove(tid);
            if (callback != null) {
                callback.onResponse(socket, response, null);
            }
        } else {
            Logger.e(TAG, "The TransactionId is " + tid + ", but there is no callback method corresponding this transactionId");
        }
    }

    private void failAllRequests(Exception e) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + pendingRequests.size());
        // ConcurrentHashMap allows removal while its keySet is being iterated. Taking each
        // callback with remove keeps a late reply from answering it too.
        for (String key : pendingRequests.keySet()) {
            ResponseCallback callback = pendingRequests.remove(key);
            if (callback != null) {
                callback.onResponse(socket, null, createException(DOMAIN, e));
            }
        }
    }

    private static GamebaseException createException(String domain, Exception e) {
        // A SocketTimeoutException maps to SOCKET_RESPONSE_TIMEOUT; any other cause, or null, maps
        // to SOCKET_ERROR.
        int code = GamebaseError.SOCKET_ERROR;
        if (e != null) {
            if (e instanceof SocketTimeoutException) {
                code = GamebaseError.SOCKET_RESPONSE_TIMEOUT;
            }
        }
        return GamebaseError.newError(domain, code, e);
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        synchronized (lock) {
            socket.disconnect();
        }
    }

    public void connect(@Nullable final ErrorCallback callback) {
        Logger.d(TAG, "connect(" + url + ")");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connectPermit.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An open socket answers the callback with a null error at once and frees the
                // permit right away, since no socket event will come to free it.
                if (isConnected()) {
                    Logger.d(TAG, "[" + socket.getSessionId() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onError(socket, null);
                    }
                    connectPermit.release();
                } else {
                    synchronized (lock) {
                        // A connect with no callback still gets one, so its result releases the permit.
                        connectCallback = callback != null ? callback : new ErrorCallback() {
                            @Override
                            public void onError(Session socket, GamebaseException error) {
                            }
                        };
                        // Uses a 5000 ms connect timeout. The permit stays taken until the socket
                        // reports open or failure.
                        socket.connect(url, 5000L);
                    }
                }
            }
        });
    }

    public void send(@NonNull final ApiRequest apiRequest, @Nullable final ResponseCallback callback) {
        Logger.d(TAG, "send()");

        // Registered before sending, so a fast reply or a failure finds the callback. A null
        // callback is not registered, as ConcurrentHashMap takes no null value.
        if (callback != null) {
            pendingRequests.put(apiRequest.getTransactionId(), callback);
        }

        Map<String, Object> params = apiRequest.getParameters();
        Map<String, Object> headers = apiRequest.getHeaders();
        Map<String, Object> payload = apiRequest.getPayload();

        // When the request already has headers, the transaction id is added to the request's own
        // map; otherwise a fresh map is used.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("X-TCGB-Transaction-Id", apiRequest.getTransactionId());

        JSONObject wrapper = new JSONObject();
        try {
            // putOpt leaves out a key whose value is null. The payload is embedded as a JSON
            // string, while parameters and headers are nested objects.
            wrapper.putOpt("productId", apiRequest.getProductId());
            wrapper.putOpt("apiId", apiRequest.getApiId());
            wrapper.putOpt("version", apiRequest.getVersion());
            wrapper.putOpt("appId", apiRequest.getAppId());
            wrapper.putOpt("parameters", JsonUtil.toJSONObject(params));
            wrapper.putOpt("headers", JsonUtil.toJSONObject(headers));
            wrapper.putOpt("payload", JsonUtil.toJSONString(payload));

            sendRaw(wrapper.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRaw(final String message, @Nullable final ResponseCallback callback) {
        // The message carries the request headers, including the access token, so it is not logged.
        Logger.d(TAG, "send()");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each send first makes sure the socket is connected. If connect fails, the entry
                // leaves pendingRequests and the error goes straight to the callback, once.
                connect(new ErrorCallback() {
                    @Override
                    public void onError(Session socket, GamebaseException error) {
                        if (error == null) {
                            synchronized (lock) {
                                WebSocketClient.this.socket.send(message);
                            }
                        } else if (callback != null && pendingRequests.values().remove(callback)) {
                            callback.onResponse(socket, null, error);
                        }
                    }
                });
            }
        });
    }

    public boolean isConnected() {
        // Reads the socket's flag under lock, so the check cannot fall in the middle of a connect,
        // send or disconnect made by this class.
        synchronized (lock) {
            return socket.isConnected();
        }
    }

    public Session getSocket() {
        return socket;
    }

    public String getName() {
        return socket.getSessionId();
    }

}
