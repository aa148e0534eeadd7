package com.pridalio.android.gamebase.auth.ongame.api;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Process-wide Retrofit client for the OnGame id server; each initialize replaces it. The base URL
 * carries no trailing slash (ServerConstants), so one is added for Retrofit.
 */
public class OnGameApiClient {
    /**
     * Null until the first initialize, so getInstance returns null before it.
     */
    private static OnGameApiClient instance;

    private final Retrofit retrofit;

    private OnGameApiClient(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }

    public static synchronized void initialize(String baseUrl, boolean isDebugMode) {
        instance = new OnGameApiClient(baseUrl);
    }

    public static synchronized OnGameApiClient getInstance() {
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
