/*
 * Holds the outcome of one HttpRequest.execute: a status code plus either a parsed JSON body or an
 * error. The constructors are package-private, so only the http package creates instances.
 * AsyncHttpTask calls isSuccessful first and then hands listeners either getHeader and body, or
 * error. getHeader parses the "header" object inside the body on first use and caches it for later
 * calls.
 */
package com.pridalio.android.pushsdk.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버에서 전달받은값의 파라미터를 클래스화 하여 전달
 *
 * body와 error중하나를 포함
 */
public final class HttpResponse {

    private int code;

    // body/error 둘 중 하나는 null 이어야함.
    public JSONObject body;

    public Throwable error;

    private ResponseHeader header;

    /**
     * The status is kept even for errors, so a 404 is stored as code 404 with an
     * HttpNotOkException.
     */
    HttpResponse(int code, Throwable throwable) {
        this.code = code;
        this.body = null;
        this.error = throwable;
    }

    HttpResponse(int code, JSONObject body) {
        this.code = code;
        this.body = body;
        this.error = null;
    }

    /**
     * -1 means no usable status: the request threw, or a 200 response failed to parse as JSON.
     */
    HttpResponse(Throwable e) {
        this(-1, e);
    }

    private JSONObject getBody() {
        return body;
    }

    private Throwable getError() {
        return error;
    }

    private int getCode() {
        return code;
    }

    /**
     * Is successful boolean.
     *
     * @return boolean boolean
     */
    public final boolean isSuccessful() {
        // Both checks are needed because either constructor could in principle receive null for
        // its payload.
        return getBody() != null && getError() == null;
    }

    /**
     * Gets header.
     *
     * @return the header
     */
    public final ResponseHeader getHeader() {
        if (header == null) {
            // Call this only after isSuccessful is true; with a null body fromJson dereferences
            // null, and its handler catches only JSONException.
            header = ResponseHeader.fromJson(body);
        }
        return header;
    }

    /**
     * 응답 헤더를 클래스화 한 것
     */
    public static final class ResponseHeader {

        static ResponseHeader fromJson(JSONObject response) {
            ResponseHeader responseHeader;
            try {
                // Expects a body shaped like
                // {"header":{"isSuccessful":true,"resultCode":0,"resultMessage":"..."}}; a missing
                // key or a wrong value type throws JSONException.
                JSONObject responseObj = (JSONObject) response.get("header");
                responseHeader = new ResponseHeader(responseObj.getBoolean("isSuccessful"),
                        responseObj.getInt("resultCode"),
                        responseObj.getString("resultMessage"));
            } catch (JSONException e) {
                // A header that cannot be parsed becomes an unsuccessful header with resultCode
                // -1, so callers get an object instead of an exception.
                responseHeader = new ResponseHeader(false, -1, "Fail to parse to header");
            }
            return responseHeader;
        }

        private static ResponseHeader parse(JSONObject response) {
            return fromJson(response);
        }

        public boolean successful;

        private int resultCode;

        private String resultMessage;

        private ResponseHeader(boolean successful, int resultCode, String resultMessage) {
            this.successful = successful;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        /**
         * Is successful boolean.
         *
         * @return boolean boolean
         */
        private boolean isSuccessful() {
            return successful;
        }

        /**
         * Gets result code.
         *
         * @return the result code
         */
        private int getResultCode() {
            return resultCode;
        }

        /**
         * Gets result message.
         *
         * @return the result message
         */
        private String getResultMessage() {
            return resultMessage;
        }

        @Override
        public final String toString() {
            return "{isSuccessful=" + successful +
                    ", resultCode=" + resultCode +
                    ", resultMessage='" + resultMessage + '\'' +
                    '}';
        }
    }
}
