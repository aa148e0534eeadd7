package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.util.DateUtils;

import java.util.Date;
import java.util.Map;

/**
 * Toast Push에 Push Token과 사용자의 국가정보, 언어, 광고성 수신 동의여부 등의 결과를 가져오기 위한 클래스
 */
public class TokenInfo {

    private String pushType;
    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;
    private String timezoneId;
    private String country;
    private String language;
    private String uid;
    private String token;
    private Date updateDateTime;
    private Date adAgreementDateTime;
    private Date nightAdAgreementDateTime;

    /**
     * Builds a TokenInfo from a map of server fields keyed by Keys. A null map yields null.
     */
    static TokenInfo from(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        TokenInfo tokenInfo = new TokenInfo();

        // String fields are cast directly, so a non-String value under these keys throws a
        // ClassCastException. An absent key leaves the field null.
        tokenInfo.pushType = (String) map.get(Keys.KEY_PUSH_TYPE);
        // This key is required: if it is absent, unboxing the null throws a NullPointerException,
        // and a non-Boolean value throws a ClassCastException.
        tokenInfo.isNotificationAgreement = (boolean) map.get(Keys.KEY_NOTIFICATION_AGREEMENT);

        // The two ad agreement flags are optional; when absent they stay false.
        if (map.containsKey(Keys.KEY_AD_AGREEMENT)) {
            tokenInfo.isAdAgreement = (boolean) map.get(Keys.KEY_AD_AGREEMENT);
        }

        if (map.containsKey(Keys.KEY_NIGHT_AD_AGREEMENT)) {
            tokenInfo.isNightAdAgreement = (boolean) map.get(Keys.KEY_NIGHT_AD_AGREEMENT);
        }

        tokenInfo.timezoneId = (String) map.get(Keys.KEY_TIMEZONE_ID);
        tokenInfo.country = (String) map.get(Keys.KEY_COUNTRY);
        tokenInfo.language = (String) map.get(Keys.KEY_LANGUAGE);
        tokenInfo.uid = (String) map.get(Keys.KEY_UID);
        tokenInfo.token = (String) map.get(Keys.KEY_TOKEN);

        String updateDateTime = (String) map.get(Keys.KEY_UPDATE_DATE_TIME);
        String adAgreementDateTime = (String) map.get(Keys.KEY_AD_AGREEMENT_DATE_TIME);
        String nightAdAgreementDateTime = (String) map.get(Keys.KEY_NIGHT_AD_AGREEMENT_DATE_TIME);

        // The update time is always passed to DateUtils.parseDate, even when it is null. The two
        // agreement times below are parsed only when present and otherwise stay null.
        tokenInfo.updateDateTime = DateUtils.parseDate(updateDateTime);

        if (adAgreementDateTime != null) {
            tokenInfo.adAgreementDateTime = DateUtils.parseDate(adAgreementDateTime);
        }

        if (nightAdAgreementDateTime != null) {
            tokenInfo.nightAdAgreementDateTime = DateUtils.parseDate(nightAdAgreementDateTime);
        }

        return tokenInfo;
    }

    /**
     * 광고성 수신 동의일시를 가져온다.
     * @return 광고성 수신 동의일시
     */
    public Date getAdAgreementDateTime() {
        return adAgreementDateTime;
    }

    /**
     * 국가 정보를 가져온다.
     * @return 국가 정보
     */
    public String getCountry() {
        return country;
    }

    /**
     * 사용자의 언어 정보를 가져온다.
     * @return 언어 정보
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 광고성 야간 수신 동의일시를 가져온다.
     * @return 광고성 야간 수신 동의일시
     */
    public Date getNightAdAgreementDateTime() {
        return nightAdAgreementDateTime;
    }

    /**
     * Push Token을 발급받은 Push Type 정보를 가져온다.
     * @return Push Type
     */
    public String getPushType() {
        return pushType;
    }

    /**
     * Timezone ID를 가져온다.
     * @return Timezone ID
     */
    public String getTimezoneId() {
        return timezoneId;
    }

    /**
     * Token을 가져온다.
     * @return Token
     */
    public String getToken() {
        return token;
    }

    /**
     * 단말의 고유값을 가져온다.
     * @return 단말의 고유값
     */
    public String getUid() {
        return uid;
    }

    /**
     * 단말 정보의 변경일시를 가져온다.
     * @return 단말 정보의 변경일시.
     */
    public Date getUpdateDateTime() {
        return updateDateTime;
    }

    /**
     * 광고성 수신 동의 여부를 가져온다.
     * @return 광고성 수신 동의 여부.
     */
    public boolean isAdAgreement() {
        return isAdAgreement;
    }

    /**
     * 광고성 야간 수신 동의 여부를 가져온다.
     * @return 광고성 야간 수신 동의 여부.
     */
    public boolean isNightAdAgreement() {
        return isNightAdAgreement;
    }

    /**
     * 알림성 수신 동의 여부를 가져온다.
     * @return 알림성 수신 동의 여부.
     */
    public boolean isNotificationAgreement() {
        return isNotificationAgreement;
    }

    @Override
    public String toString() {
        return "{"
                + "pushType='" + pushType + '\''
                + ", isNotificationAgreement=" + isNotificationAgreement
                + ", isAdAgreement=" + isAdAgreement
                + ", isNightAdAgreement=" + isNightAdAgreement
                + ", timezoneId='" + timezoneId + '\''
                + ", country='" + country + '\''
                + ", language='" + language + '\''
                + ", uid='" + uid + '\''
                + ", token='" + token + '\''
                + ", updateDateTime=" + updateDateTime
                + ", adAgreementDateTime=" + adAgreementDateTime
                + ", nightAdAgreementDateTime=" + nightAdAgreementDateTime
                + '}';
    }

    /**
     * Field names used in the map given to from; renaming one changes which map entry is read.
     */
    static final class Keys {

        static final String KEY_PUSH_TYPE = "pushType";
        static final String KEY_NOTIFICATION_AGREEMENT = "isNotificationAgreement";
        static final String KEY_AD_AGREEMENT = "isAdAgreement";
        static final String KEY_NIGHT_AD_AGREEMENT = "isNightAdAgreement";
        static final String KEY_TIMEZONE_ID = "timezoneId";
        static final String KEY_COUNTRY = "country";
        static final String KEY_LANGUAGE = "language";
        static final String KEY_UID = "uid";
        static final String KEY_TOKEN = "token";
        static final String KEY_UPDATE_DATE_TIME = "updateDateTime";
        static final String KEY_AD_AGREEMENT_DATE_TIME = "adAgreementDateTime";
        static final String KEY_NIGHT_AD_AGREEMENT_DATE_TIME = "nightAdAgreementDateTime";

        private Keys() {
        }

    }

}
