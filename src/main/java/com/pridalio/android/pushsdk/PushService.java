/*
 * Runs the query and register flows behind PushSdk through one instance and a state field that
 * rejects a new call while either flow is in progress. Each flow sets the state, wraps the
 * caller's callback so the state becomes Finished before the caller hears back, and asks a
 * RegistrationProvider chosen by push type for a token. It then hands that token to TokenManager
 * to query or register it. Query first tries a token saved in PushPreferences and skips the
 * provider if one exists. Register first starts analytics, the activity lifecycle observer and the
 * resend queue. Provider failures are logged, reported as ERROR_SYSTEM_FAIL and sent as an audit
 * log.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.analytics.ResendQueue;
import com.pridalio.android.pushsdk.internal.ActivityLifecycleObserver;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.internal.audit.SystemRegisterAuditLog;
import com.pridalio.android.pushsdk.provider.ProviderFactory;
import com.pridalio.android.pushsdk.provider.RegistrationProvider;
import com.pridalio.android.pushsdk.token.ServiceZoneUrls;
import com.pridalio.android.pushsdk.token.TokenManager.QueryCallback;
import com.pridalio.android.pushsdk.token.TokenManager.RegisterCallback;
import com.pridalio.android.pushsdk.token.TokenManager;
import com.pridalio.android.pushsdk.util.StackTraces;

import java.util.Map;

/**
 * SDK 내부에서 실질적인 동작을 수행하는 클래스입니다.
 */
final class PushService {

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first used, and the JVM's class
     * initialization makes that happen once, even with several threads.
     */
    static final class InstanceHolder {
        static final PushService INSTANCE = new PushService();

        private InstanceHolder() {
        }
    }

    /**
     * Adds nothing to GcmIdListener; it only exposes it under this nested name.
     */
    public static class IdListener extends GcmIdListener {
    }

    /**
     * 조회 및 등록을 위한 getInstance() API를 제공합니다.
     */
    private static PushService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 조회 및 등록 동작을 처리하는 상태입니다.
     * 디바이스토큰 조회 및 등록 동작 요청 시 상태를 확인하여 중복동작을 방지합니다.
     */
    enum State {Initial, Registering, Querying, Finished}

    /**
     * One state shared by query and register, so only one of them runs at a time. Finished is
     * accepted like Initial, so the service can be reused.
     */
    State state = State.Initial;

    /**
     * Static form of markFinished for the anonymous callbacks below.
     */
    private static void finish(PushService service) {
        service.markFinished();
    }

    private void markFinished() {
        state = State.Finished;
    }

    /**
     * 디바이스토큰 조회 동작을 처리합니다.
     *
     * @param params   PushSdk에 등록된 Params 정보
     * @param callback 조회결과
     * @return 에러코드
     */
    public final int query(final PushParams params, final PushSdk.OnQuery callback) {

        // For example, while a register call is pending the state is Registering, so query returns
        // 4 and leaves the state as it was.
        if (state != State.Initial && state != State.Finished) {
            PushLogger.logErrorMessage("query,already in progress(" + state + ")!");
            return PushSdk.ERROR_ALREADY_IN_PROGRESS;
        }

        // Set before any asynchronous work, so a second call made before the result arrives is
        // rejected.
        state = State.Querying;
        PushLogger.logDebug(String.format("query,appKey=<secret>,userId=%s", params.getUserId()));

        // Finishing before calling the caller lets the caller's callback start a new query or
        // register at once.
        final PushSdk.OnQuery wrapped = new PushSdk.OnQuery() {
            @Override
            public void fire(int error, Map<String, Object> params) {
                finish(PushService.this);
                callback.fire(error, params);
            }
        };

        // 저장된 디바이스토큰이 있으면 해당 토큰으로 바로 조회
        final Context context = params.getContext();
        final String token = PushPreferences.getInstance(context).loadToken(params);

        // A saved, non-blank token is queried directly and ERROR_NONE is returned. The
        // registration provider is not contacted in this case.
        if (!StackTraces.isBlank(token)) {
            TokenManager.InstanceHolder.INSTANCE.queryToken(params, token, new QueryCallback() {
                @SuppressWarnings("deprecation")
                @Override
                public void onResult(int error, Map<String, Object> info) {
                    wrapped.fire(error, info);
                }
            });

            return PushSdk.ERROR_NONE;
        }

        RegistrationProvider provider = ProviderFactory.create(params.getPushType());
        // The provider's return code only says whether the request started. On success the token,
        // which may be null, is passed unchanged to TokenManager.
        int error = provider.register(context, new RegistrationProvider.RegistrationListener() {
            @Override
            public void onSuccess(@Nullable String token) {
                TokenManager.InstanceHolder.INSTANCE.queryToken(params, token, new QueryCallback() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResult(int error, Map<String, Object> info) {
                        wrapped.fire(error, info);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                PushLogger.logErrorMessage("query,error=" + error);
                // The caller gets a null info map on provider failure. The audit log is sent only
                // after the caller has been notified.
                wrapped.fire(PushSdk.ERROR_SYSTEM_FAIL, null);

                // register audit log
                SystemRegisterAuditLog log = new SystemRegisterAuditLog(params);
                log.setErrorMessage("request token is failure : " + error);
                AuditLogSender.send(log);
            }
        });

        // 토큰 요청 자체가 실패하면 진행 상태를 종료로 되돌림
        if (error != PushSdk.ERROR_NONE) {
            finish(this);
        }

        return error;
    }

    /**
     * 디바이스토큰 등록 동작을 처리합니다.
     *
     * @param params   PushSdk에 등록된 Params 정보
     * @param callback 등록결과
     * @return 에러코드
     */
    public final int register(final PushParams params, final PushSdk.OnRegister callback) {
        if (state != State.Initial && state != State.Finished) {
            PushLogger.logErrorMessage("register,already in progress(" + state + ")!");
            return PushSdk.ERROR_ALREADY_IN_PROGRESS;
        }

        state = State.Registering;
        PushLogger.logDebug(String.format("register,appKey=<secret>,userId=%s,params=%s", params.getUserId(), params));

        final Context context = params.getContext();

        // These setup steps run on every accepted register call, before the token request, even if
        // the provider later fails. The collector URL comes from the service zone in the params.
        PushAnalyticsCore.initialize(context, ServiceZoneUrls.getUrls(params.getServiceZone()).collectorUrl, params.getAppKey());

        ActivityLifecycleObserver.getInstance().register(context);

        ResendQueue.InstanceHolder.getInstance().startResend(context.getApplicationContext());

        final PushSdk.OnRegister wrapped = new PushSdk.OnRegister() {
            @Override
            public void fire(int error) {
                finish(PushService.this);
                callback.fire(error);
            }
        };

        // Captured here for use in the failure log, which reads, for example,
        // "register,GCM,error=1,message=...".
        final String provider = params.getPushType().getProvider();

        // GCM/ADM SDK에서 ID받아오는 작업 처리
        RegistrationProvider registrationProvider = ProviderFactory.create(params.getPushType());
        // As in query: a start failure returns a non-zero code, and the token from onSuccess goes
        // to TokenManager.registerToken as received.
        int error = registrationProvider.register(context, new RegistrationProvider.RegistrationListener() {
            @Override
            public void onSuccess(@Nullable String token) {
                TokenManager.InstanceHolder.INSTANCE.registerToken(params, token, new RegisterCallback() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResult(int error) {
                        wrapped.fire(error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                PushLogger.logErrorMessage(String.format("register,%s,error=%d,message=%s", provider, PushSdk.ERROR_SYSTEM_FAIL, error));
                wrapped.fire(PushSdk.ERROR_SYSTEM_FAIL);

                // register audit log
                SystemRegisterAuditLog log = new SystemRegisterAuditLog(params);
                log.setErrorMessage("request token is failure : " + error);
                AuditLogSender.send(log);
            }
        });

        // 토큰 요청 자체가 실패하면 진행 상태를 종료로 되돌림
        if (error != PushSdk.ERROR_NONE) {
            finish(this);
        }
        return error;
    }
}
