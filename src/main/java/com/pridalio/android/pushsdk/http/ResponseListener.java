package com.pridalio.android.pushsdk.http;

import org.json.JSONObject;

/**
 * http 요청, 응답 콜백
 */
public interface ResponseListener {

    /**
     * 요청 실패
     *
     * @param errorCode
     *      error code
     *
     * @param errorThrowable
     *      요청시 발생한 예외
     */
    void onFailure(int errorCode, Throwable errorThrowable);

    /**
     * 요청 성공
     *
     * @param header
     *      응답 헤더
     *
     * @param body
     *      응답 body
     */
    void onSuccess(HttpResponse.ResponseHeader header, JSONObject body);
}
