package com.pridalio.android.gamebase;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.CommonUtil;
import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

/**
 * 시스템 정보를 관리하는 클래스 입니다.
 */
public class GamebaseSystemInfo {

    private static final String TAG = "GamebaseSystemInfo";

    private GamebaseConfiguration configuration;
    private boolean debugMode = false;
    private Context context ;

    private String appId;
    private String appVersion;
    private String zoneType;
    private String serverApiVersion;
    private String appName;
    private String guestUuid;
    private String countryCode;
    private String deviceKey;

    private String storeCode;

    /**
     * Holder idiom: the instance is created on first getInstance() call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();
    }

    private GamebaseSystemInfo() {

    }

    public static GamebaseSystemInfo getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 내부적으로 사용됩니다.
     * Gamebase에서 제공하는 기능을 정상적으로 사용할 수 있도록 AppID 를 설정합니다.
     *
     * @param appId 콘솔을 통해 전달 받은 AppID
     */
    void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 내부적으로 사용됩니다.
     * Gamebase에서 디버그모드 사용 여부를 설정합니다.
     *
     * @param isDebugMode 디버그모드 사용 여부를 지정합니다.
     */
    void setDebugMode(boolean isDebugMode) {
        this.debugMode = isDebugMode;
    }

    /**
     * 내부적으로 사용됩니다.
     * 게임의 어플리케이션 버전을 설정합니다.
     *
     * @param appVersion 게임의 어플리케이션 버전
     */
    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 내부적으로 사용됩니다.
     *
     * @param zoneType 서버 영역
     */
    void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * 내부적으로 사용됩니다.
     *
     * @param serverApiVersion 설정된 ServerApi의 버전
     */
    void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    /**
     * 호스트 애플리케이션의 appId를 반환합니다.
     *
     * @return 호스트 애플리케이션의 appId
     */
    public String getAppId() {
        // Throws if the app id has not been set yet, so this must not be called before
        // initialization has run setAppId.
        ArgumentChecker.checkNotNull(appId, "mAppId");
        return appId;
    }

    /**
     * 호스트 애플리케이션의 애플리케이션 이름을 반환합니다.
     *
     * @return 호스트 애플리케이션의 애플리케이션 이름
     */
    public String getAppName() {
        // appName is never assigned in this class, so this always falls through to reading the
        // name from the context.
        if(!TextUtils.isEmpty(appName)) {
            return appName;
        }
        // Needs initialize(context) to have run first; before that context is null.
        return PushUtil.getAppName(context);
    }

    /**
     * 게임의 어플리케이션 버전을 반환합니다.
     *
     * @return 게임의 어플리케이션 버전
     */
    public String getAppVersion() {
        ArgumentChecker.checkNotNull(appVersion, "mAppVersion");
        return appVersion;
    }

    /**
     *게임의 컨텍스트를 반환
     * @return 게임을 시작한 애플리케이션의 Context
     */
    public Context getApplicationContext() {
        return context;
    }

    /**
     * USIM 의 사업자 코드를 반환합니다.
     *
     * @return carrier code of the USIM
     */
    public String getCarrierCode() {
        return DeviceUtil.getSimOperator(context);
    }

    /**
     * 모바일 디바이스에서 사용되는 사업자 명을 반환합니다.
     *
     * @return carrier name of the device (like KT, NTT docomo, China Unicom, ...)
     */
    public String getCarrierName() {
        return DeviceUtil.getNetworkOperatorName(context);
    }

    /**
     * @return GamebaseConfiguration
     */
    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public String getConfigurationLanguageCode() {
        return DisplayLanguage.getInstance().getConfigurationLanguageCode();
    }

    public String getConsoleLanguageCode() {
        return DisplayLanguage.getInstance().getConsoleLanguageCode();
    }

    /**
     * 모바일 디바이스의 국가 코드를 반환합니다.
     *
     * @return country code (like KR, CN, JP, US, GB, ...)
     */
    public String getCountryCode() {
        // The result is cached after the first resolution, so a SIM change later in the session is
        // not seen.
        if(TextUtils.isEmpty(countryCode)) {
            String deviceCountryCode = null;
            deviceCountryCode = DeviceUtil.getSimCountryIso(context);
            Logger.v(TAG, "Country code from SIM: " + deviceCountryCode);
            // SIM country is preferred; the locale is consulted only when the SIM gives nothing,
            // and "ZZ" is used when both are empty.
            if (TextUtils.isEmpty(deviceCountryCode)) {
                deviceCountryCode = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + deviceCountryCode);
            }

            if (TextUtils.isEmpty(deviceCountryCode)) {
                deviceCountryCode = "ZZ";
            } else {
                // Normalized to upper case, e.g. "kr" becomes "KR", so callers can compare codes
                // directly.
                deviceCountryCode = deviceCountryCode.toUpperCase();
            }
            countryCode = deviceCountryCode;
        }
        Logger.v(TAG, "Country code: " + countryCode);
        return countryCode;
    }

    /**
     * Uses the locale only and does no caching, unlike getCountryCode.
     */
    public String getCountryCodeOfDevice() {
        String deviceCountryCode = LocaleUtil.getCountry();

        if (TextUtils.isEmpty(deviceCountryCode)) {
            deviceCountryCode = "ZZ";
        } else {
            deviceCountryCode = deviceCountryCode.toUpperCase();
        }
        return deviceCountryCode;
    }

    /**
     * Uses the SIM only and does no caching; reads the context, so it needs initialize() first.
     */
    public String getCountryCodeOfUSIM() {
        String deviceCountryCode = DeviceUtil.getSimCountryIso(context);

        if (TextUtils.isEmpty(deviceCountryCode)) {
            deviceCountryCode = "ZZ";
        } else {
            deviceCountryCode = deviceCountryCode.toUpperCase();
        }
        return deviceCountryCode;
    }

    public String getDeviceKey() {
        // The device key is resolved once and then kept in memory: first from preferences, then
        // from the Android ID, then a fresh UUID. A new value is persisted so it stays the same
        // across launches.
        if (deviceKey == null) {
            String key = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + key);
            if (key == null) {
                key = DeviceUtil.getValidAndroidId(context);
                Logger.i(TAG, "generate by android id device key: " + key);
                if (key == null) {
                    key = CommonUtil.generateUuid();
                    Logger.i(TAG, "generate by UUID device key: " + key);
                }
                // Persisted only when newly generated; a stored key is never overwritten.
                PreferencesUtil.putString("device_key", key);
            }
            deviceKey = key;
        }
        Logger.i(TAG, "device key: " + deviceKey);
        return deviceKey;
    }

    public String getDeviceLanguageCode() {
        return DisplayLanguage.getInstance().getDeviceLanguageCode();
    }

    /**
     * 모바일 디바이스의 모델명을 반환합니다.
     *
     * @return device model name (like SHV-E210S, SHW-M250S, LG-F180L, ...)
     */
    public String getDeviceModel() {
        return DeviceUtil.getModel();
    }

    public String getDisplayLanguageCode() {
        return DisplayLanguage.getInstance().getDisplayLanguageCode();
    }

    public String getGuestUUID() {
        // Created once per installation: loaded from preferences or generated and saved, then
        // cached in memory.
        if (guestUuid == null) {
            String uuid = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + uuid);
            if (uuid == null) {
                uuid = CommonUtil.generateUuid();
                Logger.i(TAG, "generate guest UUID: " + uuid);
                PreferencesUtil.putString("guest_uuid", uuid);
            }
            guestUuid = uuid;
        }
        Logger.i(TAG, "guest UUID: " + guestUuid);
        return guestUuid;
    }

    public String getNetworkName() {
        return  NetworkManager.getNetworkTypeName(context);
    }

    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(context);
    }

    /**
     * 게임이 동작하고 있는 운영 체제의 code를 반환합니다.
     *
     * @return 운영 체제의 code
     */
    public String getOsCode() {
        return "AOS";
    }

    /**
     * 실행중인 OS 버전을 반환합니다.
     *
     * @return OS 버전
     */
    public String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    /**
     * 현재 사용하고 있는 Gamebase SDK 버전을 반환합니다.
     *
     * @return SDK 버전
     */
    public String getSDKVersion() {
        return "2.5.0.2";
    }

    /**
     * 서버 API 버전을 반환합니다.
     *
     * @return 서버 API 버전
     */
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * 서비스 서버의 주소를 반환한다.
     *
     * 이 값은 서비스 구간값에 따라 달라진다.
     * @return 서버 구간에 따른 서비스 서버의 도메인
     */
    public String getServerUrl() {
        String url = null;

        // getZoneType throws when no zone has been set, so this must run after setZoneType.
        switch (getZoneType()) {
            case "alpha":
                url = "wss://alpha-lh.service.example:11443/lh";
                break;
            case "beta":
                url = "wss://beta-lh.service.example:11443/lh";
                break;
            case "real":
            // Any unrecognized zone, as well as "real", maps to the real endpoint.
            default:
                url = "wss://lh.service.example:11443/lh";
        }

        return url;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * 애플리케이션 Context를 설정합니다.
     */
    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return 서비스 영역
     */
    public String getZoneType() {

        // Throws when the zone has not been set yet, rather than returning null.
        ArgumentChecker.checkNotNull(zoneType, "mZoneType");

        return zoneType;
    }

    public void setStoreCode(String storeCode) {

        this.storeCode = storeCode;
    }

}
