/*
 * Passes DefaultPushSdkADMHandler to the ADMMessageReceiver base so incoming ADM messages are
 * handled by that class.
 */
package com.pridalio.android.pushsdk.listener;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * {@link DefaultPushSdkADMHandler}로 ADM 메시지를 전달하는 수신기입니다.
 */
public class DefaultPushSdkADMReceiver extends ADMMessageReceiver {

    public DefaultPushSdkADMReceiver() {
        super(DefaultPushSdkADMHandler.class);
    }
}
