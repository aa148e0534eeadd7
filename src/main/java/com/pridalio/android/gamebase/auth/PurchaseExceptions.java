package com.pridalio.android.gamebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.websocket.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link ApiResponse}를 {@link GamebaseException} 객체로 변환한다.
 */
public final class PurchaseExceptions {
    public static int defaultResultCode = -1;

    /**
     * API 응답 결과를 기반으로 GamebaseException을 생성한다.
     *
     * @param throwPoint   예외 발생 지점
     * @param extraMessage 추가 오류 메시지
     * @param response     API 응답 결과
     * @return GamebaseException 객체
     */
    @NonNull
    public static GamebaseException createAuthException(@NonNull String throwPoint, @NonNull String extraMessage, @NonNull ApiResponse response) {
        Map<String, Object> errorJsonMap = response.getTraceError();
        GamebaseException exception = createTraceException(errorJsonMap);
        // Read from the top-level trace map, not from nested traces. A reply without a trace
        // (getTraceError returns null, as createTraceException allows) gives no product id.
        String productId = errorJsonMap == null ? null : (String) errorJsonMap.get("productId");
        int resultCode = response.getResultCode();
        String resultMessage = response.getResultMessage();

        // Builds up to three layers: the client error wraps the server-result exception, which
        // wraps the trace chain when one exists.
        if (exception == null) {
            exception = new GamebaseException(productId, resultCode, resultMessage);
        } else {
            exception = new GamebaseException(productId, resultCode, resultMessage, exception);
        }

        // Maps the server code together with extraMessage to a client code, and the message is
        // looked up from that client code.
        int clientResultCode = GamebaseError.newClientErrorCode(resultCode, extraMessage);
        String message = GamebaseError.newErrorMessage(clientResultCode);
        exception = new GamebaseException(throwPoint, clientResultCode, message, exception);

        String trascationId = response.getTransactionId();
        Map<String, Object> extra = new HashMap<>();
        extra.put("transactionId", trascationId);
        exception.putExtras(extra);

        return exception;
    }

    @Nullable
    private static GamebaseException createTraceException(@Nullable Map<String, Object> errorJsonMap) {
        if (errorJsonMap == null) {
            return null;
        }

        String throwPoint = (String) errorJsonMap.get("throwPoint");

        Integer resultCode = (Integer) errorJsonMap.get("resultCode");
        String resultMessage = (String) errorJsonMap.get("resultMessage");

        // A missing resultCode falls back to defaultResultCode (-1). The field is public and
        // mutable, so other code can change that fallback.
        int resultCodeWithDefault = (resultCode == null) ? defaultResultCode : resultCode;

        Map<String, Object> traceErrorJsonMap = (Map<String, Object>) errorJsonMap.get("traceError");

        // traceError가 없으면 no cause 상태
        GamebaseException traceErrorException = createTraceException(traceErrorJsonMap);
        GamebaseException gamebaseException;
        if (traceErrorException == null) {
            gamebaseException = new GamebaseException(throwPoint, resultCodeWithDefault, resultMessage);
        } else {
            gamebaseException = new GamebaseException(throwPoint, resultCodeWithDefault, resultMessage, traceErrorException);
        }
        return gamebaseException;
    }
}
