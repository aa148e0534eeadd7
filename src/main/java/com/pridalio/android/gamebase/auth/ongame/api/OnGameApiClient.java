package com.pridalio.android.gamebase.auth.ongame.api;

import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Process-wide Retrofit client for the OnGame id server; each initialize replaces it. The base URL
 * carries no trailing slash (ServerConstants), so one is added for Retrofit.
 */
public class OnGameApiClient {
    private static final String TAG = "OnGameApiClient";

    private static OnGameApiClient instance;

    private final Retrofit retrofit;

    private OnGameApiClient(String baseUrl, boolean isDebugMode) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (isDebugMode) {
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Logger.d(TAG, "--> " + request.method() + " " + request.url());
                    okhttp3.Response response = chain.proceed(request);
                    Logger.d(TAG, "<-- " + response.code() + " " + request.url());
                    return response;
                }
            });
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(httpClient.build())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }

    public static synchronized void initialize(String baseUrl, boolean isDebugMode) {
        instance = new OnGameApiClient(baseUrl, isDebugMode);
    }

    public static synchronized OnGameApiClient getInstance() {
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
