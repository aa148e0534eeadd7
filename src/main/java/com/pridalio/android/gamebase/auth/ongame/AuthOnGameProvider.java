/*
 * Adapts OnGame login to the generic AuthProvider contract, handing all network and token work to
 * the OnGameLoginManager singleton and keeping the resulting credential and profile in memory.
 * initialize must run first: it builds the OnGameConfiguration, initializes the login manager and
 * API client, and restores any token and profile saved by an earlier session. authorize picks one
 * of three login paths from the request parameters. A shared LoginCallback then turns the
 * manager's result into a credential and a persisted profile before it reports to the caller.
 * logout and withdraw both discard local state and report success at once.
 */
package com.pridalio.android.gamebase.auth.ongame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.ongame.api.OnGameApiClient;
import com.pridalio.android.gamebase.auth.ongame.b.OnGameConfiguration;
import com.pridalio.android.gamebase.auth.ongame.c.EnvType;
import com.pridalio.android.gamebase.auth.ongame.vo.UserInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ReleasePhase;

import org.json.JSONException;

public class AuthOnGameProvider implements AuthProvider {
    private static final String TAG = "AuthOnGame";

    /**
     * Parameter keys that authorize reads from the combined parameters to choose a login path; the
     * first two are the same strings OnGameLoginManager uses as its preference keys.
     */
    public static final String ONGAME_ACCESS_TOKEN_KEY = "ongame_access_token";
    public static final String ONGAME_TOKEN_ID_KEY = "ongame_token_id";
    public static final String ONGAME_AUTH_TYPE_KEY = "ongame_auth_type";
    public final static String FACEBOOK_ACCESS_TOKEN_KEY = "facebook_access_token";
    public static final String APP_ID_KEY = "app_id";

    /**
     * Preference key under which saveProfile stores the profile as encrypted flat JSON and from
     * which loadSavedProfile reads it back.
     */
    private static final String KEY_PROFILE = "auth_ongame_profile";

    private String providerName;
    /**
     * Set by authorize before each login starts and stamped onto the profile on success, so it
     * names the path that was chosen, not a value returned by the server.
     */
    private String authType;

    /**
     * Built on a successful login, or restored in initialize when a saved access token exists;
     * null after logout, and getAccessToken then returns null.
     */
    private OnGameCredential credential;
    private OnGameProfile profile;

    private OnGameConfiguration config;

    /**
     * Goes through setProfile so null is written to the stored copy as well as to the field.
     */
    private void clearProfile() {
        setProfile(null);

    }

    /**
     * Opens the web login activity; the result only comes back when the host forwards its activity
     * result to handleActivityResult.
     */
    private void startWebLogin(@NonNull Activity activity, @NonNull OnGameLoginManager.LoginCallback listener) {
        // - Login with OnGame WebBrowser 를 이용한 방법
        OnGameLoginManager.getInstance().loginWithWeb(activity, config, listener); // 비동기
    }


    //  ONGAME-FACEBOOK 로그인을 위한 인증 방식.
    private void loginWithFacebookToken(@NonNull String facebookAccessToken, @NonNull String appId,
                                        @NonNull OnGameLoginManager.LoginCallback listener) {
        // The manager first exchanges the Facebook token for OnGame tokens, then continues as on
        // the token path.
        OnGameLoginManager.getInstance().loginWithFacebookAccessToken(facebookAccessToken, appId, listener);
    }

    private void loginWithOnGameToken(@NonNull String ongameAccessToken, @NonNull String ongameTokenId,
                                      @NonNull OnGameLoginManager.LoginCallback listener) {
        // The manager saves the given tokens and then fetches user info to confirm them.
        OnGameLoginManager.getInstance().loginWithOnGameAccessToken(ongameAccessToken, ongameTokenId, listener);
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must call this from its own activity-result handling; the manager ignores any
        // request code other than its web-login code.
        OnGameLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout(@NonNull Activity activity, @Nullable AuthProvider.LogoutCallback logoutCallback) {
        Logger.d(TAG, "logout()");

        // Server logout runs asynchronously and its outcome is only logged; when no token id is
        // stored, the manager reports an error at once without sending a request.
        OnGameLoginManager.getInstance().logout(new OnGameLoginManager.LogoutCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "logout successful.");
            }

            @Override
            public void onError(OnGameException exception) {
                Logger.d(TAG, "logout failed: " + exception.getMessage());
            }
        });

        // Local state is cleared and success is reported without waiting for the server logout, so
        // the caller sees success even if that request later fails.
        this.credential = null;
        clearProfile();

        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }

    @Override
    public void withdraw(@NonNull Activity activity, @Nullable AuthProvider.WithdrawCallback withdrawCallback) {
        // withdraw 도 logout 과 동일한 작업을 처리합니다.
        Logger.d(TAG, "withdraw()");

        // No separate server-side withdrawal is requested; only the logout call is made.
        OnGameLoginManager.getInstance().logout(new OnGameLoginManager.LogoutCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "logout successful.");
            }

            @Override
            public void onError(OnGameException exception) {
                Logger.d(TAG, "logout failed: " + exception.getMessage());
            }
        });

        this.credential = null;
        clearProfile();

        if (withdrawCallback != null) {
            // Success is reported whatever the server logout outcome turns out to be.
            withdrawCallback.onSuccess();
        }
    }


    @Override
    public void authorize(Activity activity, @NonNull AuthProviderConfiguration config, @Nullable final AuthCallback callback) {
        Logger.d(TAG, "login()");
        // The parameter config shadows the field, so this.config is needed to reach the
        // OnGameConfiguration built in initialize; calling authorize before initialize fails here
        // with a NullPointerException. The combined params replace any left by a previous call.
        this.config.params = config.getCombinedParams();
        Logger.d(TAG, this.config.toString());

        // One callback serves all three login paths; it passes cancel and errors straight to the
        // caller and, on success, builds the credential and profile.
        OnGameLoginManager.LoginCallback loginCallback = new OnGameLoginManager.LoginCallback() {
            @Override
            public void onCanceled() {
                // Activity 가 닫히는 경우
                Logger.d(TAG, "login canceled.");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(OnGameException exception) {
                Logger.d(TAG, "login error: " + exception.getMessage());
                if (callback != null) {
                    // Manager errors are wrapped as external-library errors, with the exception
                    // kept as the cause.
                    callback.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.auth.ongame.AuthOnGame",
                            GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception));
                }
            }

            @Override
            public void onSuccess(String tokenId, String accessToken, UserInfo userInfo) {
                // 성공시 하는 동작.
                Logger.v(TAG, "login successful.");
                Logger.v(TAG, "OnGame TokenId: " + tokenId);

                // The credential is set before the profile is parsed, so it stays set even when
                // the JSON branch below reports failure.
                credential = new OnGameCredential(providerName, accessToken, tokenId);
                try {
                    // The profile is parsed from userInfo.toString(), so that string must be a
                    // JSON object; otherwise the catch below reports INVALID_JSON_FORMAT.
                    OnGameProfile profile = new OnGameProfile(userInfo.toString());

                    // AuthType comes from the path chosen in authorize and token_id from the login
                    // result; both are added on top of the server's user fields.
                    profile.setAuthType(authType);
                    profile.put("token_id", tokenId);

                    Logger.v(TAG, "OnGame TokenId: " + ((tokenId == null) ? "null" : tokenId));
                    Logger.v(TAG, "OnGame UserInfo: " + profile.toJsonString());

                    // The profile is persisted before the caller is notified, so the profile
                    // handed over can already be restored by loadSavedProfile on the next
                    // initialize.
                    setProfile(profile);

                    if (callback != null) {
                        callback.onSuccess(credential, profile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.w(TAG, "UserInfo is not valid json format.(" + userInfo + ")");
                    if (callback != null) {
                        callback.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.auth.ongame.AuthOnGame",
                                GamebaseError.INVALID_JSON_FORMAT, e));
                    }
                }
            }
        };

        // login configuration params 에 다음이 있는 지 살펴보고 다음의 3가지 인증방식 중 하나의 방식 결정
        // * case 1: "ongame_access_token" + "ongame_token_id" + "ongame_auth_type"
        // * case 2: "facebook_access_token" + "app_id"
        // * case 3: 이 두가지 다 없는 경우.
        String ongameAccessToken = (String) this.config.params.get(ONGAME_ACCESS_TOKEN_KEY);
        // Each value present is cast to String, so a value of another type would throw
        // ClassCastException; a missing key yields null, which TextUtils.isEmpty treats as empty.
        String ongameTokenId = (String) this.config.params.get(ONGAME_TOKEN_ID_KEY);
        String ongameAuthType = (String) this.config.params.get(ONGAME_AUTH_TYPE_KEY);

        String facebookAccessToken = (String) this.config.params.get(FACEBOOK_ACCESS_TOKEN_KEY);
        String appId = (String) this.config.params.get(APP_ID_KEY);

        // The OnGame token set wins whenever all three values are non-empty, even if Facebook
        // values are also present. For example, an access token and token id with an empty auth
        // type fall through to the Facebook check, and then to web login if that pair is
        // incomplete too.
        if (!TextUtils.isEmpty(ongameAccessToken) && !TextUtils.isEmpty(ongameTokenId) && !TextUtils.isEmpty(ongameAuthType)) {
            this.authType = ongameAuthType;
            loginWithOnGameToken(ongameAccessToken, ongameTokenId, loginCallback);
        } else if (!TextUtils.isEmpty(facebookAccessToken) && !TextUtils.isEmpty(appId)) {
            this.authType = OnGameAuthType.ONGAME_FACEBOOK.getValue();
            loginWithFacebookToken(facebookAccessToken, appId, loginCallback);
        } else {
            this.authType = OnGameAuthType.ONGAME.getValue();
            // Only this path needs the activity; the other two make API calls directly.
            startWebLogin(activity, loginCallback);
        }

    }

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderInfo) {
        Logger.d(TAG, "initialize()");
        ArgumentChecker.checkNotNull(applicationContext, "applicationContext");
        ArgumentChecker.checkNotNull(authProviderInfo, "authProviderInfo");


        Logger.d(TAG, "Auth OnGame Adapter APIVersion: 2.5.0.2");
        Logger.d(TAG, "OnGame SDK APIVersion: 2.5.0.2");

        this.providerName = authProviderInfo.getProviderName();
        String clientId = authProviderInfo.getClientId();
        String zoneType = authProviderInfo.getZoneType();
        boolean isSandbox = authProviderInfo.isSandbox();
        // The server domain is read from launching info and passed unchanged to
        // OnGameConfiguration.
        String domain = (String)authProviderInfo.getAdditionalLaunchingInfo().get("domain");

        Logger.i(TAG, "providerName: " + this.providerName);
        Logger.i(TAG, "clientId: " + clientId);
        Logger.i(TAG, "isSandbox: " + isSandbox);
        Logger.i(TAG, "serverDomain: " + domain);

        ArgumentChecker.checkNotNull(providerName, "mProviderName");
        ArgumentChecker.checkNotNull(clientId, "clientId");

        // Token API 등을 호출하기 위한 환경 구분 값
        EnvType zoneName = EnvType.ALPHA;
        // REAL only when not sandbox and the zone type is not alpha: isSandbox false with a
        // non-alpha zone gives REAL, while isSandbox true gives ALPHA whatever the zone type.
        if (isSandbox == false && !ReleasePhase.isAlpha(zoneType)) {
            zoneName = EnvType.REAL;
        }

        this.config = new OnGameConfiguration(clientId, zoneName, domain);
        Logger.d(TAG, this.config.toString());

        // Resolve Display Language
        config.resolveDisplayLanguageCode(
                authProviderInfo.getAdditionalLaunchingInfo(),
                authProviderInfo.getAdditionalInfo(),
                authProviderInfo.getDisplayLanguageCode(),
                authProviderInfo.getDeviceLanguageCode());

        // This must follow creation of the config: the manager keeps this configuration for logout
        // and loads the saved token id and access token from encrypted preferences.
        OnGameLoginManager.getInstance().init(applicationContext, this.config);


        // 저장된 사용자의 Login 정보 (OnGame TokenId, AccessToken, Profile 등)을 불러옵니다.
        String ongameTokenId = OnGameLoginManager.getInstance().getTokenId();
        String ongameAccessToken = OnGameLoginManager.getInstance().getAccessToken();

        // A credential is restored only when an access token was saved, and the token id may still
        // be null then; the profile is restored separately, so either can exist without the other.
        if (!TextUtils.isEmpty(ongameAccessToken)) {
            this.credential = new OnGameCredential(this.providerName, ongameAccessToken, ongameTokenId);
        }

        this.profile = loadSavedProfile();

        // Plugin API 사용을 위한 설정.
        boolean isDebugMode = authProviderInfo.isDebugMode();
        // Login and logout requests take their Retrofit instance from OnGameApiClient, so they
        // depend on this step having run.
        OnGameApiClient.initialize(this.config.getBaseUrl(), isDebugMode);
    }

    @Override
    public String getUserId() {
        // The user id comes from the profile's UserID field, so it is null until a login succeeds
        // or a saved profile is restored.
        return profile == null ? null : profile.getUserId();
    }

    /**
     * Callers that display or log this value expose the token.
     */
    @Override
    public String getAccessToken() {
        return credential == null ? null : credential.getAccessToken();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    @VisibleForTesting
    void saveProfile(OnGameProfile profile) {
        // Stores the flat JSON form; a null profile passes null on to the store, which
        // clearProfile relies on.
        PreferencesUtil.putEncryptedString(KEY_PROFILE, profile != null ? profile.toJsonStringWithFlat() : null);
    }

    @VisibleForTesting
    void setProfile(OnGameProfile profile) {
        // Storage is written before the field, so both change together on every set.
        saveProfile(profile);
        this.profile = profile;
    }

    @VisibleForTesting
    OnGameProfile loadSavedProfile() {
        // Returns null when nothing is stored, when the string is empty, or when it is not valid
        // JSON; parse errors are printed, not rethrown.
        String profileString = PreferencesUtil.getEncryptedString(KEY_PROFILE, null);
        try {
            if (!TextUtils.isEmpty(profileString)) {
                return new OnGameProfile(profileString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
