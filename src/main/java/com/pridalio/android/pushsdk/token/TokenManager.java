/*
 * Registers the device's push token with the push server and queries whether it is registered,
 * sending asynchronous HTTP requests to the API URL of the service zone in PushParams. Both calls
 * report through their callbacks with a PushResultCode value, and failures also go out as audit
 * logs. registerToken reads the last token saved in PushPreferences to send it as the old token.
 * On success it writes the app key, user id, push-type settings and the new token back to shared
 * preferences, so the next registration compares against this one.
 */
package com.pridalio.android.pushsdk.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushResultCode;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.RequestSender;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.internal.audit.PushQueryAuditLog;
import com.pridalio.android.pushsdk.internal.audit.PushRegisterAuditLog;
import com.pridalio.android.pushsdk.util.DeviceUtils;
import com.pridalio.android.pushsdk.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a token registered to push server.
 */
public final class TokenManager {
    /**
     * Passed with TimeUnit.SECONDS to every RequestSender this class creates, so query and
     * register requests use the same limit.
     */
    private static final double TIMEOUT_SECONDS = 30.0;
    /**
     * Filled with app key, URL-encoded token and provider name: app key K, token t and provider P
     * give "/push/v2.0/appkeys/K/tokens/t?pushType=P", appended to the zone's API URL.
     */
    private static final String QUERY_PATH = "/push/v2.0/appkeys/%s/tokens/%s?pushType=%s";
    /**
     * Only the app key is filled in; the token travels in the POST body from buildRequestBody.
     */
    private static final String REGISTER_PATH = "/push/v2.0/appkeys/%s/tokens";

    /**
     * INSTANCE is built when the holder class is first initialized, which the JVM does once.
     */
    public static final class InstanceHolder {
        public static final TokenManager INSTANCE = new TokenManager();

        private InstanceHolder() {
        }
    }

    /**
     * {@link TokenManager}를 반환한다.
     */
    private static TokenManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TokenManager() {
    }

    /**
     * 서버에 토큰이 등록되었는지 확인하기 위해 쿼리한다.
     * @param pushParams   Push 파라미터
     * @param token        기기의 push 토큰값
     * @param callback     쿼리 결과를 받을 콜백
     */
    public void queryToken(PushParams pushParams, String token, QueryCallback callback) {
        // A null token ends the query before any request is made: the callback gets
        // ERROR_SYSTEM_FAIL with null params, and no audit log is sent.
        if (token == null) {
            PushLogger.logErrorMessage("query,get=fail to get a token in a device");
            callback.onResult(PushResultCode.ERROR_SYSTEM_FAIL, null);
            return;
        }

        final String appKey = pushParams.getAppKey();
        final PushType pushType = pushParams.getPushType();
        StringBuilder urlBuilder = new StringBuilder(ServiceZoneUrls.getUrls(pushParams.getServiceZone()).apiUrl);
        // The token is URL-encoded because it becomes a path segment, while the app key and
        // provider are inserted as they are.
        urlBuilder.append(String.format(QUERY_PATH, appKey, encodeUrl(token), pushType.getProvider()));
        String url = urlBuilder.toString();
        PushLogger.logDebug("query,url=" + url);

        // Created before sending so that every failure path in the listener can fill in and send
        // the same audit record.
        final PushQueryAuditLog auditLog = new PushQueryAuditLog(pushParams, token, url);
        new RequestSender(url, TimeUnit.SECONDS, TIMEOUT_SECONDS).getAsync(new ResponseListener() {

            @Override
            public void onFailure(int requestSenderResultCode, Throwable throwable) {
                // The RequestSender result code is passed to the callback unchanged, and the
                // callback runs before the audit log is sent.
                PushLogger.logErrorMessage("query,exception,message=" + throwable.getMessage()
                        + ",stacktrace=" + Log.getStackTraceString(throwable));
                callback.onResult(requestSenderResultCode, null);
                auditLog.setErrorMessage("fail to query to push server : " + throwable.getMessage());
                AuditLogSender.send(auditLog);
            }

            @Override
            public void onSuccess(HttpResponse.ResponseHeader responseHeader, JSONObject jsonObject) {
                // Each failure branch below reports ERROR_SERVER_FAIL with null params and sends
                // one audit log; the success path sends none.
                if (jsonObject == null) {
                    callback.onResult(PushResultCode.ERROR_SERVER_FAIL, null);
                    auditLog.setErrorMessage("response is null");
                    AuditLogSender.send(auditLog);
                    return;
                }

                // The response body is still recorded in the audit log even though the header
                // reports failure.
                if (!responseHeader.successful) {
                    PushLogger.logErrorMessage("query,fail=" + responseHeader.toString());
                    callback.onResult(PushResultCode.ERROR_SERVER_FAIL, null);
                    auditLog.setResponseBody(jsonObject);
                    auditLog.setErrorMessage("fail to query to push server");
                    AuditLogSender.send(auditLog);
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                // A successful response without a "token" object reports result 3 as well.
                JSONObject tokenObj = jsonObject.optJSONObject("token");
                if (tokenObj == null) {
                    callback.onResult(PushResultCode.ERROR_SERVER_FAIL, null);
                    auditLog.setResponseBody(jsonObject);
                    auditLog.setErrorMessage("token is not in the response");
                    AuditLogSender.send(auditLog);
                    return;
                }
                // Every key of the token object is copied into params through
                // JsonUtils.toJavaValue; opt returns null only for a key with no mapping, so
                // explicit JSON nulls arrive as JSONObject.NULL and are still converted.
                Iterator<String> keyIterator = tokenObj.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Object value = tokenObj.opt(key);
                    if (value == null) {
                        continue;
                    }
                    params.put(key, JsonUtils.toJavaValue(value));
                }

                // The map can be empty if the token object had no keys.
                callback.onResult(PushResultCode.ERROR_NONE, params);
            }
        });
    }

    /**
     * If any put throws JSONException, the remaining puts are skipped and the body built so far is
     * returned.
     */
    private static JSONObject buildRequestBody(PushParams pushParams, String token, String latestRegisteredToken) {
        Context context = pushParams.getContext();

        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            // oldToken is sent only when a saved token exists, the new token is non-null and the
            // two differ: saved "A" with new "B" sends oldToken "A", while saved "A" with new "A"
            // sends none.
            if (!TextUtils.isEmpty(latestRegisteredToken) && token != null && !latestRegisteredToken.equals(token)) {
                body.put("oldToken", latestRegisteredToken);
            }

            body.put("isNotificationAgreement", pushParams.isNotificationAgreement());
            body.put("isAdAgreement", pushParams.isAdAgreement());
            body.put("isNightAdAgreement", pushParams.isNightAdAgreement());
            body.put("pushType", pushParams.getPushType().getProvider());
            body.put("timezoneId", TimeZone.getDefault().getID());
            // org.json's put with a null value removes the key, so a null token, user id, country
            // or language leaves that field out of the body.
            body.put("uid", pushParams.getUserId());
            body.put("country", pushParams.getCountry());
            body.put("language", pushParams.getLanguage());

            String deviceId = DeviceUtils.getDeviceId(context);
            // deviceId is added only when DeviceUtils returns a non-empty value.
            if (!TextUtils.isEmpty(deviceId)) {
                body.put("deviceId", deviceId);
            }
        } catch (JSONException e) {
        }

        return body;
    }

    /**
     * Push 서버에 토큰을 등록한다.
     * 마지막으로 등록했던 토큰값과 현재 토큰값이 다를 경우 마지막으로 등록했던 토큰값을 파라미터로 포함하여 등록한다.
     *
     * @param pushParams PushParams 객체
     * @param token 등록할 토큰값
     * @param callback 등록 결과를 받을 콜백
     */
    public void registerToken(final PushParams pushParams, final String token, final RegisterCallback callback) {
        final Context context = pushParams.getContext();
        String appKey = pushParams.getAppKey();
        StringBuilder urlBuilder = new StringBuilder(ServiceZoneUrls.getUrls(pushParams.getServiceZone()).apiUrl);
        urlBuilder.append(String.format(REGISTER_PATH, appKey));
        String url = urlBuilder.toString();

        // PushPreferences is a shared instance whose context field must be set before use; the
        // success path sets it again before each later use.
        PushPreferences preferences = PushPreferences.InstanceHolder.instance;
        preferences.context = context;
        // The token saved by the last successful registration is read before the request, so after
        // a token change the body carries it as oldToken.
        String latestRegisteredToken = preferences.loadToken(pushParams);
        JSONObject body = buildRequestBody(pushParams, token, latestRegisteredToken);
        PushLogger.logDebug("register,body=" + body.toString());

        final PushRegisterAuditLog auditLog = new PushRegisterAuditLog(pushParams, token);
        // The previously registered token is recorded in the audit log as its old token.
        auditLog.setOldToken(latestRegisteredToken);
        auditLog.setRequestBody(body);

        RequestSender requestSender = new RequestSender(url, TimeUnit.SECONDS, TIMEOUT_SECONDS);
        // postAsync returns at once; the callback is invoked later from one of the two listener
        // methods.
        requestSender.postAsync(body, new ResponseListener() {

            @Override
            public void onFailure(int requestSenderResultCode, Throwable throwable) {
                // As with a failed query, the callback gets the RequestSender code, and nothing is
                // written to preferences.
                PushLogger.logErrorMessage("register,exception,message=" + throwable.getMessage()
                        + ",stacktrace=" + Log.getStackTraceString(throwable));
                callback.onResult(requestSenderResultCode);
                auditLog.setErrorMessage("fail to register to push server : " + throwable.getMessage());
                AuditLogSender.send(auditLog);
            }

            @Override
            public void onSuccess(HttpResponse.ResponseHeader responseHeader, JSONObject jsonObject) {
                // A non-successful header leaves all preferences unchanged, so the next
                // registration still sends the earlier token as oldToken.
                if (!responseHeader.successful) {
                    PushLogger.logErrorMessage("register,fail=" + responseHeader.toString());
                    callback.onResult(PushResultCode.ERROR_SERVER_FAIL);
                    auditLog.setResponseBody(jsonObject);
                    auditLog.setErrorMessage("fail to register to push server, although response is received");
                    AuditLogSender.send(auditLog);
                    return;
                }

                // Save app key and user id
                PushPreferences appPreferences = PushPreferences.InstanceHolder.instance;
                appPreferences.context = context;
                // App key and user id go into a fixed, app-wide preference file, separate from the
                // file chosen by app key, user id and provider that is written next.
                SharedPreferences.Editor appEditor =
                        appPreferences.context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).edit();
                appEditor.putString("appKey", pushParams.getAppKey());
                appEditor.putString("uid", pushParams.getUserId());
                appEditor.apply();

                // Save push type identities and agreements
                PushType pushType = pushParams.getPushType();
                String provider = pushType.getProvider();
                SharedPreferences.Editor pushEditor = PushPreferences.getPreferences(appPreferences.context,
                        pushParams.getAppKey(), pushParams.getUserId(), provider).edit();
                // Only GCM and TENCENT store provider identities: GCM stores a senderId string,
                // and TENCENT stores an accessId long and an accessKey string; any other provider
                // stores none.
                switch (provider) {
                case "GCM":
                    pushEditor.putString("senderId", (String) pushType.getIdentity("senderId"));
                    break;
                case "TENCENT":
                    pushEditor.putLong("accessId", (Long) pushType.getIdentity("accessId"));
                    pushEditor.putString("accessKey", (String) pushType.getIdentity("accessKey"));
                    break;
                default:
                    break;
                }
                // The saved serverUrl is the zone's API URL, which ServiceZoneUrls.zoneFromUrl
                // maps back to the zone.
                pushEditor.putString("serverUrl", ServiceZoneUrls.getUrls(pushParams.getServiceZone()).apiUrl);
                pushEditor.putBoolean("isNotificationAgreement", pushParams.isNotificationAgreement());
                pushEditor.putBoolean("isAdAgreement", pushParams.isAdAgreement());
                pushEditor.putBoolean("isNightAdAgreement", pushParams.isNightAdAgreement());
                pushEditor.putString("channel", pushParams.getChannel());
                pushEditor.putString("country", pushParams.getCountry());
                pushEditor.putString("language", pushParams.getLanguage());
                pushEditor.apply();

                // Save registered token
                PushPreferences tokenPreferences = PushPreferences.InstanceHolder.instance;
                tokenPreferences.context = context;
                String tokenProvider = pushParams.getPushType().getProvider();
                SharedPreferences.Editor tokenEditor = PushPreferences.getPreferences(tokenPreferences.context,
                        pushParams.getAppKey(), pushParams.getUserId(), tokenProvider).edit();
                // The token is saved only after a successful response, so it becomes
                // latestRegisteredToken for the next registerToken call.
                tokenEditor.putString("token", token);
                tokenEditor.apply();

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the callback can run before the disk write finishes.
                callback.onResult(PushResultCode.ERROR_NONE);
            }
        });
    }

    /**
     * URLEncoder applies form encoding in UTF-8, so "a:b/c" becomes "a%3Ab%2Fc" and a space
     * becomes "+"; if the charset is unsupported, the raw string is returned.
     */
    private static String encodeUrl(final String urlString) {
        try {
            return URLEncoder.encode(urlString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            PushLogger.logErrorMessage("encode,url,exception=" + e.getMessage());
            return urlString;
        }
    }

    /**
     * params is null for every failure result and holds the token object's fields when result is
     * ERROR_NONE.
     */
    public interface QueryCallback {
        void onResult(int result, Map<String, Object> params);
    }

    /**
     * The callback receives ERROR_NONE only after the success path has applied all its preference
     * writes.
     */
    public interface RegisterCallback {
        void onResult(int result);
    }
}
