// Stand-in for the Facebook SDK's GraphRequest (the SDK can't be had here): "me" is answered from the configured test account, with no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread: the account's id, name and email, or an error for a token that is not the test account's. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answerMe();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /**
     * The "fields" parameter is ignored: unlike the Graph API, id, name and email always come
     * back.
     */
    private GraphResponse answerMe() {
        if (token == null || !token.isTestAccount()) {
            return new GraphResponse(null, new FacebookRequestError(new FacebookException("Invalid access token")));
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", FacebookSdk.testUserId);
            me.putOpt("name", FacebookSdk.testName);
            me.putOpt("email", FacebookSdk.testEmail);
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(new FacebookException(e.toString())));
        }
    }
}
