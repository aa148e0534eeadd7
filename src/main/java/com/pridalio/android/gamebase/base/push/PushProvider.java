package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.CommonUtil;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;

/**
 * Push system types and construction of a Pushable.
 */
public class PushProvider {

    /**
     * 푸시 시스템 종류
     */
    public static class Type {

        public static final String FCM = "FCM";
        public static final String TENCENT = "TENCENT";

        /**
         * Support is decided by matching one of the String constants in Type.
         */
        public static boolean isSupported(String type) {
            return CommonUtil.containsStringConstant(Type.class.getName(), type);
        }
    }

    /**
     * Throws UnsupportedProviderException for an unknown type or when the adapter cannot be created.
     */
    public static Pushable newPushable(String pushType) throws UnsupportedProviderException {
        return PushableFactory.create(pushType);
    }

}
