/*
 * Names the push provider to use and holds the identity values it needs, keyed by PushSdk's key
 * constants. Instances come only from the static factories, because the constructor is private.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.annotations.PushProvider;

import java.util.HashMap;
import java.util.Map;

public class PushType {
    private String mProvider;

    private Map<String, Object> mIdentities;

    private PushType(@PushProvider String provider) {
        mProvider = provider;
        mIdentities = new HashMap<>();
    }

    public static PushType adm() {
        return new PushType(PushSdk.PUSH_TYPE_ADM);
    }

    /**
     * Built exactly like gcm(): provider "GCM" with the sender id under KEY_SENDER_ID.
     */
    public static PushType fcm(String senderId) {
        PushType pushType = new PushType(PushSdk.PUSH_TYPE_GCM);
        pushType.setIdentity(PushSdk.KEY_SENDER_ID, senderId);
        return pushType;
    }

    public static PushType gcm(String senderId) {
        PushType pushType = new PushType(PushSdk.PUSH_TYPE_GCM);
        pushType.setIdentity(PushSdk.KEY_SENDER_ID, senderId);
        return pushType;
    }

    /**
     * accessId is stored boxed as a Long, so a reader must take it back as Long.
     */
    public static PushType tencent(long accessId, String accessKey) {
        PushType pushType = new PushType(PushSdk.PUSH_TYPE_TENCENT);
        pushType.setIdentity(PushSdk.KEY_ACCESS_ID, accessId);
        pushType.setIdentity(PushSdk.KEY_ACCESS_KEY, accessKey);
        return pushType;
    }

    /**
     * The cast is unchecked, so a wrong target type fails at the caller's assignment. An unset key
     * returns null, for example KEY_SENDER_ID on adm().
     */
    @SuppressWarnings("unchecked")
    public <T> T getIdentity(@PushIdentityName String key) {
        return (T) mIdentities.get(key);
    }

    @PushProvider
    public String getProvider() {
        return mProvider;
    }

    private void setIdentity(@PushIdentityName String key, Object value) {
        mIdentities.put(key, value);
    }
}
