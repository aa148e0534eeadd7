package com.pridalio.android.pushsdk.http;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.annotations.PushResultCode;

import java.io.IOException;

import org.json.JSONException;

/**
 * Http요청을 수행하여 그 결과를 callback으로 전달할 것을 담당하는 클래스
 *
 */
public final class AsyncHttpTask
        extends AsyncTask<Void, Void, HttpResponse> {

    public interface TaskCallback {
        /**
         * callback실행시 호출
         */
        void onDone();
    }

    @NonNull
    private HttpRequest request;
    @NonNull
    private ResponseListener listener;

    public AsyncHttpTask(@NonNull HttpRequest request,
                         @NonNull ResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * 예외 종류에 따른 에러 코드
     *
     * @param throwable
     *      요청시 발생한 예외
     *
     * @return
     *      에러 코드
     */
    private static int getErrorCode(Throwable throwable) {
        // The same mapping as dispatchResult: IO 2, JSON 7, non-200 status 3, anything else 1;
        // these match the PushResult codes.
        return throwable instanceof IOException ? PushResultCode.ERROR_NETWORK_FAIL
                : throwable instanceof JSONException ? PushResultCode.ERROR_PARSE_JSON_FAIL
                : throwable instanceof HttpNotOkException ? PushResultCode.ERROR_SERVER_FAIL : PushResultCode.ERROR_SYSTEM_FAIL;
    }

    /**
     * 요청 보냄
     *
     * @return
     *      http 응답
     */
    private HttpResponse sendRequest() {
        return request.execute();
    }

    /**
     * 요청 결과 콜백
     *
     * @param httpResponse
     *      http 응답
     */
    private void dispatchResult(HttpResponse httpResponse) {

        // Called on the main thread from onPostExecute, so the listener never runs on the worker
        // thread.
        if (httpResponse.isSuccessful()) {
            listener.onSuccess(httpResponse.getHeader(), httpResponse.body);
        } else {
            Throwable e = httpResponse.error;
            // The chain order matters only if one exception type is ever a subclass of another; 1
            // is the fallback system failure.
            int errorCode = PushResultCode.ERROR_SYSTEM_FAIL;
            if (e instanceof IOException) {
                errorCode = PushResultCode.ERROR_NETWORK_FAIL;
            } else if (e instanceof JSONException) {
                errorCode = PushResultCode.ERROR_PARSE_JSON_FAIL;
            } else if (e instanceof HttpNotOkException) {
                errorCode = PushResultCode.ERROR_SERVER_FAIL;
            }
            listener.onFailure(errorCode, e);
        }
    }

    /**
     * 스레드 백그라운드작업을 수행 (요청, 응답 수신)
     *
     * @param voids
     *      task에필요한 파라미터
     *
     * @return
     *      응답
     */
    @Override
    protected final HttpResponse doInBackground(Void... voids) {
        return sendRequest();
    }

    /**
     * 실행이 끝난 후 콜백 작업을 위임
     *
     * @param httpResponse
     *      응답
     */
    @Override
    protected final void onPostExecute(HttpResponse httpResponse) {
        dispatchResult(httpResponse);
    }
}
