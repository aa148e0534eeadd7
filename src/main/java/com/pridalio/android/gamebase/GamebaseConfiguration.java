package com.pridalio.android.gamebase;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.ReleasePhase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * Holds the values fixed when build() runs; only appId and appVersion are final, and none of the
 * fields change after construction.
 */
public class GamebaseConfiguration {

    private static final String TAG = "GamebaseConfiguration";

    private static final String DEFAULT_SERVICE_ZONE = "real";

    private static final String SERVER_API_VERSION = "v1.1.4";

    private final String mAppId;
    private final String mAppVersion;
    private String mZoneType;
    private String mServerApiVersion;

    private UIPopupConfiguration mUIPopupConfiguration;
    private String mStoreCode;
    private String mFCMSenderId;

    private String mTencentAccessId;
    private String mTencentAccessKey;
    private String mDisplayLanguage;

    /**
     * GamebaseConfiguration 클래스의 새 인스턴스를 생성합니다.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        // Zone type and API version arrive pre-filled from the builder defaults ("real" and
        // SERVER_API_VERSION), so they are never null unless the builder held null.
        mZoneType = builder.mZoneType;
        mServerApiVersion = builder.mServerApiVersion;

        // The popup configuration object is shared with the builder by reference, so later enable*
        // calls on that same builder still change this instance's popup flags.
        mUIPopupConfiguration = builder.mUIPopupConfiguration;
        mStoreCode = builder.mStoreCode;
        mFCMSenderId = builder.mFCMSenderId;

        mTencentAccessId = builder.mTencentAccessId;
        mTencentAccessKey = builder.mTencentAccessKey;

        mDisplayLanguage = builder.mDisplayLanguage;
    }

    /**
     * AppId 값을 반환합니다.
     *
     * @return AppId 값
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 게임의 어플리케이션 버전을 반환합니다.
     *
     * @return 게임의 어플리케이션 버전
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * An empty or unset display language falls back to the device locale language at call time, so
     * the result can change when the locale changes.
     */
    public String getDisplayLanguageCode() {
        if (TextUtils.isEmpty(mDisplayLanguage)) {
            return LocaleUtil.getLanguage();
        }
        return mDisplayLanguage;
    }

    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    /**
     * 서버 API 버전을 반환합니다.
     *
     * @return 서버 API 버전
     */
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * GamebaseConfiguration에 설정된 In-App Purchase 결제 스토어 코드를 반환합니다.
     *
     * @return In-App Purchase 결제 스토어 코드
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * Tencent Access ID 를 반환합니다.
     *
     * @return Tencent Access ID
     */
    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    /**
     * Tencent Access KEY 를 반환합니다.
     *
     * @return Tencent Access KEY
     */
    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    /**
     * 서비스 영역 설정값을 반환합니다. 값이 설정되지 않은 경우 기본값 "real" 로 설정됩니다.
     *
     * @return 서비스 영역 설정값
     */
    public String getZoneType() {
        return mZoneType;
    }

    @Override
    public String toString() {
        // Only the default Object identity string is printed; no field values are included.
        StringBuilder sbTostring = new StringBuilder();
        sbTostring.append(super.toString());

        return sbTostring.toString();
    }

    /**
     * GamebaseConfiguration을 구성하는 Builder 입니다.
     */
    public static class Builder {
        private String mAppId;
        private String mAppVersion;

        /**
         * Defaults apply whenever the setters are never called or are given an unsupported value,
         * because a rejected setter keeps the previous value.
         */
        private String mZoneType = DEFAULT_SERVICE_ZONE;
        private String mServerApiVersion = SERVER_API_VERSION;

        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();
        /**
         * "GG" is the store code used when setStoreCode is never called or is given an unsupported
         * code.
         */
        private String mStoreCode = "GG";
        private String mFCMSenderId;

        private String mTencentAccessId;
        private String mTencentAccessKey;
        private String mDisplayLanguage;

        /**
         * Builder 의 새 인스턴스를 생성합니다.
         *
         * @param appId     게임의 appId
         * @param appVersion 게임의 어플리케이션 버전
         */
        public Builder(String appId, String appVersion) {
            // Both checks run before any assignment, so a null argument fails before the builder
            // holds any state.
            ArgumentChecker.checkNotNull(appId, "AppId");
            ArgumentChecker.checkNotNull(appVersion, "AppVersion");
            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * Builder 의 새 인스턴스를 생성합니다.
         *
         * @deprecated 기본 생성자는 사용하지 않는 것을 추천합니다.
         * {@code Builder(String appId, String appVersion)}를 사용하세요.
         */
        @Deprecated
        public Builder() {
        }

        /**
         * GamebaseConfiguration 의 새 인스턴스를 생성합니다.
         *
         * @return GamebaseConfiguration
         */
        public GamebaseConfiguration build() {
            // No validation runs here; each build() shares the single popup configuration held by
            // this builder.
            return new GamebaseConfiguration(this);
        }

        /**
         * Each enable* call writes into the builder's popup configuration object, which any
         * configurations already built from this builder also hold.
         */
        public Builder enableBanPopup(boolean enable) {
            mUIPopupConfiguration.enableBanPopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            mUIPopupConfiguration.enablePopup = enable;
            return this;
        }

        /**
         * 게임의 appId를 설정합니다.
         *
         * @deprecated 생성자를 통해 설정하는 것을 추천합니다.
         * {@code Builder(String appId, String appVersion)}를 사용하세요.
         */
        @Deprecated
        public Builder setAppId(String appId) {
            // Assigns without a null check, unlike the constructor, so null can be stored this
            // way.
            mAppId = appId;
            return this;
        }

        /**
         * 게임의 어플리케이션 버전을 설정합니다.
         *
         * @param appVersion 게임의 어플리케이션 버전
         * @deprecated 생성자를 통해 설정하는 것을 추천합니다.
         * {@code Builder(String appId, String appVersion)}를 사용하세요.
         */
        @Deprecated
        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder setDisplayLanguageCode(String languageCode) {
            mDisplayLanguage = languageCode;
            return this;
        }

        public Builder setFCMSenderId(String id) {
            mFCMSenderId = id;
            return this;
        }

        /**
         * In-App Purchase 사용시 결제 스토어를 설정합니다. 미설정시 기본값으로 "GG" 가
         * 설정됩니다.
         *
         * @param storeCode {@link com.pridalio.android.gamebase.base.purchase.PurchaseProvider.StoreCode}
         * @return Builder
         */
        public Builder setStoreCode(String storeCode) {
            // An unsupported code is logged and ignored, so the earlier value ("GG" by default)
            // stays in place rather than being cleared.
            if (!PurchaseProvider.StoreCode.isSupported(storeCode)) {
                Logger.e(TAG, storeCode + " : is not 'IAP Store Code'. See "
                        + PurchaseProvider.StoreCode.class.getCanonicalName());
                return this;
            }
            mStoreCode = storeCode;
            return this;
        }

        public Builder setTencentAccessId(String id) {
            mTencentAccessId = id;
            return this;
        }

        public Builder setTencentAccessKey(String key) {
            mTencentAccessKey = key;
            return this;
        }

        /**
         * SDK가 사용할 서버의 영역을 설정합니다. 미설정시 기본값으로 "real" 이 설정됩니다.
         *
         * @param zoneType 서버 영역 {@link com.pridalio.android.gamebase.base.ReleasePhase}
         * @return Builder
         */
        public Builder setZoneType(String zoneType) {
            // An invalid zone is logged and dropped, so the zone stays at its previous value,
            // "real" by default.
            if (!ReleasePhase.isValidPhase(zoneType)) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See "
                        + ReleasePhase.class.getCanonicalName());
                return this;
            }
            mZoneType = zoneType;
            return this;
        }
    }
}
