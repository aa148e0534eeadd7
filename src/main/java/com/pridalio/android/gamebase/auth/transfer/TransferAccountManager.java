/*
 * Sends four transfer-account operations through a shared GamebaseWebSocket and turns each reply
 * into a callback result. Each request method builds a request object from the caller's arguments
 * plus the apiVersion and appId fixed at construction, and passes it to requester.request. The
 * anonymous ResponseCallback then splits the outcome three ways. A transport exception is passed
 * through unchanged. An unsuccessful response becomes an auth exception built from that response.
 * A successful response is parsed into a TransferAccountInfo or an AuthToken and handed to
 * onSuccess. Renewal first checks the configuration's password locally against PASSWORD_PATTERN
 * and fails without sending anything when it does not match.
 */
package com.pridalio.android.gamebase.auth.transfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.PurchaseExceptions;
import com.pridalio.android.gamebase.auth.request.GetTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 계정 이관에 대한 기능을 처리하기 위해 윗계층에 전달하는 기능을 수행한다.
 * <p>
 * <ol>
 * <li>이관 계정 요청</li>
 * <li>이관 계정 발급</li>
 * <li>이관 계정 재발급</li>
 * <li>IdP 로그인으로 계정 이관 요청</li>
 * </ol>
 *
 */
public final class TransferAccountManager implements TransferAccountService {
    private static final String TAG = TransferAccountManager.class.getSimpleName();
    /**
     * Shared transport for every request. All three fields are final, so the manager keeps no
     * mutable state between calls.
     */
    private final GamebaseWebSocket requester;
    private final String apiVersion;
    private final String appId;

    /**
     * Key under which the IdP-login failure path stores a TransferAccountFailInfo in the exception
     * extras. TransferAccountFailInfo.from reads the same literal "failTransferAccount", so the
     * two strings must stay equal.
     */
    public static final String FAIL_TRANSFER_ACCOUNT_KEY = "failTransferAccount";
    /**
     * A character class of ASCII letters, digits and the listed symbols, repeated zero or more
     * times. It is used with Matcher.matches, so the whole string must consist of these
     * characters, and an empty string passes. For example "abc12!" matches, while "abc 12" fails
     * on the space.
     */
    public static final String PASSWORD_PATTERN = "[a-zA-Z0-9\\!@#\\$%\\^&*()_\\+\\-\\=~]*";
    
    /**
     * 
     * @param requester 요청을 전송하는 클래스
     * @param apiVersion Gamebase API version
     * @param appId Gamebase AppId
     */
    public TransferAccountManager(final GamebaseWebSocket requester, final String apiVersion, final String appId) {
        // The three fields are final and set once; every request built by this manager carries the
        // same apiVersion and appId.
        this.requester = requester;
        this.apiVersion = apiVersion;
        this.appId = appId;
    }

    /**
     * 이관 조회 제공한다. 유효한 이관 계정 정보를 가지고 있다면 반환되며, 없다면 예외와 함께 반환된다.
     * 
     * @param userId UserId
     * @param accessToken 사용자 토큰
     * @param callback 요청 결과에 따라 {@link AskTransferCallback#onSuccess(TransferAccountInfo)
     *        onSuccess} 또는 {@link AskTransferCallback#onFailure(TransferAccountInfo, GamebaseException)
     *        onFailure}를 호출한다.
     */
    @Override
    public void askTransferAccount(@NonNull final String userId, @NonNull final String accessToken, @NonNull final AskTransferCallback callback) {
        Logger.d(TAG, "askTransferAccount()");
        GetTransferAccountRequest requestMessage = new GetTransferAccountRequest(userId, accessToken, apiVersion, appId);

        requester.request(requestMessage, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse apiResponse, @Nullable GamebaseException exception) {
                // A transport-level exception is forwarded as it is. The branches below
                // dereference apiResponse, so they rely on the requester supplying a response
                // whenever exception is null.
                if (exception != null) {
                    Logger.d(TAG, "askTransferAccount failed(" + exception.toString() + ").");
                    // Every onFailure call in this class passes null as the data argument, so
                    // callers get details only from the exception.
                    callback.onFailure(null, exception);
                    return;
                }
                
                if (!apiResponse.isSuccessful()) {
                    Logger.v(TAG, "Request askTransferAccount failed (" + apiResponse.getRawJson() + ")");
                    // The response object itself goes into createAuthException, so the server's
                    // error content shapes the exception. The string arguments name the domain and
                    // the API; the API name here is "getTransferAccount", not this method's name.
                    GamebaseException responseException = PurchaseExceptions.createAuthException(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            "getTransferAccount",
                            apiResponse);
                    callback.onFailure(null, responseException);
                    return;
                }

                try {
                    // Only the transfer sub-object is serialized back to a JSON string and mapped
                    // onto TransferAccountInfo. Other fields of the response are ignored.
                    String jsonStr = JsonUtil.toJSONString(apiResponse.getTransfer());
                    TransferAccountInfo transferAccountInfo = ValueObject.fromJson(jsonStr, TransferAccountInfo.class);
                    callback.onSuccess(transferAccountInfo);
                    
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occur when try to askTransferAccount : " + e.getMessage());
                    // Any failure while converting or mapping is reported as INVALID_JSON_FORMAT,
                    // with the original exception as its cause.
                    GamebaseException gamebaseException = GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            GamebaseError.INVALID_JSON_FORMAT,
                            e);
                    callback.onFailure(null, gamebaseException);
                }
            }
        });
    }
    
    /**
     * 신규 계정(이관 계정)을 발급한다. 신규 계정 조회하여 반환한다.
     * 
     * @param userId UserId
     * @param accessToken 사용자 토큰
     * @param callback 요청 결과에 따라 {@link IssueTransferCallback#onSuccess(TransferAccountInfo)
     *            onSuccess} 또는 {@link IssueTransferCallback#onFailure(TransferAccountInfo,
     *            GamebaseException) onFailure}를 호출한다.
     */
    @Override
    public void issueTransferAccount(@NonNull final String userId, @NonNull final String accessToken, @NonNull final IssueTransferCallback callback) {
        Logger.d(TAG, "issueTransferAccount()");
        IssueTransferAccountRequest requestMessage = new IssueTransferAccountRequest(userId, accessToken, apiVersion, appId);

        requester.request(requestMessage, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse apiResponse, @Nullable GamebaseException exception) {
                if (exception != null) {
                    Logger.d(TAG, "issueTransferAccount failed(" + exception.toString() + ").");
                    callback.onFailure(null, exception);
                    return;
                }
                
                // Same three-way split as askTransferAccount: transport error, unsuccessful
                // response, then parse of the transfer object.
                if (!apiResponse.isSuccessful()) {
                    Logger.v(TAG, "Request issueTransferAccount failed (" + apiResponse.getRawJson() + ")");
                    // The API name passed here is "issueTransferAccount". It tags the resulting
                    // exception for this call.
                    GamebaseException responseException = PurchaseExceptions.createAuthException(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", 
                            "issueTransferAccount", 
                            apiResponse);
                    callback.onFailure(null, responseException);
                    return;
                }

                try {
                    // Parsing mirrors askTransferAccount: the issued account is read from the same
                    // transfer sub-object into the same TransferAccountInfo shape.
                    String jsonStr = JsonUtil.toJSONString(apiResponse.getTransfer());
                    TransferAccountInfo transferAccountInfo = ValueObject.fromJson(jsonStr, TransferAccountInfo.class);
                    // As in askTransferAccount, an exception from the caller's onSuccess is
                    // caught below and reported as onFailure with code 4.
                    callback.onSuccess(transferAccountInfo);
                    
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occur when try to issueTransferAccount : " + e.getMessage());
                    GamebaseException gamebaseException = GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            GamebaseError.INVALID_JSON_FORMAT,
                            e);
                    callback.onFailure(null, gamebaseException);
                }
            }
        });
    }

    /**
     * 이관 계정을 갱신한다. 갱신된 이관 계정 정보를 반환한다.
     * 
     * @param userId UserId
     * @param accessToken 사용자 토큰
     * @param configuration 계정 갱신 정보
     * @param callback 요청 결과에 따라 {@link RenewTransferCallback#onSuccess(TransferAccountInfo)
     *            onSuccess} 또는 {@link RenewTransferCallback#onFailure(TransferAccountInfo,
     *            GamebaseException) onFailure}를 호출한다.
     */
    @Override
    public void renewTransferAccount(@NonNull final String userId, @NonNull final String accessToken, @NonNull TransferAccountRenewConfiguration configuration, @NonNull final RenewTransferCallback callback) {
        
        // These values are read before validation because the request constructor below needs
        // them. A configuration from newAutoRenewConfiguration carries a null id and password. The
        // single-argument manual factory carries a null id.
        RenewalModeType renewalModeType = configuration.getRenewalModeType();
        RenewalTargetType renewalTargetType = configuration.getRenewalTargetType();
        String accountId = configuration.getAccountId();
        String accoutPassword = configuration.getAccoutPassword();
        
        Logger.d(TAG, "renewTransferAccount()");
        
        // Validation runs before any request is built. An invalid password therefore fails
        // synchronously: onFailure is called before this method returns, and nothing is sent.
        if (!isValidRenewConfiguration(configuration)) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    GamebaseError.INVALID_PARAMETER,
                    "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=.");
            
            callback.onFailure(null, exception);
            return;
        }
       
        // Mode, target, id and password are all forwarded. Null values from an AUTO configuration
        // are passed unchanged.
        RenewTransferAccountRequest renewRequest = new RenewTransferAccountRequest(userId, accessToken,
                renewalModeType,
                renewalTargetType,
                accountId,
                accoutPassword,
                apiVersion,
                appId);

        requester.request(renewRequest, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse apiResponse, @Nullable GamebaseException exception) {
                if (exception != null) {
                    Logger.d(TAG, "renewTransferAccount failed(" + exception.toString() + ").");
                    callback.onFailure(null, exception);
                    return;
                }
                
                if (!apiResponse.isSuccessful()) {
                    Logger.v(TAG, "renewTransferAccount failed." + "("
                            + apiResponse.getRawJson() + ").");
                    GamebaseException responseException = PurchaseExceptions.createAuthException(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            "renewTransferAccount",
                            apiResponse);
                    callback.onFailure(null, responseException);
                    return;
                }

                try {
                    String jsonStr = JsonUtil.toJSONString(apiResponse.getTransfer());
                    TransferAccountInfo transferAccountInfo = ValueObject.fromJson(jsonStr, TransferAccountInfo.class);
                    // onSuccess runs inside the try, so an exception thrown by the caller's
                    // handler is caught below. It is then reported through onFailure as
                    // INVALID_JSON_FORMAT, the same as a parse error.
                    callback.onSuccess(transferAccountInfo);
                    
                } catch (Exception e) {
                    Logger.e(TAG, "An exception occurred from renewTransferAccount : " + e.getMessage());
                    GamebaseException gamebaseException = GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            GamebaseError.INVALID_JSON_FORMAT,
                            e);
                    callback.onFailure(null, gamebaseException);
                }
            }
        });
    }
    
    /**
     * IdP 로그인으로 계정 이관을 요청한다. 성공하면 인증 토큰을 반환한다.
     * 
     * @param id 이관 계정 아이디
     * @param password 이관 계정 패스워드
     * @param providerConfiguration Configuration Provider
     * @param credential 인증에 필요한 정보
     * @param callback 요청 결과에 따라 {@link IdpLoginTransferCallback#onSuccess(AuthToken)
     *            onSuccess} 또는 {@link IdpLoginTransferCallback#onFailure(AuthToken,
     *            GamebaseException) onFailure}를 호출한다.
     */
    @Override
    public void requestTransferAccountWithIdpLogin(@NonNull final String id,
                                                    @NonNull final String password,
                                                    @NonNull final AuthProviderConfiguration providerConfiguration,
                                                    @NonNull final AuthCredential credential,
                                                    @NonNull final IdpLoginTransferCallback callback) {

        Logger.d(TAG, "requestTransferAccountWithIdpLogin()");
        TransferAccountWithIdPLoginRequest transferRequest = new TransferAccountWithIdPLoginRequest(id, password, providerConfiguration, credential, apiVersion, appId);

        requester.request(transferRequest, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse apiResponse, @Nullable GamebaseException exception) {
                
                // Unlike the other methods, this one collects a transport or server failure in
                // resultException. That failure is delivered through one onFailure call at the
                // end. The success branch returns early, so that final call is skipped.
                GamebaseException resultException = null;
                if (exception != null) {
                    Logger.d(TAG, "requestTransferAccountWithIdpLogin failed(" + exception.toString() + ").");
                    resultException = exception;
                } else {
                    if (apiResponse.isSuccessful()) {
                        try {
                            // The whole raw response JSON is mapped onto AuthToken, not a
                            // sub-object as in the other three operations.
                            AuthToken authToken = ValueObject.fromJson(apiResponse.getRawJson(), AuthToken.class);
                            
                            // If onSuccess throws, the catch sends onFailure once. The return
                            // below then skips the final onFailure, so no second failure call is
                            // made.
                            callback.onSuccess(authToken);
                        } catch (Exception e) {
                            Logger.e(TAG, "An exception occurred from requestTransferAccountWithIdpLogin : " + e.getMessage());
                            GamebaseException gamebaseException = GamebaseError.newError(
                                    "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                                    GamebaseError.INVALID_JSON_FORMAT,
                                    e);
                            callback.onFailure(null, gamebaseException);
                        }
                        return;
                    } else {
                        Logger.v(TAG, "requestTransferAccountWithIdpLogin failed." + "("
                                + apiResponse.getRawJson() + ").");
                        // The exception is built before delivery so that the failure details can
                        // be attached to it first.
                        GamebaseException responseException = PurchaseExceptions.createAuthException(
                                "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                                "transferAccountWithIdPLogin",
                                apiResponse);
                        // Attaching failure details is best effort. If failTransferAccount is
                        // absent or cannot be mapped, the error is only logged, and the same
                        // exception is still delivered without the extra.
                        try {
                            if (apiResponse.getFailTransferAccount() != null) {
                                // The value's toString output is parsed as JSON into
                                // TransferAccountFailInfo. Callers read it back with
                                // TransferAccountFailInfo.from(exception).
                                TransferAccountFailInfo failTransferAccountInfo = ValueObject.fromJson(apiResponse.getFailTransferAccount().toString(), TransferAccountFailInfo.class);

                                responseException.putExtra(FAIL_TRANSFER_ACCOUNT_KEY, failTransferAccountInfo);
                                Logger.d(TAG, failTransferAccountInfo.toString());
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception occur when parsing requestTransferAccountWithIdpLogin field(" + e.getMessage() + ")");
                        }
                        resultException = responseException;
                    }
                }

                // Reached for both transport failures and unsuccessful responses, always with a
                // null token.
                callback.onFailure(null, resultException);
            }
        });
    }

    /**
     * 이관 계정 정보가 RenewTransferAccountConfiguration 형식에 맞게 적용되었는지 확인한다.
     * 
     * @param configuration the transfer account renew configuration data which will be validate
     * @return true if transfer account renew configuration data is valid, otherwise false
     */
    public boolean isValidRenewConfiguration(TransferAccountRenewConfiguration configuration) {
        
        // 수동 계정 갱신에 관련된 정보(password, id/password)는 전달하지 않고, 자동 갱신에 대한 정보만 전달하는 경우 OK.
        if (!(configuration.getAccoutPassword() == null && configuration.getRenewalModeType() == RenewalModeType.AUTO)) {
            
            // 설정값에 허용 특수문자외 다른 특수문자가 포함되었는지 확인한다.
            if (!isValidPassword(configuration.getAccoutPassword())) {
                // Only a null password combined with AUTO mode skips the pattern check. Every
                // other configuration, including any MANUAL one, has its password matched. That
                // password must be non-null, because Pattern.matcher throws NullPointerException
                // on a null input.
                return false;
            }
        }
            
        // A configuration from newAutoRenewConfiguration has a null password and AUTO mode, so it
        // always reaches this line.
        return true;
    }
    
    /**
     * 비밀번호에 허용되는 값인지 체크를 한다
     * 
     * @param password 비밀번호
     * @return true여부를 반환 (영문자, 숫자, 특수문자 가능)
     */
    public boolean isValidPassword(String password) {
        // The pattern is compiled on every call. matches() tests the entire string, so
        // "pass-word~1" is accepted and "pass word" is rejected because of the space.
        Pattern pattern = Pattern.compile(TransferAccountManager.PASSWORD_PATTERN);
        Matcher match = pattern.matcher(password);
        return match.matches();
    }
}
