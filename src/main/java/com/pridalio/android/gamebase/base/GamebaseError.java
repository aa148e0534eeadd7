package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

/**
 * 이 클래스는 Gamebase SDK에 사용하는 에러 코드를 관리하는 클래스 입니다.
 *
 * Gamebase API를 수행하는 中 오류가 발생하는 경우, Gamebase API에서 콜백으로 전달 되는 GamebaseException의 getCode() 함수를 이용해 얻을 수 있습니다.
 */
@SuppressWarnings("WeakerAccess")
public class GamebaseError {

    // region Common

    /**
     * Success
     */
    public static final int SUCCESS = 0;

    /**
     * NotInitialized
     */
    public static final int NOT_INITIALIZED = 1;

    /**
     * NotLoggedIn
     */
    public static final int NOT_LOGGED_IN = 2;

    /**
     * InvalidParameter
     */
    public static final int INVALID_PARAMETER = 3;

    /**
     * InvalidJSONFormat
     */
    public static final int INVALID_JSON_FORMAT = 4;

    /**
     * UserPermission
     */
    public static final int USER_PERMISSION = 5;

    /**
     * InvalidMember
     */
    public static final int INVALID_MEMBER = 6;

    /**
     * BannedMember
     */
    public static final int BANNED_MEMBER = 7;

    /**
     * SameRequestor
     */
    public static final int SAME_REQUESTOR = 8;

    /**
     * NotGuestOrHasOthers
     */
    public static final int NOT_GUEST_OR_HAS_OTHERS = 9;

    /**
     * NotSupported
     */
    public static final int NOT_SUPPORTED = 10;

    /**
     * NotSupportedAndroid
     */
    public static final int NOT_SUPPORTED_ANDROID = 11;

    /**
     * NotSupportedIOS
     */
    public static final int NOT_SUPPORTED_IOS = 12;

    /**
     * NotSupportedUnityEditor
     */
    public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;

    /**
     * NotSupportedUnityStandalone
     */
    public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;

    /**
     * NotSupportedUnityWebGL
     */
    public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;
    // endregion

    // region Socket

    /**
     * UnknownError
     */
    public static final int SOCKET_UNKNOWN_ERROR = 999;

    /**
     * Socket Error
     */
    public static final int SOCKET_ERROR = 110;

    /**
     * Response Timeout Error
     */
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    // endregion

    // region Launching

    /**
     * e.g. 서버 Error 발생
     */
    public static final int LAUNCHING_SERVER_ERROR = 2001;

    /**
     * ClientId 오류
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;

    /**
     * appId 등록되지 않음
     */
    public static final int LAUNCHING_UNREGISTERED_APP = 2003;

    /**
     * clientId 등록되지 않음
     */
    public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

    // endregion

    // region Auth

    /**
     * UserCanceled
     */
    public static final int AUTH_USER_CANCELED = 3001;

    /**
     * NotSupportedProvider
     */
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;

    /**
     * NotExistMember
     */
    public static final int AUTH_NOT_EXIST_MEMBER = 3003;

    /**
     * ExternalLibraryError
     */
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;

    /**
     * 이전 인증 처리가 아직 끝나지 않았을 때
     */
    public static final int AUTH_ALREADY_IN_PROGRESS_ERROR = 3010;

    /**
     * Transfer account가 만료되었습니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_EXPIRED = 3041;

    /**
     * Transfer account가 blocked 되었습니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_BLOCK = 3042;

    /**
     *  잘못된 Transfer account ID 입력 입니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_INVALID_ID = 3043;

    /**
     *  잘못된 Transfer account PASSWORD 입력 입니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_INVALID_PASSWORD = 3044;

    /**
     * Transfer account 설정이 없습니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION = 3045;

    /**
     * Transfer account가 존재 하지 않습니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_NOT_EXIST = 3046;

    /**
     * Transfer account가 이미 존재합니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID = 3047;

    /**
     * 이미 사용된 transfer account 입니다.
     */
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_USED = 3048;

    /**
     * IDP 로그인 실패
     */
    public static final int AUTH_IDP_LOGIN_FAILED = 3201;

    /**
     * InvalidIDPInfo
     */
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;

    /**
     * Token 로그인 실패
     */
    public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;

    /**
     * InvalidTokenInfo
     */
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;

    /**
     * InvalidLastLoggedInProvider
     */
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

    /**
     * 매핑 실패
     */
    public static final int AUTH_ADD_MAPPING_FAILED = 3301;

    /**
     * AlreadyMappedToOtherMember
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;

    /**
     * AlreadyHasSameIDP
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;

    /**
     * InvalidIDPInfo
     */
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;

    /**
     * CannotAddGuestIDP
     */
    public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP = 3305;

    /**
     * NotExistKey
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY = 3311;

    /**
     * AlreadyUsedKey
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY = 3312;

    /**
     * ExpiredKey
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY = 3313;

    /**
     * DifferentIDP
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP = 3314;

    /**
     * DifferentAuthKey
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY = 3315;

    /**
     * 매핑 해지 실패
     */
    public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;

    /**
     * LastMappedIDP
     */
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;

    /**
     * 현재 로그인된 IdP 입니다. 로긴 하지 않은 IdP를 해지 하세요.
     */
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;

    /**
     * withdraw에 실패했습니다.
     */
    public static final int AUTH_WITHDRAW_FAILED = 3601;

    /**
     * Playable이 아닌 Auth를 사용했을 때.
     */
    public static final int AUTH_NOT_PLAYABLE = 3701;

    /**
     * 로그아웃 처리 실패
     */
    public static final int AUTH_LOGOUT_FAILED = 3501;

    /**
     * Gamebase Auth API에서 알수 없는 에러가 발생한 경우
     */
    public static final int AUTH_UNKNOWN_ERROR = 3999;
    // endregion

    // region Purchase

    /**
     * NotInitialized
     */
    public static final int PURCHASE_NOT_INITIALIZED = 4001;

    /**
     * UserCanceled
     */
    public static final int PURCHASE_USER_CANCELED = 4002;

    /**
     * NotFinishedPreviousPurchasing
     */
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;

    /**
     * NotEnoughCash
     */
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;

    /**
     * NotSupportedStoreCode
     */
    public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;

    /**
     * ExternalLibraryError for Purchase
     */
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;

    /**
     * Gamebase Purchase API에서 알수 없는 에러가 발생한 경우
     */
    public static final int PURCHASE_UNKNOWN_ERROR = 4999;
    // endregion

    // region Push

    /**
     * ExternalLibraryError for Push
     */
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;

    /**
     * 이미 Push API process가 진행 중 일때
     */
    public static final int PUSH_ALREADY_IN_PROGRESS_ERROR = 5102;

    /**
     * Gamebase Push API에서 알수 없는 에러가 발생한 경우
     */
    public static final int PUSH_UNKNOWN_ERROR = 5999;
    // endregion

    // region UI

    /**
     * InvalidURL
     */
    public static final int WEBVIEW_INVALID_URL = 7001;

    /**
     * Gamebase UI에서 알수 없는 에러가 발생한 경우
     */
    public static final int WEBVIEW_UNKNOWN_ERROR = 7999;
    // endregion

    // region Server

    /**
     * Server Error
     */
    public static final int SERVER_INTERNAL_ERROR = 8001;

    /**
     * Remote System Error
     */
    public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;

    /**
     * Unknown Error
     */
    public static final int SERVER_UNKNOWN_ERROR = 8999;
    // endregion

    // region Etc

    /**
     * 현재 실행된 Activity가 종료된 경우
     */
    public static final int ANDROID_ACTIVITY_DESTROYED = 31;

    /**
     * ActiveApp이 호출되지 않음
     */
    public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

    // endregion

    // region IOS
    /**
     * 인증 절차 진행 중, 사용자가 인증 절차를 거부함.
     */
    public static final int IOS_GAMECENTER_DENIED = 51;
    // endregion

    // region Server error code mapping

    /**
     * Gamebase 서버 에러 코드를 API 이름에 따라 클라이언트 에러 코드로 변환한다.
     */
    public static int newClientErrorCode(int gamebaseServerErrorCode, String apiName) {
        // Maps a server error code to a client code from this class. Most codes depend only on the
        // number. Only -4000404 also looks at apiName. Any code not listed here falls to the
        // default and becomes SERVER_UNKNOWN_ERROR (8999).
        switch (gamebaseServerErrorCode) {
            case -5110920:
            case -5110201:
            case -5040202:
            case -5040201:
            case -5000202:
            case -5000101:
            case -5000001:
            case -4000924:
            case -4000923:
            case -4000922:
            case -4000921:
            // Case labels that stack without a return share the next return. Here twelve server
            // codes all become SERVER_INTERNAL_ERROR (8001).
            case -4000920: return GamebaseError.SERVER_INTERNAL_ERROR;

            case -5100201: return GamebaseError.LAUNCHING_SERVER_ERROR;

            case -5000002: return GamebaseError.SERVER_REMOTE_SYSTEM_ERROR;

            case -4150101:
            case -4000201: return GamebaseError.INVALID_JSON_FORMAT;

            // The -41204xx and -41202xx codes turn into mapping and guest-state errors. -4120404
            // and -4120202 both give NOT_GUEST_OR_HAS_OTHERS (9).
            case -4120405: return GamebaseError.AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;
            case -4120404:
            case -4120202: return GamebaseError.NOT_GUEST_OR_HAS_OTHERS;
            case -4120402: return GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
            case -4120401: return GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;

            case -4100405: return GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY;
            case -4100404: return GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY;
            case -4100403: return GamebaseError.AUTH_TRANSFERACCOUNT_EXPIRED;
            case -4100402: return GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_USED;
            case -4100401: return GamebaseError.AUTH_WITHDRAW_FAILED;

            case -4060401: return GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
            case -4050201: return GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
            case -4040920: return GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_ID;
            case -4040901: return GamebaseError.AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION;
            case -4040404: return GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY;
            case -4040403: return GamebaseError.AUTH_TRANSFERACCOUNT_NOT_EXIST;
            case -4040401: return GamebaseError.AUTH_NOT_EXIST_MEMBER;
            case -4040303: return GamebaseError.LAUNCHING_UNREGISTERED_CLIENT;
            case -4040302: return GamebaseError.LAUNCHING_UNREGISTERED_APP;
            case -4040301: return GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID;

            // Two server codes from different groups both give the generic NOT_SUPPORTED (10).
            case -4040202:
            case -4040101:
                return GamebaseError.NOT_SUPPORTED;

            case -4040201:
            case -4010202:
            case -4010004:
            case -4010002:
            case -4010001:
            case -4000401:
            case -4000202:
            case -4000006:
            case -4000005:
            case -4000004:
            case -4000003:
            case -4000002:
            case -4000001: return GamebaseError.INVALID_PARAMETER;

            case -4010205:
            case -4000406:
            case -4000405:
                return GamebaseError.BANNED_MEMBER;

            case -4010204:
            case -4000403:
            case -4000402:
                return GamebaseError.INVALID_MEMBER;

            // This is the only case that uses break instead of return. It leaves the switch and
            // reaches the final return below, so -4010203 gives
            // AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO (3102) for every apiName.
            case -4010203:
                break;

            case -4010101:
            case -4010003: return GamebaseError.NOT_LOGGED_IN;

            case -4000927: return GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD;
            case -4000925: return GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID;
            case -4000901: return GamebaseError.AUTH_TRANSFERACCOUNT_BLOCK;
            case -4000411: return GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY;
            case -4000410: return GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP;
            case -4000409: return GamebaseError.SAME_REQUESTOR;
            // The result depends on which API failed. The names are compared with
            // equalsIgnoreCase, so "IDPLOGIN" and "idPLogin" both give AUTH_IDP_LOGIN_FAILED
            // (3201). A name not listed gives AUTH_UNKNOWN_ERROR (3999). apiName is dereferenced
            // here, so it must not be null when the code is -4000404.
            case -4000404:
                if (apiName.equalsIgnoreCase("tokenLogin")) {
                    return GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (apiName.equalsIgnoreCase("idPLogin")) {
                    return GamebaseError.AUTH_IDP_LOGIN_FAILED;
                } else if (apiName.equalsIgnoreCase("addMapping")) {
                    return GamebaseError.AUTH_ADD_MAPPING_FAILED;
                } else if (apiName.equalsIgnoreCase("removeMapping")) {
                    return GamebaseError.AUTH_REMOVE_MAPPING_FAILED;
                } else if (apiName.equalsIgnoreCase("withdraw")) {
                    return GamebaseError.AUTH_WITHDRAW_FAILED;
                } else if (apiName.equalsIgnoreCase("logout")) {
                    return GamebaseError.AUTH_LOGOUT_FAILED;
                } else {
                    return GamebaseError.AUTH_UNKNOWN_ERROR;
                }

            // This default catches every code without its own case, including 0 and positive
            // values.
            default: return GamebaseError.SERVER_UNKNOWN_ERROR;
        }

        // Only the -4010203 case gets here. Every other path returns from inside the switch.
        return GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
    }

    // endregion

    // region Factory methods

    /**
     * Gamebase 서버 API Error Code를 전달하여, GamebaseError Instance를 생성한다.
     *<br>
     * Client에 전달된 Server error code를 client error code로 매핑해준다.
     *
     * @param domain 에러가 발생한 module name 등
     * @param apiName Gamebase API command raw data
     * @param gamebaseServerErrorCode Gamebase server API error code
     * @param gamebaseServerMessage Gamebase server API message
     * @param extras Transaction extras
     *
     * @return Gamebase Error instance
     */
    public static GamebaseException newErrorByServerError(@NonNull String domain, @NonNull String apiName, int gamebaseServerErrorCode, @Nullable String gamebaseServerMessage, @Nullable Map<String, Object> extras) {
        // The raw server code and message are kept as the cause. The returned exception holds the
        // mapped client code, while getDetailCode() and getDetailMessage() still reach the server
        // values through this cause.
        GamebaseException serverErrorCause = new GamebaseException(domain, gamebaseServerErrorCode, gamebaseServerMessage);
        // apiName is used only by newClientErrorCode, and it affects the result only for server
        // code -4000404.
        GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.newClientErrorCode(gamebaseServerErrorCode, apiName), serverErrorCause);
        // A null extras map is skipped. This leaves the exception's own extras map unset, so no
        // empty map is created.
        if (extras != null) {
            gamebaseException.putExtras(extras);
        }

        return gamebaseException;
    }

    /**
     * 주어진 domain과 errorCode을 이용하여 GamebaseException을 새로운 instance를 생성하고 리턴한다.<br>
     *
     * @param domain 에러가 발생한 module name 등
     * @param code 발생한 에러 code
     * @return 새로 생성된 GamebaseException instance
     */
    public static GamebaseException newError(@NonNull String domain, int code) {
        // Shares the same path as the other factories, with no extra message and no cause.
        return newErrorWithAppendMessage(domain, code, null, null);
    }

    /**
     * 주어진 domain과 errorCode을 이용하여 GamebaseException을 새로운 instance를 생성하고 리턴한다.<br>
     *
     * @param domain 에러가 발생한 module name 등
     * @param code 발생한 에러 code
     * @param cause 다른 module에서 발생한 exception
     * @return 새로 생성된 GamebaseException instance
     */
    public static GamebaseException newError(@NonNull String domain, int code, @Nullable Throwable cause) {

        return newErrorWithAppendMessage(domain, code, null, cause);
    }

    /**
     * 주어진 도메인과 오류코드 및 부가 메시지를 이용하여 새로운 GamebaseException을 생성합니다.
     *
     * @param domain 에러가 발생한 module name 등
     * @param code 발생한 에러 코드
     * @param appendMessage 에러 메시지 커스터마이징을 위한 부가 메시지
     * @return 새로 생성된 GamebaseException instance
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code, @Nullable String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    /**
     * 주어진 도메인과 오류코드 및 부가 메시지를 이용하여 새로운 GamebaseException을 생성합니다.
     *
     * @param domain 에러가 발생한 module name 등
     * @param code 발생한 에러 code
     * @param appendMessage 에러 메시지 커스터마이징을 위한 부가 메시지
     * @param cause 다른 module에서 발생한 exception
     * @return 새로 생성된 GamebaseException instance
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code, @Nullable String appendMessage, @Nullable Throwable cause) {

        // The base text always comes from newErrorMessage(code). The caller cannot replace it,
        // only add to it.
        String newMessage = newErrorMessage(code);

        // TextUtils.isEmpty treats null and "" alike, so both leave the base message unchanged.
        // Otherwise the text is added in parentheses. For example, INVALID_PARAMETER with "userId"
        // gives "Invalid parameter (userId)".
        if (!TextUtils.isEmpty(appendMessage)) {
            StringBuilder sb = new StringBuilder(newMessage);
            sb.append(" (").append(appendMessage).append(")");
            newMessage = sb.toString();
        }

        return new GamebaseException(domain, code, newMessage, cause);
    }
    // endregion

    // region Error message factory method

    /**
     * 에러 코드에 해당하는 기본 메시지를 구성하여 반환합니다.<br>
     *
     * @param code 메시지를 구성할 에러 코드
     * @return 에러 코드에 해당하는 기본 메시지
     * @see #newErrorWithAppendMessage(String, int, String)
     * @see #newErrorWithAppendMessage(String, int, String, Throwable)
     */
    public static String newErrorMessage(int code) {
        final String message;
        // Returns fixed English text for a client code. Codes with no case, including SUCCESS and
        // the NOT_SUPPORTED_* platform codes, get "Unknown error".
        switch (code) {
            case GamebaseError.NOT_INITIALIZED:
                message = "The Gamebase SDK must be initialized";
                break;

            case GamebaseError.NOT_LOGGED_IN:
                message = "Call this API after log in";
                break;

            case GamebaseError.INVALID_PARAMETER:
                message = "Invalid parameter";
                break;

            case GamebaseError.INVALID_JSON_FORMAT:
                message = "Invalid JSON format";
                break;

            case GamebaseError.USER_PERMISSION:
                message = "Permission error";
                break;

            case GamebaseError.INVALID_MEMBER:
                message = "This user is invalid";
                break;

            case GamebaseError.BANNED_MEMBER:
                message = "This user is banned";
                break;

            case WEBVIEW_INVALID_URL:
                message = "The url is invalid. Please check it first.";
                break;

            case AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY:
                message = "The forcingMappingKey does not exist.";
                break;

            case GamebaseError.NOT_SUPPORTED:
                message = "Not supported";
                break;

            case GamebaseError.LAUNCHING_SERVER_ERROR:
                message = "Launching server error";
                break;

            case GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID:
                message = "The client ID does not exist.";
                break;

            case GamebaseError.LAUNCHING_UNREGISTERED_APP:
                message = "This app is not registered.";
                break;

            case GamebaseError.LAUNCHING_UNREGISTERED_CLIENT:
                message = "This client is not registered.";
                break;

            case GamebaseError.AUTH_USER_CANCELED:
                message = "User cancel";
                break;

            case GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER:
                message = "Not supported provider";
                break;

            case GamebaseError.AUTH_NOT_EXIST_MEMBER:
                message = "Not exist member";
                break;

            // The three external-library codes from auth, purchase and push all share one message,
            // so the code is the only way to tell them apart.
            case GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR:
            case GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR:
            case GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;

            case GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR:
                message = "Previous authentication process is not finished yet.";
                break;

            // AUTH_IDP_LOGIN_FAILED and AUTH_TOKEN_LOGIN_FAILED give the same text, "Login
            // failed".
            case GamebaseError.AUTH_IDP_LOGIN_FAILED:
                message = "Login failed";
                break;

            case GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;

            case GamebaseError.AUTH_TOKEN_LOGIN_FAILED:
                message = "Login failed";
                break;

            case GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                message = "Invalid token info";
                break;

            case GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                message = "Invalid last logged in provider";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_FAILED:
                message = "Mapping failed";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                message = "Already mapped to other member";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                message = "Already has same IDP";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
                message = "Mapping with guest IdP is unavailable";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY:
                message = "This forcingMappingKey was already used.";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY:
                message = "This forcingMappingKey has expired.";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP:
                message = "Failed as trying to mapping with different idP.";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY:
                message = "Failed as trying to mapping with different authKey(account).";
                break;

            case GamebaseError.AUTH_REMOVE_MAPPING_FAILED:
                message = "Remove mapping failed";
                break;

            case GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                message = "Remove mapping failed because this provider is last mapped IDP";
                break;

            case GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                message = "Currently logged-in provider can not be remove mapping";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_EXPIRED:
                message = "The transfer account has expired.";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_BLOCK:
                message = "The transfer account has been blocked due to multiple trials of invalid id and password.";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_ID:
                message = "Invalid ID";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD:
                message = "Invalid Password";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION:
                message = "The transfer account configuration is not set in TOAST console.";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_NOT_EXIST:
                message = "There does not exist issued transfer account. Please issue it first.";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID:
                message = "Transfer Account already exists.";
                break;

            case GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_USED:
                message = "This transfer account was already used.";
                break;

            case GamebaseError.PURCHASE_NOT_INITIALIZED:
                message = "Purchase not initialized";
                break;

            case GamebaseError.PURCHASE_USER_CANCELED:
                message = "User canceled purchase";
                break;

            case GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                message = "Not finished previous purchasing yet";
                break;

            case GamebaseError.PURCHASE_NOT_ENOUGH_CASH:
                message = "Not enough cash";
                break;

            case GamebaseError.AUTH_LOGOUT_FAILED:
                message = "Logout failed";
                break;

            case GamebaseError.AUTH_WITHDRAW_FAILED:
                message = "Withdraw failed";
                break;

            case GamebaseError.AUTH_NOT_PLAYABLE:
                message = "Not playable";
                break;

            case GamebaseError.PURCHASE_NOT_SUPPORTED_MARKET:
                message = "Store code is invalid";
                break;

            case SOCKET_ERROR:
                message = "Socket error";
                break;

            case SOCKET_RESPONSE_TIMEOUT:
                message = "Socket response timeout";
                break;

            case SOCKET_UNKNOWN_ERROR:
                message = "Socket unknown error";
                break;

            case GamebaseError.PUSH_ALREADY_IN_PROGRESS_ERROR:
                message = "Push API already in progress";
                break;

            case AUTH_UNKNOWN_ERROR:
                message = "Auth unknown error";
                break;

            case PURCHASE_UNKNOWN_ERROR:
                message = "Purchase unknown error";
                break;

            case PUSH_UNKNOWN_ERROR:
                message = "Push unknown error";
                break;

            // Any code not matched above, including the server-only codes 8001, 8002 and 8999,
            // gets "Unknown error".
            default:
                message = "Unknown error";
                break;
        }

        return message;
    }
    // endregion
}
