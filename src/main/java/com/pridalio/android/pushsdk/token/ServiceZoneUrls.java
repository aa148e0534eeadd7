/*
 * Maps each service zone to its API and collector URL pair, and maps an API URL back to its zone,
 * with REAL as the fallback both ways.
 */
package com.pridalio.android.pushsdk.token;

import com.pridalio.android.pushsdk.enums.ServiceZone;

/**
 * 서비스존과 REST API URL 간 관계
 */
public final class ServiceZoneUrls {
    public static final String API_URL = "https://api-push.pushcloud.example";
    public static final String COLLECTOR_URL = "https://collector-push.pushcloud.example";

    private static final String ALPHA_API_URL = "https://alpha-api-push.pushcloud.example";
    private static final String BETA_API_URL = "https://beta-api-push.pushcloud.example";
    private static final String ALPHA_COLLECTOR_URL = "https://alpha-collector-push.pushcloud.example";
    private static final String BETA_COLLECTOR_URL = "https://beta-collector-push.pushcloud.example";

    /**
     * getUrls returns these same shared objects on every call, so a change to a returned pair's
     * public fields is seen by all callers.
     */
    private static final UrlPair ALPHA_URLS = new UrlPair(ALPHA_API_URL, ALPHA_COLLECTOR_URL);
    private static final UrlPair BETA_URLS = new UrlPair(BETA_API_URL, BETA_COLLECTOR_URL);
    private static final UrlPair REAL_URLS = new UrlPair(API_URL, COLLECTOR_URL);

    private ServiceZoneUrls() {
    }

    /**
     * A null zone throws NullPointerException from the enum switch.
     */
    public static UrlPair getUrls(ServiceZone zone) {
        switch (zone) {
        case ALPHA:
            return ALPHA_URLS;
        case BETA:
            return BETA_URLS;
        case REAL:
            return REAL_URLS;
        default:
            return REAL_URLS;
        }
    }

    public static ServiceZone zoneFromUrl(String apiUrl) {
        // A string switch matches whole strings exactly, so a collector URL or an API URL with a
        // trailing slash yields REAL, and null throws NullPointerException.
        switch (apiUrl) {
        case ALPHA_API_URL:
            return ServiceZone.ALPHA;
        case BETA_API_URL:
            return ServiceZone.BETA;
        case API_URL:
            return ServiceZone.REAL;
        default:
            return ServiceZone.REAL;
        }
    }
}
