// Stand-in for the Facebook SDK's CallbackManager (the SDK can't be had here): turns the login screen's activity result into a FacebookCallback call.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * A canceled result reports onCancel; any other result signs in the configured test account,
     * or reports onError when no account is configured.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (FacebookSdk.testUserId == null) {
            loginCallback.onError(new FacebookException("No Facebook test account is configured"));
        } else {
            AccessToken token = new AccessToken(FacebookSdk.testToken, FacebookSdk.testUserId);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
