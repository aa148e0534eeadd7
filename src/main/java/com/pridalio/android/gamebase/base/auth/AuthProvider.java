/*
 * Contract that each identity-provider adapter implements so login, logout, withdrawal and profile
 * lookup can be driven the same way for every provider. initialize receives a Context and
 * configuration; authorize reports a credential and profile through AuthCallback; logout and
 * withdraw use their own callbacks; handleActivityResult forwards results of activities the
 * provider started.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * IdP SDK를 Gamebase와 묶어주는 역할을하는 Interface
 * Google, Facebook, Guest, PAYCO 등 각 IdP에 대한 login/logout/profile 기능을 위임받아 수행합니다.
 */
public interface AuthProvider {

    /**
     * Lowercase provider names; AuthCredential lowercases the name it stores, so its
     * getProviderName can be compared with these.
     */
    String FACEBOOK = "facebook";
    String GOOGLE = "google";
    String GUEST = "guest";
    String PAYCO = "payco";
    String LINE = "line";
    String TWITTER = "twitter";
    String NAVER = "naver";
    String REDBEANCC = "redbean_cc";



    /**
     * Withdraw and logout callbacks share one shape; success carries no profile, which is fetched
     * with getProfile.
     */
    interface WithdrawCallback {
        void onCancel();
        void onFailure(GamebaseException gamebaseException);
        void onSuccess();
    }

    interface LogoutCallback {
        void onCancel();
        void onFailure(GamebaseException gamebaseException);
        void onSuccess();
    }

    interface AuthCallback {
        void onSuccess(AuthCredential authCredential, AuthProviderProfile authProviderProfile);
        void onCancel();
        void onFailure(GamebaseException gamebaseException);
    }

    String getProviderName();

    void initialize(Context context, AuthProviderConfiguration configuration);

    /**
     * The callback may be null, so implementations must check it before reporting.
     */
    void authorize(Activity activity, @NonNull AuthProviderConfiguration configuration, @Nullable AuthCallback callback);
    void logout(@NonNull Activity activity, @Nullable AuthProvider.LogoutCallback callback);
    void withdraw(@NonNull Activity activity, @Nullable AuthProvider.WithdrawCallback callback);

    AuthProviderProfile getProfile();

    String getUserId();

    String getAccessToken();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
