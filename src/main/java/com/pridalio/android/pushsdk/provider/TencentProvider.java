/*
 * Registers with Tencent push using the access id and key stored in the PushType. register first
 * needs the app to be allowed to write system settings; if not, it opens that settings screen and
 * returns ERROR_PERMISSION_REQUIRED, so the caller must call register again once access is
 * granted. Otherwise it configures XGPushConfig, starts registerPush and returns ERROR_NONE right
 * away, with the token or error delivered later through the listener.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.annotations.PushResultCode;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.lang.reflect.Method;

public final class TencentProvider implements RegistrationProvider {

    private PushType pushType;

    public TencentProvider(PushType type) {
        pushType = type;
    }

    @Override
    public int register(final Context context, final RegistrationListener listener) {
        boolean canWrite = true;
        try {
            // canWrite is looked up by reflection; when the lookup or call fails, canWrite stays
            // true and registration goes ahead.
            Method m = Settings.System.class.getMethod("canWrite", Context.class);
            canWrite = (Boolean)m.invoke(null, context);
        } catch (Exception e) {
            // do nothing
        }

        PushLogger.logDebug("callForXgToken,canWrite=" + String.valueOf(canWrite));
        if (!canWrite) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)
            );
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return PushResultCode.ERROR_PERMISSION_REQUIRED;
        }

        // The identities must be stored as a Long and a String; any other type makes these casts
        // throw.
        long accessId = (Long)pushType.getIdentity(PushIdentityName.ACCESS_ID);
        String accessKey = (String)pushType.getIdentity(PushIdentityName.ACCESS_KEY);

        if (PushLogger.isDebug()) {
            XGPushConfig.enableDebug(context, true);
        }

        XGPushConfig.setAccessId(context, accessId);
        XGPushConfig.setAccessKey(context, accessKey);

        XGPushManager.registerPush(context, new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                // The token is passed on as the string form of the data object.
                listener.onSuccess(data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                PushLogger.logErrorMessage("callForXgToken,failed with error(" + errCode + ") '" + msg + "'!");
                // The message combines code and text; for example, error 2 with message "timeout"
                // becomes "(2) timeout".
                listener.onFailure(String.format("(%d) %s", errCode, msg));
            }

        });

        return PushResultCode.ERROR_NONE;
    }

}
