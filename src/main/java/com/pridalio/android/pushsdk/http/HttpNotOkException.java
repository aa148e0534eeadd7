package com.pridalio.android.pushsdk.http;

/**
 * http 상태값이 정상이 아닌 경우 발동되는 exception
 */
public class HttpNotOkException extends Exception {

    /**
     * The message carries the status code; AsyncHttpTask maps this type to error code 3.
     */
    public HttpNotOkException(String detailMessage) {
        super(detailMessage);
    }
}
