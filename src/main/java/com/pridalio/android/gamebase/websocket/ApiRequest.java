/*
 * Describes one outgoing API call: fixed routing fields, three lazily created maps for parameters,
 * headers and payload, a random transaction id and a retry counter. Subclasses fill the maps from
 * their constructors through the add methods. WebSocketClient.send reads the getters to build the
 * JSON envelope and keys its pending callbacks by the transaction id.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiRequest {
    private final String productId;
    private final String apiId;
    private final String version;
    private final String appId;
    private Map<String, Object> parameters;
    private Map<String, Object> headers;
    private Map<String, Object> payload;
    private String transactionId;
    private int retryCount;

    public ApiRequest(@NonNull String productId, @NonNull String apiId, @NonNull String version, @NonNull String appId,
                      @Nullable String accessToken, int retryCount) {
        // Each request gets a fresh random UUID, so a reply can be matched to its own request.
        this.transactionId = UUID.randomUUID().toString();
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.retryCount = retryCount;

        // TextUtils.isEmpty is true for both null and "", so the access token header is added only
        // for a non-empty token.
        if (!TextUtils.isEmpty(accessToken)) {
            addHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    /**
     * Each map stays null until its first add, so getParameters, getHeaders and getPayload return
     * null for a request that never added to them.
     */
    public void addParameter(@NonNull String key, @NonNull Object value) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put(key, value);
    }

    public String getProductId() {
        return productId;
    }

    public void addHeader(@NonNull String key, @NonNull Object value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    public String getApiId() {
        return apiId;
    }

    public void addPayload(@NonNull String key, @NonNull Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        payload.put(key, value);
    }

    public String getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The counter stops at zero. Starting from 5, five calls reach 0, canRetry then returns false,
     * and further calls change nothing.
     */
    public void decrementRetryCount()
    {
        if (retryCount > 0) {
            --retryCount;
        }
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public boolean canRetry()
    {
        return retryCount > 0;
    }
}
