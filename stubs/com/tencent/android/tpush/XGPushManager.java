// Stand-in for Tencent XG push's XGPushManager (the SDK can't be had here): registerPush hands out one random token per install through the callback.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    /** Error code passed to onFail when the access id or key was not set. */
    public static final int ERROR_NO_ACCESS = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (XGPushConfig.accessId <= 0 || XGPushConfig.accessKey == null || XGPushConfig.accessKey.isEmpty()) {
            callback.onFail(null, ERROR_NO_ACCESS, "access id or access key is not set");
            return;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("com.tencent.android.tpush.standin", Context.MODE_PRIVATE);
        String token;
        synchronized (XGPushManager.class) {
            token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
        }
        // Runs before registerPush returns, unlike the real SDK's asynchronous server
        // registration.
        callback.onSuccess(token, 0);
    }
}
