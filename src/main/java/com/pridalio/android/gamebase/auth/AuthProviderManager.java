package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.ClassLoaderUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * IDP 로그인 절차를 제어하는 매니저
 */
public final class AuthProviderManager implements LaunchingListener {
	/**
	 * AuthProvider: IDP 로그인을 처리하는 개별 인증 모듈
	 */
	private final Map<String, AuthProvider> providers = new HashMap<>();

	/**
	 * IDP 로그인에 필요한 각 인증 모듈에서 사용하는 파라미터
	 */
	private final Map<String, AuthProviderConfiguration> authConfigs = new HashMap<>();


	private static final String LOG_TAG = "AuthProviderManager";

	public static String getGuestAccessToken() {
		// Derived from the device guest UUID, so the token stays stable for as long as that UUID
		// does.
		return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
	}

	/**
	 * 각 인증모듈의 "sdk" 파라미터에 값 지정
	 */
	private void putSdkParam(String fieldName, Object value) {
		putSdkField("sdk", fieldName, value);
	}

	private void putSdkField(String sdk, String fieldName, Object value) {
		// Only providers that already have a configuration are updated, so calls made before
		// initProviders change nothing.
		for (String providerName : authConfigs.keySet()) {
			AuthProviderConfiguration confg = authConfigs.get(providerName);

			// Relies on every configuration holding a map under the given key; initProviders
			// always supplies the "sdk" one. A missing entry throws a NullPointerException.
			Map<String, Object> subMap = (Map<String, Object>)confg.getValues().get(sdk);
			subMap.put(fieldName, value);
		}
	}

	/**
	 * 각 인증모듈에 지정해야 되는 파라미터 지정
	 */
	private void putConfigValue(String fieldName, Object value) {
		for (String providerName : authConfigs.keySet()) {
			AuthProviderConfiguration confg = authConfigs.get(providerName);
			confg.put(fieldName, value);
		}
	}

	/**
	 * 초기화된 각 인증모듈을 지정된 이름으로 확인
	 */
	private AuthProvider getProvider(String idpName) {
		ArgumentChecker.checkNotNull(idpName, "providerName");

		// Returns null for an IdP whose adapter was not found or failed to initialize.
		return providers.get(idpName);
	}

	/**
	 * idpName에 해당되는 factory를 호출해서 객체 생성 (reflection이용해서 jar파일이 없을 경우를 대응함)
	 *
	 * @param idpName: idp 명칭
	 * @return: 각 idp adapter의 provider 인스턴스
	 */
	@NonNull
	private AuthProvider createProvider(String idpName) throws UnsupportedProviderException {
		try {
			// AuthProvider를 구현한 부분의 패키지와 FQDN이 일치하도록 구현되어 있으므로 하드코딩한다.
			// ex) idpName = "facebook", package = com.pridalio.android.gamebase.auth.facebook, fqcn = com.pridalio.android.gamebase.auth.facebook.AuthProviderFactory

			// guest 는 예외 처리
			if ("guest".equalsIgnoreCase(idpName))
			{
				// Guest is built in, so it needs no adapter module; the match ignores case.
				return new GuestAuthProvider();
			}
			else
			{
				String	pkg	= "com.pridalio.android.gamebase.auth";
				// The name is lower-cased to find the package, for example "Facebook" becomes
				// com.pridalio.android.gamebase.auth.facebook.AuthProviderFactory. Any failure to
				// load or call the factory, including a missing class, becomes
				// UnsupportedProviderException.
				String	fqcn	= pkg + "." + idpName.toLowerCase() + "." + "AuthProviderFactory";
				String	method	= "create";

				Class cls	= ClassLoaderUtil.forName(fqcn);
				Method m	= cls.getMethod(method);
				if (m != null) {
					return (AuthProvider)m.invoke(null);
				}
			}
		} catch (Exception e) {
			throw new UnsupportedProviderException("Not supported provider(" + idpName +")", e);
		}
		throw new UnsupportedProviderException("Not supported provider(" + idpName +")");
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Every initialized provider receives every result, so each one must ignore request codes
		// that are not its own.
		for (String providerName : providers.keySet()) {
			AuthProvider provider = providers.get(providerName);
			if (provider != null) {
				provider.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void logout(@NonNull final Activity activity) {

		Logger.d(LOG_TAG, "logout()");
		for (String providerName : providers.keySet()) {
			logoutProvider(activity, providerName);
		}
	}

	public void logoutProvider(@NonNull final Activity activity, final String providerName) {
		Logger.d(LOG_TAG, "logout(" + providerName + ")");
		AuthProvider provider = providers.get(providerName);

		if (provider != null) {
			// Results are only logged; the caller is not told whether each provider succeeded.
			provider.logout(activity, new AuthProvider.LogoutCallback() {
				@Override
				public void onFailure(GamebaseException e) {
					Logger.d(LOG_TAG, "Logout Error(" + providerName + ", " + e.toString() + ")");
				}

				@Override
				public void onCancel() {
					Logger.d(LOG_TAG, "Logout Failed by cancel(" + providerName + ")");
				}

	  			@Override
				public void onSuccess() {
					Logger.d(LOG_TAG, "Logout Success(" + providerName + ")");
				}
			});
		}
	}

	/**
	 * ID Provider를 이용한 게임베이스 로그인
	 *
	 * @param activity
	 * @param idpName : guest | facebook | google 등 미리 정해놓은 IDP 명칭
	 * @param extraParams: adapter에서 부가적으로 사용되어지는 파라미터.
	 * @param callback: 결과 제어 콜백
	 */
	public void login(final Activity activity, final String idpName, @Nullable Map<String, Object> extraParams, @Nullable final GamebaseDataCallback<AuthCredential> callback) {
		Logger.d(LOG_TAG, "login()");
		ArgumentChecker.checkNotNull(activity, "activity");
		ArgumentChecker.checkNotNull(idpName, "providerName");
		
		// get provider
		final AuthProvider provider = getProvider(idpName);
		// get provider configuration
		AuthProviderConfiguration config = getAuthConfig(idpName);
		// Configuration is checked before provider support: an IdP named in the launching data but
		// with no adapter has a config but no provider, and so gets 3002 instead of 3202.
		if (null == config) {
			Logger.d(LOG_TAG, "Invalid provider configuration");
			if (null != callback) {
				callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
					"com.pridalio.android.gamebase.auth.AuthProviderManager",
					GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO,
					idpName));
			}
			return;
		}
		Logger.d(LOG_TAG, "All AuthProviders : " + providers);
		if (null == provider) {
			Logger.d(LOG_TAG, "Not supported provider.");
			if (null != callback) {
				callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
					"com.pridalio.android.gamebase.auth.AuthProviderManager",
					GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER,
					idpName));
			}
			return;
		}
				
		// set provider login information		
		config.setAdditionalInfo(extraParams);

		// authorization	
		provider.authorize(activity, config, new AuthProvider.AuthCallback() {
			@Override
			public void onFailure(GamebaseException e) {				
				Logger.d(LOG_TAG, "Login Error");
				if (null != callback) {
					callback.onCallback(null, e);
				}
			}

			@Override
			public void onSuccess(AuthCredential authInfo, AuthProviderProfile profile) {
				Logger.d(LOG_TAG, "Login successful");
				if (null != callback) {
					callback.onCallback(authInfo, null);
				}
			}

			@Override
			public void onCancel() {
				Logger.d(LOG_TAG, "Login Cancel");
				if (null != callback) {
					callback.onCallback(null, GamebaseError.newError(
						"com.pridalio.android.gamebase.auth.AuthProviderManager",
						GamebaseError.AUTH_USER_CANCELED));
				}
			}
		});
	}
	
	/**
     * 각 provider별로 초기화 진행
     * 
     * @param context:Context
     *  Application context
	 * @param idpInfo 런칭데이터에서 전달받은 IdP 정보 (이 데이터를 이용해서 provider별 설정 후 초기화 진행)
	 * @param remotesettings 런칭데이터에서 전달받은 RemoteSetting 정보
	 * @param isSandbox sandbox 사용 유무
	 */
	public void initProviders(@NonNull Context context, @Nullable Map<String, Object> idpInfo, @Nullable Map<String, Object> remotesettings, boolean isSandbox) {
		// When there is no IdP data, nothing is registered and every later login fails with 3202.
		if ( null == idpInfo ) {
			Logger.d(LOG_TAG, "Launching data does not have IDP information.");
			return;
		}

        // IdP list를 이용해서 각 인스턴스를 생성하고 초기화 해줌
        for ( String idpName : idpInfo.keySet() ) {
            // Each value is expected to be a map; any other type throws ClassCastException and
            // stops the loop for the remaining IdPs.
            Map<String, Object> nativeProviderInfo = (Map<String, Object>) idpInfo.get(idpName);

			final String key_appName = "appName";
			final String key_deviceLanguageCode = "deviceLanguageCode";
			final String key_displayLanguageCode = "displayLanguageCode";
			final String key_zoneType = "zoneType";
			final String key_isDebugMode = "isDebugMode";
			final String key_guestAccessToken = "guestAccessToken";
			final String key_isSandbox = "isSandbox";

			Map<String, Object> sdkParams = new HashMap<>();
			sdkParams.put(key_appName, GamebaseSystemInfo.getInstance().getAppName());
			sdkParams.put(key_deviceLanguageCode, GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
			sdkParams.put(key_displayLanguageCode, GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
			sdkParams.put(key_zoneType, GamebaseSystemInfo.getInstance().getZoneType());
			sdkParams.put(key_isDebugMode, GamebaseSystemInfo.getInstance().isDebugMode());			
			sdkParams.put(key_guestAccessToken, getGuestAccessToken());
			sdkParams.put(key_isSandbox, isSandbox);

			AuthProviderConfiguration configuration = new AuthProviderConfiguration(idpName, sdkParams, nativeProviderInfo, remotesettings);
			// The configuration is stored before the adapter is created, so an IdP without an
			// adapter still has a config.
			authConfigs.put(idpName, configuration);

            try {
                AuthProvider adapter = createProvider(idpName);                
				// Only an UnsupportedProviderException is caught. Any other exception from initialize,
				// such as the guest token check, leaves the IdP unregistered and stops the
				// remaining IdPs.
				adapter.initialize(context, configuration);
                providers.put(idpName, adapter);
            } catch (UnsupportedProviderException e) {
                Logger.d(LOG_TAG, "[" + idpName + "]: Not found the idp adapter module.");
            }
        }
	}

	/**
	 * 게임베이스 런칭 데이터를 전달받았을때 발생되는 콜백
	 */
	@Override
	public void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
		// update all providers with IDP info. 
		setLaunchingIdpInfo(launchingInfo.getIdpInfo());
		// A null tcgbClient or null force settings would throw here; only JSONException is caught.
		LaunchingForceRemoteSettings forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
		try {
			Map<String, Object> remoteSettings = JsonUtil.toMap(forceRemoteSettings.toJsonString());
			putRemoteSettings(remoteSettings);
		} catch (JSONException e) {
			Logger.e(LOG_TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
		}
	}

	public void setDeviceLanguageCode(String deviceLanguageCode) {
		putSdkParam("deviceLanguageCode", deviceLanguageCode);
	}

	/**
	 * 게임베이스 런칭데이터 처리  
	 * @param launchingIdpInfo
	 */
	public void setLaunchingIdpInfo(Map<String, Object> launchingIdpInfo) {
		for (String idpName : authConfigs.keySet()) {
			try {
				AuthProviderConfiguration config = authConfigs.get(idpName);
				// Each IdP gets only its own entry; an IdP missing from the launching data gets
				// null. A failure for one IdP is logged and the loop moves on.
				config.put("launching.app.idP", (Map<String, Object>)launchingIdpInfo.get(idpName));
			}
			catch (Exception e) {
				Logger.e(LOG_TAG, e.toString());
			}
		}
	}

	public void setDisplayLanguageCodeFlag(boolean displayLanguageCodeFlag) {
		// The flag has its own key, so the language code that setDisplayLanguageCode stores stays.
		putSdkParam("displayLanguageCodeFlag", displayLanguageCodeFlag);
	}

	public void withdraw(@NonNull final Activity activity) {
		Logger.d(LOG_TAG, "withdraw()");
		for (String providerName : providers.keySet()) {
			withdrawProvider(activity, providerName);
		}
	}

	public void withdrawProvider(@NonNull final Activity activity, final String providerName) {
		Logger.d(LOG_TAG, "withdraw()");
		AuthProvider provider = providers.get(providerName);
		if (provider != null) {
			provider.withdraw(activity, new AuthProvider.WithdrawCallback() {
				@Override
				public void onFailure(GamebaseException e) {
					Logger.d(LOG_TAG, "Withdraw Error(" + providerName + ", "+ e.toString() + ")");
				}

				@Override
				public void onCancel() {
					Logger.d(LOG_TAG, "Withdraw Failed by cancel(" + providerName + ")");
				}

				@Override
				public void onSuccess() {
					Logger.d(LOG_TAG, "Withdraw Success(" + providerName + ")");
				}
			});
		}
	}

	public void setDisplayLanguageCode(String displayLanguageCode) {
		putSdkParam("displayLanguageCode", displayLanguageCode);
	}

	public void putRemoteSettings(Map<String, Object> remoteSettings) {
		putConfigValue("launching.tcgbClient.remoteSettings", remoteSettings);
	}

	public String getProviderAccessToken(@NonNull String providerName) {
		ArgumentChecker.checkNotNull(providerName, "providerName");
		AuthProvider provider = getProvider(providerName);
		// This returns getAccessToken(), which for guest is null.
		return (provider == null) ? (null) : (provider.getAccessToken());
	}

	public void putExtraParams(Map<String, Object> extraParams) {
		putConfigValue("runtime.idP.extraParams", extraParams);
	}

	public String getProviderUserId(@NonNull String providerName) {
		ArgumentChecker.checkNotNull(providerName, "providerName");
		AuthProvider provider = getProvider(providerName);
		// This returns getUserId().
		return (provider == null) ? (null) : (provider.getUserId());
	}

	public AuthProviderProfile getProviderProfile(@NonNull String providerName) {
		ArgumentChecker.checkNotNull(providerName, "providerName");
		AuthProvider provider = getProvider(providerName);
		return (provider == null) ? (null) : (provider.getProfile());
	}

	public AuthProviderConfiguration getAuthConfig(String idpName) {
		ArgumentChecker.checkNotNull(idpName, "providerName");
		return authConfigs.get(idpName);
	}
}
