// Stand-in for Tencent XG push's XGPushConfig (the SDK can't be had here): keeps the access id and key that registerPush needs.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static long accessId;
    static String accessKey;

    public static void enableDebug(Context context, boolean debug) {
        // The stand-in has no SDK log to switch.
    }

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }
}
