package com.pridalio.android.pushsdk.http;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class RequestSender {

    public final String url;
    public final long timeoutMillis;

    /**
     * The timeout is converted with its fractional part, so 0.5 seconds becomes 500 ms.
     */
    public RequestSender(String url, TimeUnit timeUnit, double timeout) {
        this.url = url;
        // Kept in milliseconds because HttpRequest hands it straight to the connect and read
        // timeouts.
        this.timeoutMillis = (long) (timeout * timeUnit.toNanos(1) / TimeUnit.MILLISECONDS.toNanos(1));
    }

    /**
     * 대기 중 요청을 보내고 결과를 받음
     *
     * @param body
     *      요청을 보낼 body
     *
     * @return
     *      서버로 부터 온 응답
     */
    @WorkerThread
    private HttpResponse postSync(@NonNull JSONObject body) {
        return HttpRequest.post(url, body, timeoutMillis).execute();
    }

    /**
     * url로 요청을 보냄
     *
     * @param listener
     *      요청결과 콜백
     */
    @MainThread
    public final void getAsync(@NonNull ResponseListener listener) {
        // The request runs on the AsyncTask worker thread, and the listener is called back on the
        // main thread.
        HttpRequest req = HttpRequest.get(url, timeoutMillis);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(req, listener);
        asyncHttpTask.execute();
    }

    /**
     * url로 body를 보냄
     *
     * @param body
     *      요청할 body
     *
     * @param listener
     *      요청결과 콜백
     */
    @MainThread
    public final void postAsync(@NonNull JSONObject body,
                                @NonNull ResponseListener listener) {
        HttpRequest req = HttpRequest.post(url, body, timeoutMillis);
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(req, listener);
        asyncHttpTask.execute();
    }
}
