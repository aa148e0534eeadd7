/*
 * Sends the two launching queries over the shared web socket and turns each reply into a callback
 * result. Both public methods build their request the same way, from the optional info provider
 * and the system info singleton, and then hand a ResponseCallback to the socket. That callback
 * either decodes the raw JSON into a LaunchingInfo or turns a failed response into a server error.
 * A successful full launching reply also writes its language codes into the DisplayLanguage
 * singleton.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchingClient {
    /**
     * Optional source of user id, notice time and session token; while it is null, requests go out
     * with no user id, a notice time of 0 and no session token.
     */
    private LaunchingInfoProvider infoProvider;

    public void getLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse apiResponse, @Nullable GamebaseException error) {
                // Stays null on any transport or server error, so a failed call always reports
                // (null, error).
                LaunchingInfo launchingInfo = null;

                if (error == null) {
                    // With no transport error a response is expected to be present; it is checked
                    // here before the dereferences below.
                    ArgumentChecker.checkNotNull(apiResponse, "response");

                    if (apiResponse.isSuccessful()) {
                        Logger.v("LaunchingClient", "Request getLaunching successful.");
                        launchingInfo = ValueObject.fromJson(apiResponse.getRawJson(), LaunchingInfo.class);

                        // Language codes are read from the raw JSON separately from the
                        // value-object decode. A missing key only prints the exception, so
                        // launchingInfo and error keep their values and the callback still fires.
                        try {
                            JSONObject rawJson = new JSONObject(apiResponse.getRawJson());
                            JSONObject launchingSection = rawJson.getJSONObject("launching");
                            JSONObject appSection = launchingSection.getJSONObject("app");
                            JSONObject languageSection = appSection.getJSONObject("language");
                            if (languageSection != null) {
                                String deviceLanguage = languageSection.getString("deviceLanguage");
                                Logger.d("LaunchingClient", "response Device Language Key: " + deviceLanguage);
                                DisplayLanguage.getInstance().setDeviceLanguageCode(deviceLanguage);
                            }

                            // Reached only if the launching.app.language path parsed, so a reply
                            // without it updates no language at all; the single request.language
                            // value becomes both the console and the display language code.
                            JSONObject requestSection = rawJson.getJSONObject("request");
                            String requestLanguage = requestSection.getString("language");
                            DisplayLanguage.getInstance().setConsoleLanguageCode(requestLanguage);
                            DisplayLanguage.getInstance().setDisplayLanguageCode(requestLanguage);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Logger.v("LaunchingClient", "Request getLaunching failed (" + apiResponse.getRawJson() + ")");

                        // A reply that arrived but reports failure becomes a server error carrying
                        // its result code, message and transaction id.
                        error = buildServerError("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching", apiResponse);
                    }
                }

                // With a null callback the request is fire-and-forget, but a successful reply is
                // still decoded and its language codes are still applied.
                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // Defaults used when no info provider has been set.
        String userId = null;
        long lastCheckedNoticeTime = 0;

        if (infoProvider != null) {
            userId = infoProvider.getUserId();
            lastCheckedNoticeTime = infoProvider.getLastCheckedNoticeTime();
        }

        String version = GamebaseSystemInfo.getInstance().getServerApiVersion();

        String applicationId = GamebaseSystemInfo.getInstance().getAppId();
        final String sessionToken = infoProvider != null ? infoProvider.getSessionToken() : null;
        GetLaunchingRequest request = new GetLaunchingRequest(userId, lastCheckedNoticeTime, version, applicationId, sessionToken);
        // Returns at once; the result arrives only through responseCallback, once the socket
        // delivers the reply.
        GamebaseWebSocket.getInstance().request(request, responseCallback);
    }

    /**
     * Replaces any earlier provider; its values are read each time a request is built, so only
     * later requests see the change.
     */
    public void setInfoProvider(@NonNull LaunchingInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    /**
     * Same request flow as getLaunching, but only the status is kept and the display languages are
     * left untouched.
     */
    public void getLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse apiResponse, @Nullable GamebaseException error) {
                LaunchingStatus launchingStatus = null;

                if (error == null) {
                    ArgumentChecker.checkNotNull(apiResponse, "response");

                    if (apiResponse.isSuccessful()) {
                        Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");

                        LaunchingInfo launchingInfo = ValueObject.fromJson(apiResponse.getRawJson(), LaunchingInfo.class);
                        // The reply is decoded as a whole LaunchingInfo, and only its status is
                        // passed on.
                        launchingStatus = launchingInfo.getStatus();
                    } else {
                        Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + apiResponse.getRawJson() + ")");

                        error = buildServerError("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus", apiResponse);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, error);
                }
            }
        };

        String userId = null;
        long lastCheckedNoticeTime = 0;

        if (infoProvider != null) {
            userId = infoProvider.getUserId();
            lastCheckedNoticeTime = infoProvider.getLastCheckedNoticeTime();
        }

        String version = GamebaseSystemInfo.getInstance().getServerApiVersion();

        String applicationId = GamebaseSystemInfo.getInstance().getAppId();
        final String sessionToken = infoProvider != null ? infoProvider.getSessionToken() : null;
        GetLaunchingStatusRequest request = new GetLaunchingStatusRequest(userId, lastCheckedNoticeTime, version, applicationId, sessionToken);
        GamebaseWebSocket.getInstance().request(request, responseCallback);
    }

    /**
     * The response's transaction id travels with the error in its extra-parameter map, next to the
     * server's result code and message.
     */
    private GamebaseException buildServerError(String className, String functionName, ApiResponse response) {
        Map<String, Object> additionalParam = new HashMap<>();
        additionalParam.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(className,
                functionName,
                response.getResultCode(),
                response.getResultMessage(),
                additionalParam);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingClient", "finalize()");
    }

}
