/*
 * Relays the outcome of ADM registration to the listener stored on AdmProvider.AdmHolder.INSTANCE:
 * a registration id goes to onSuccess and an error id goes to onFailure. Unregistration is
 * ignored. The callbacks are final, so subclasses can only add message handling.
 */
package com.pridalio.android.pushsdk.listener;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.pridalio.android.pushsdk.provider.AdmProvider;

/**
 * ADM 등록 결과를 대기 중인 리스너에 전달하는 기본 핸들러입니다.
 */
public abstract class AbstractPushSdkADMHandler extends ADMMessageHandlerBase {

    public AbstractPushSdkADMHandler(Class<?> admHandlerClass) {
        super(admHandlerClass.getName());
    }

    @Override
    protected final void onRegistered(String admId) {
        AdmProvider admProvider = AdmProvider.AdmHolder.INSTANCE;
        if (admProvider.listener != null) {
            admProvider.listener.onSuccess(admId);
            // Clearing the listener after the call means each pending listener hears at most one
            // result.
            admProvider.listener = null;
        }
    }

    @Override
    protected final void onUnregistered(String admId) {
    }

    @Override
    protected final void onRegistrationError(String errorId) {
        AdmProvider admProvider = AdmProvider.AdmHolder.INSTANCE;
        if (admProvider.listener != null) {
            admProvider.listener.onFailure(errorId);
            admProvider.listener = null;
        }
    }
}
