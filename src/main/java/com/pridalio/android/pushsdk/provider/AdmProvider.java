/*
 * Registers the device with ADM through one shared instance. register first checks the manifest
 * and device support, then hands an existing registration id straight to the caller's listener.
 * Without one it keeps the listener and starts an asynchronous registration; while that listener
 * is held, further calls return ERROR_ALREADY_IN_PROGRESS instead of starting another.
 * notifySuccess and notifyFailure deliver one result to the held listener and clear it, which lets
 * a later register call start again.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.pridalio.android.pushsdk.annotations.PushResultCode;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.StackTraces;

public final class AdmProvider implements RegistrationProvider {

    public static final class AdmHolder {

        public static final AdmProvider INSTANCE = new AdmProvider();

        private AdmHolder() {}

    }

    public RegistrationListener listener;

    private AdmProvider() {}

    private static AdmProvider getInstance() {
        return AdmHolder.INSTANCE;
    }

    /**
     * Clearing the listener after the callback delivers each result once and ends the in-progress
     * state checked by register.
     */
    private void notifySuccess(String token) {
        if (listener != null) {
            listener.onSuccess(token);
            listener = null;
        }
    }

    private void notifyFailure(String message) {
        if (listener != null) {
            listener.onFailure(message);
            listener = null;
        }
    }

    @Override
    public int register(Context context, RegistrationListener listener) {
        try {
            ADMManifest.checkManifestAuthoredProperly(context);
            ADM adm = new ADM(context);
            if (!adm.isSupported()) {
                return PushResultCode.ERROR_SYSTEM_FAIL;
            } else {
                // Reuse the existing registration id if there is one
                String registrationId = adm.getRegistrationId();

                // A blank id means the device has no registration yet, so the code below starts
                // one.
                if (!StackTraces.isBlank(registrationId)) {
                    listener.onSuccess(registrationId);
                    return PushResultCode.ERROR_NONE;
                } else {
                    // If push token is empty, register
                    if (this.listener != null) {
                        return PushResultCode.ERROR_ALREADY_IN_PROGRESS;
                    }
                    else {
                        this.listener = listener;
                        adm.startRegister();
                        return PushResultCode.ERROR_NONE;
                    }
                }
            }
        }
        catch (NoClassDefFoundError e) {
            PushLogger.logErrorMessage("This application is not supported ADM : " + Log.getStackTraceString(e));
            return PushResultCode.ERROR_SYSTEM_FAIL;
        }
        catch (Exception e) {
            PushLogger.logErrorMessage("Fail to register ADM : " + Log.getStackTraceString(e));
            return PushResultCode.ERROR_SYSTEM_FAIL;
        }
    }

}
