/*
 * Implements Session on top of OkHttp's WebSocket. connect builds a new client and opens the
 * socket asynchronously. The inner SocketListener then relays OkHttp's callbacks to the registered
 * SessionListener and keeps the connected flag that isConnected reports: true on open, false on
 * close or failure. Text frames are passed on unchanged, binary frames are ignored, and send and
 * disconnect act on the socket opened last.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import com.pridalio.android.gamebase.base.c.Session;

class OkHttpSocket implements Session {
    private WebSocket socket;
    private Session.SessionListener listener;
    private boolean connected;
    /**
     * Both timeouts stay 0 and are passed into every new client; in OkHttp, 0 means no timeout.
     */
    private long readTimeout = 0, writeTimeout = 0;

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("OkHttpWebSocket", "onOpen(): " + webSocket);
            connected = true;
            if (listener != null) {
                listener.onConnected(OkHttpSocket.this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d("OkHttpWebSocket", "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpSocket.this, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d("OkHttpWebSocket", "onClosing");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.d("OkHttpWebSocket", "onClosed()");
            connected = false;
            if (listener != null) {
                listener.onDisconnected(OkHttpSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d("OkHttpWebSocket", "onFailure(" + t.getMessage() + "), response: " + response);
            Log.e("OkHttpWebSocket", Log.getStackTraceString(t));
            connected = false;
            if (listener != null) {
                // SessionListener takes an Exception, so a non-Exception Throwable such as an
                // Error is rewrapped with only its message.
                listener.onException(OkHttpSocket.this, (t instanceof Exception ? (Exception) t : new Exception(t.getMessage())));
            }
        }
    }

    /**
     * @param timeout connection timeout, millisecond
     */
    @Override
    public void connect(String url, long timeout) {
        Log.d("OkHttpWebSocket", "connect()");
        // Each connect builds a fresh client that carries this call's connect timeout alongside
        // the fixed read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // Cleared here in case an earlier socket was still marked connected, before the new socket
        // starts, so its onOpen sets it to true afterwards.
        connected = false;
        // newWebSocket returns at once, and the outcome arrives later through onOpen or onFailure.
        socket = client.newWebSocket(request, new SocketListener());
        // shutdown lets tasks already handed to the dispatcher's executor finish but refuses new
        // ones.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void disconnect() {
        Log.d("OkHttpWebSocket", "disconnect()");
        // Before the first connect there is no socket to close.
        if (socket != null) {
            // 1000 is the WebSocket protocol's normal closure code. onClosed later reports the
            // close through the listener.
            socket.close(1000, "Goodbye!");
        }
    }

    @Override
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void send(String message) {
        Log.d("OkHttpWebSocket", "send()");
        socket.send(message);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getSessionId() {
        // Every instance reports the same fixed id, which WebSocketClient uses in its log lines
        // and in getName.
        return "OkHttpWebSocket";
    }
}
