/*
 * Holds one failed analytics send as a serializable record of collector URL, edge path, app key,
 * event and body, which ResendQueue appends to its resend file and reads back in loadTasks for
 * resending.
 */
package com.pridalio.android.pushsdk.analytics;

import com.pridalio.android.pushsdk.util.UrlSchemes;

import java.io.Serializable;

/**
 * 실패한 Task를 리소스로 직렬화 할때 사용되는 데이터 객체 입니다.
 */
public class ResendTask implements Serializable {
    /**
     * Kept fixed so that records already written to the resend file still deserialize; changing it
     * makes reading those records fail.
     */
    static final long serialVersionUID = -7573121810151666113L;

    final String mCollectorUrl;
    final String mEdge;
    final String mAppKey;
    final String mEvent;
    final String mBody;

    public ResendTask(String collectorUrl, String edge, String appKey, String event, String body) {
        this.mCollectorUrl = UrlSchemes.upgradeToHttpsIfNeeded(collectorUrl);
        this.mEdge = edge;
        this.mAppKey = appKey;
        this.mEvent = event;
        this.mBody = body;
    }

    /**
     * collector URL 끝의 '/'를 떼고 edge를 붙여 전체 URL을 만든다.
     */
    private String buildFullUrl() {
        String host = UrlSchemes.upgradeToHttpsIfNeeded(mCollectorUrl);

        // Only one trailing slash is removed before the edge is appended: host "h/" with edge "/e"
        // gives "h/e" rather than "h//e".
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + mEdge;
    }

    private String getCollectorUrl() {
        return mCollectorUrl;
    }

    private String getEdge() {
        return mEdge;
    }

    private String getAppKey() {
        return mAppKey;
    }

    private String getEvent() {
        return mEvent;
    }

    private String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "ResendTask{" +
                "mCollectorUrl='" + mCollectorUrl + '\'' +
                ", mEdge='" + mEdge + '\'' +
                ", mAppKey='" + mAppKey + '\'' +
                ", mEventKey='" + mEvent + '\'' +
                ", mBody='" + mBody + '\'' +
                '}';
    }
}
