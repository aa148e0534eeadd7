/*
 * Holds one zone's API URL and collector URL as public fields, filled and returned by
 * ServiceZoneUrls.
 */
package com.pridalio.android.pushsdk.token;

public final class UrlPair {
    public String apiUrl;
    public String collectorUrl;

    UrlPair(String apiUrl, String collectorUrl) {
        this.apiUrl = apiUrl;
        this.collectorUrl = collectorUrl;
    }

    private String getApiUrl() {
        return apiUrl;
    }

    private String getCollectorUrl() {
        return collectorUrl;
    }
}
