/*
 * Describes one GET or POST call, with its url, method, timeout and optional JSON body, and runs
 * it synchronously through HttpURLConnection. Instances come only from the get and post factories,
 * and post attaches the body. execute blocks until the call finishes, which is why AsyncHttpTask
 * calls it from doInBackground. It turns every outcome into an HttpResponse instead of throwing: a
 * body only for status 200 with a JSON object, an HttpNotOkException for any other status, and the
 * caught exception otherwise.
 */
package com.pridalio.android.pushsdk.http;

import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 요청을 담당하는 클래스
 */
public final class HttpRequest {

    private String url;
    private String method;
    /**
     * execute casts this double to int for both the connect and the read timeout, which drops the
     * fraction, so 1500.9 becomes 1500.
     */
    private double timeoutMillis;
    private JSONObject body;

    private HttpRequest(String url,
                        @HttpMethod String method,
                        double timeoutMillis) {

        this.url = url;
        this.method = method;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * get방식으로 요청을 보내는 객체를 생성.
     *
     * @param url
     *      요청을 보낼 url
     *
     * @param timeoutMillis
     *      타임아웃 지연 시간
     *
     * @return
     *      get방식의 httpRequest 객체
     */
    public static HttpRequest get(@NonNull String url, double timeoutMillis) {
        return new HttpRequest(url, HttpMethod.GET_METHOD, timeoutMillis);
    }

    /**
     * post방식으로 요청을 보내는 객체를 생성.
     *
     * @param url
     *      요청을 보낼 url
     *
     * @param body
     *      요청할 body
     *
     * @param timeoutMillis
     *      타임아웃 지연 시간
     *
     * @return
     *      post방식의 httpRequest 객체
     */
    public static HttpRequest post(@NonNull String url, @NonNull JSONObject body, double timeoutMillis) {
        // execute calls toString on this body for every POST, so the body must not be null.
        HttpRequest req = new HttpRequest(url, HttpMethod.POST_METHOD, timeoutMillis);
        req.body = body;
        return req;
    }

    private HttpRequest withBody(JSONObject body) {
        this.body = body;
        return this;
    }

    /**
     * 스트림으로 부터 읽어드린 값을 string으로 변경
     *
     * @param inputStream
     *      읽을 스트림
     *
     * @return
     *      변경된 string
     *
     * @throws IOException
     *      스트림 읽기 실패
     */
    private static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line terminators, so a multi-line response is joined into one
            // string; JSON parsing is unaffected because breaks between tokens are only
            // whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            // Closing the reader also closes the connection's input stream, and the finally block
            // does this even when readLine throws.
            StreamUtils.closeQuietly(reader);
        }
    }

    /**
     * get body.
     *
     * @return the body
     */
    private JSONObject getBody() {
        return body;
    }

    /**
     * 생성된 HttpRequest를 실행
     *
     * @return
     *      http 응답
     */
    public final HttpResponse execute() {

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod(this.method);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout((int) this.timeoutMillis);
            httpURLConnection.setReadTimeout((int) this.timeoutMillis);
            // This header is sent with GET requests as well as POST requests.
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            if (this.method.equals(HttpMethod.POST_METHOD)) {
                // setDoOutput has to be called before getOutputStream, or HttpURLConnection
                // refuses to open the output stream for the body.
                httpURLConnection.setDoOutput(true);
                BufferedOutputStream bos = new BufferedOutputStream(httpURLConnection.getOutputStream());
                // getBytes() uses the platform default charset, which is UTF-8 on Android and so
                // matches the declared Content-Type.
                bos.write(this.body.toString().getBytes());
                bos.flush();
            }

            // getResponseCode finishes sending the request and reads the status line; connection
            // and timeout failures surface here as IOException.
            int responseCode = httpURLConnection.getResponseCode();

            // Only 200 counts as success, so 201 or 204 also become an HttpNotOkException, and the
            // response body is not read in that case.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(responseCode, new HttpNotOkException("HTTP status code is " + responseCode));
            }

            String readResponse = readStream(httpURLConnection.getInputStream());

            JSONObject response;
            try {
                response = new JSONObject(readResponse);
            } catch (JSONException e) {
                PushLogger.logErrorMessage("sendHttpRequest,exception,response=" + readResponse);
                return new HttpResponse(e);
            }

            return new HttpResponse(responseCode, response);
        } catch (Exception e) {
            return new HttpResponse(e);
        } finally {
            // The connection is disconnected on every return path, including the early returns for
            // a non-200 status or a JSON error.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
