/*
 * Parses the JSON text of one socket message into read-only fields. The header object and its
 * isSuccessful, resultCode and resultMessage entries are required, so without them the constructor
 * throws JSONException. Every other field is optional and is left null or false when it is missing
 * or has the wrong type. The header's serverPush object decides whether WebSocketClient treats the
 * message as a server push or as a reply matched by transactionId. The getters return what the
 * constructor stored, except the two auth policy checks, which apply defaults.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    /**
     * These are JSON key names. The two reset keys are looked up inside the authPolicy map, not
     * directly in the header.
     */
    public static final String HEADER = "header";
    public static final String IS_SUCCESSFUL = "isSuccessful";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_MESSAGE = "resultMessage";
    public static final String AUTH_POLICY = "authPolicy";
    public static final String RESET_LAST_LOGGED_IN_PROVIDER = "resetLastLoggedInProvider";
    public static final String RESET_AUTH_TOKEN = "resetAuthToken";
    public static final String TRACE_ERROR = "traceError";
    public static final String THROW_POINT = "throwPoint";

    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";

    public static final String PRODUCT_ID = "productId";
    public static final String TRANSACTION_ID = "transactionId";

    /**
     * SERVER_PUSH names an object in the header, and TYPE to LOGOUT are keys inside that object.
     * So POPUP is a boolean flag there, while POPUP_ALT has the same text but names an object in
     * the root.
     */
    public static final String SERVER_PUSH = "serverPush";
    public static final String TYPE = "type";
    public static final String VERSION = "version";
    public static final String STAMP = "stamp";
    public static final String DISCONNECT = "disconnect";
    public static final String STOP_HEARTBEAT = "stopHeartbeat";
    public static final String POPUP = "popup";
    public static final String LOGOUT = "logout";

    /**
     * These keys are read from the root object, next to the header rather than inside it.
     */
    public static final String RESULT = "result";
    public static final String POPUP_ALT = "popup";
    public static final String TRANSFER = "transfer";
    public static final String FAIL_TRANSFER_ACCOUNT = "failTransferAccount";

    public static final boolean OPTION_ON = true;
    public static final boolean OPTION_OFF = false;

    /**
     * Every field is final and is set exactly once in the constructor.
     */
    private final boolean successful;
    private final boolean serverPush;
    private final int resultCode;
    private final String resultMessage;
    private final Map<String, Object> traceError;
    private final Map<String, Object> authPolicy;
    private final String rawJson;
    private final String transactionId;
    private final String serverPushType;
    private final String serverPushVersion;
    private final String serverPushStamp;
    private final boolean disconnect;
    private final boolean stopHeartbeat;
    private final boolean popup;
    private final boolean logout;

    private final String result;
    private final Map<String, Object> popupMap;
    private final Map<String, Object> transferMap;
    private final Map<String, Object> failTransferAccountMap;

    public ApiResponse(@NonNull String json) throws JSONException {
        // Both lookups throw JSONException when the text is not a JSON object or has no header
        // object. The exception leaves the constructor, so no ApiResponse is created.
        JSONObject root = new JSONObject(json);
        JSONObject header = root.getJSONObject(HEADER);
        // A missing entry among these three also throws out of the constructor.
        successful = header.getBoolean(IS_SUCCESSFUL);
        resultCode = header.getInt(RESULT_CODE);
        resultMessage = header.getString(RESULT_MESSAGE);

        Map<String, Object> map = null;
        // Catching Exception turns a missing or non-object traceError, and any failure in
        // JsonUtil.toMap, into a null map. The same pattern repeats for the other optional maps.
        try {
            map = JsonUtil.toMap(header.getJSONObject(TRACE_ERROR));
        } catch (Exception ignored) {
        }
        traceError = map;

        map = null;
        try {
            map = JsonUtil.toMap(header.getJSONObject(AUTH_POLICY));
        } catch (Exception ignored) {
        }
        authPolicy = map;

        rawJson = json;

        // A reply without a transactionId keeps null here, and WebSocketClient then logs that
        // non-push message and drops it.
        String transactionId = null;
        try {
            transactionId = header.getString(TRANSACTION_ID);
        } catch (JSONException ignored) {
        }
        this.transactionId = transactionId;

        String serverPushType = null;
        String serverPushVersion = null;
        String serverPushStamp = null;

        boolean disconnect = false;
        boolean stopHeartbeat = false;
        boolean popup = false;
        boolean logout = false;

        boolean serverPush = false;
        try {
            JSONObject serverPushObj = header.getJSONObject(SERVER_PUSH);
            serverPushType = serverPushObj.getString(TYPE);
            serverPushVersion = serverPushObj.getString(VERSION);
            serverPushStamp = serverPushObj.getString(STAMP);
            disconnect = serverPushObj.getBoolean(DISCONNECT);
            stopHeartbeat = serverPushObj.getBoolean(STOP_HEARTBEAT);
            popup = serverPushObj.getBoolean(POPUP);
            logout = serverPushObj.getBoolean(LOGOUT);
            // This line is reached only when the object and all seven entries were read. For
            // example, a serverPush with no stamp throws at that read, skips the remaining reads
            // and leaves serverPush false.
            serverPush = true;
        } catch (JSONException ignored) {
            // an incomplete server push is discarded as a whole
            serverPushType = null;
            serverPushVersion = null;
            serverPushStamp = null;
            disconnect = false;
            stopHeartbeat = false;
            popup = false;
        } finally {
            // Assigning in finally gives each blank final exactly one assignment, whichever path
            // ran, as Java's definite assignment rules require.
            this.serverPushType = serverPushType;
            this.serverPushVersion = serverPushVersion;
            this.serverPushStamp = serverPushStamp;
            this.disconnect = disconnect;
            this.stopHeartbeat = stopHeartbeat;
            this.popup = popup;
            this.logout = logout;
            this.serverPush = serverPush;
        }


        String result = null;
        try {
            // The result is read from the root, not the header, and stays null when absent.
            result = root.getString(RESULT);
        } catch (Exception ignored) {
        }
        this.result = result;

        map = null;
        try {
            map = JsonUtil.toMap(root.getJSONObject(POPUP_ALT));
        } catch (Exception ignored) {
        }
        popupMap = map;

        map = null;
        try {
            map = JsonUtil.toMap(root.getJSONObject(TRANSFER));
        } catch (Exception ignored) {
        }
        transferMap = map;

        map = null;
        try {
            map = JsonUtil.toMap(root.getJSONObject(FAIL_TRANSFER_ACCOUNT));
        } catch (Exception ignored) {
        }
        failTransferAccountMap = map;
    }

    public String getRawJson() {
        return rawJson;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getResultCode() { return resultCode; }

    public String getResultMessage() {
        return resultMessage;
    }

    public Map<String, Object> getTraceError() {
        return traceError;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isServerPush() {
        return serverPush;
    }

    public String getServerPushType() {
        return serverPushType;
    }

    public String getServerPushVersion() {
        return serverPushVersion;
    }

    public String getServerPushStamp() {
        return serverPushStamp;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public boolean isStopHeartbeat() {
        return stopHeartbeat;
    }

    public boolean isPopup() {
        return popup;
    }

    public boolean isLogout() {
        return logout;
    }

    public String getResult() {
        return result;
    }

    public Map<String, Object> getPopup() {
        return popupMap;
    }

    public Map<String, Object> getTransfer() {
        return transferMap;
    }
    public Map<String, Object> getFailTransferAccount() {
        return failTransferAccountMap;
    }

    public Map<String, Object> getAuthPolicy() {
        return authPolicy;
    }

    /**
     * Returns true when there is no authPolicy or it lacks resetAuthToken; otherwise it returns
     * the stored flag. For example, authPolicy {resetAuthToken:false} gives false.
     */
    public boolean shouldResetAuthToken() {
        if (authPolicy != null && authPolicy.containsKey(RESET_AUTH_TOKEN)) {
            return (Boolean) authPolicy.get(RESET_AUTH_TOKEN);
        }
        return true;
    }

    /**
     * Has the opposite default to shouldResetAuthToken: false, unless authPolicy holds
     * resetLastLoggedInProvider, in which case its stored value is returned.
     */
    public boolean shouldResetLastLoggedInProvider() {
        if (authPolicy != null && authPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER)) {
            return (Boolean) authPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER);
        }
        return false;
    }

    @Override
    public String toString() {
        return rawJson;
    }
}
