package com.pridalio.android.pushsdk.listener;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.pushsdk.internal.NotificationHelper;
import com.pridalio.android.pushsdk.internal.PushLogger;

/**
 * ADM 메시지를 수신해 알림을 표시하는 기본 핸들러입니다.
 */
public class DefaultPushSdkADMHandler extends AbstractPushSdkADMHandler {

    public DefaultPushSdkADMHandler() {
        super(DefaultPushSdkADMHandler.class);
    }

    /**
     * Process received ADM message and send notification.
     *
     * @param intent {@link Intent}
     */
    @Override
    protected void onMessage(Intent intent) {
        // Logs the whole extras bundle, so every payload value appears in debug output.
        PushLogger.logDebug("receive,adm=" + intent.getExtras());

        Bundle extras = intent.getExtras();
        // Subclasses can override onProcessExtras to change or replace the extras before the
        // notification is built.
        Bundle processedData = onProcessExtras(extras);

        NotificationHelper.notifyMessage(this, processedData);
    }

    /**
     * By default the bundle is returned unchanged; it may be null if the intent carried no extras.
     */
    protected Bundle onProcessExtras(Bundle extras) {
        // 사용자가 메시지 전처리가 필요한 경우 여기서 extra bundle을 수정하여 전처리 할 수 있습니다.
        return extras;
    }
}
