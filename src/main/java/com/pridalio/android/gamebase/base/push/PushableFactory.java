/*
 * Maps a push type name to its adapter class and loads it reflectively, reporting an unknown type
 * or a load failure as UnsupportedProviderException.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassLoaderUtil;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;

class PushableFactory {
    public PushableFactory() {
    }

    @NonNull
    public static Pushable create(@NonNull String pushType) throws UnsupportedProviderException {
        try {
            // The match ignores case, so "fcm" also loads the FCM adapter. A null type matches
            // neither branch.
            if (PushProvider.Type.FCM.equalsIgnoreCase(pushType)) {
                Pushable result = (Pushable) ClassLoaderUtil.newInstance("com.pridalio.android.gamebase.push.fcm.PushFCMAdapter");
                if (null != result) {
                    return result;
                }
            } else if (PushProvider.Type.TENCENT.equalsIgnoreCase(pushType)) {
                Pushable result = (Pushable) ClassLoaderUtil.newInstance("com.pridalio.android.gamebase.push.tencent.PushTencentAdapter");
                if (null != result) {
                    return result;
                }
            }
        } catch (Exception e) {
            // Load or cast failures keep their cause. An unknown type or a null instance reaches
            // the exception below without one.
            throw new UnsupportedProviderException("Not supported provider(" + pushType + ")", e);
        }
        throw new UnsupportedProviderException("Not supported provider(" + pushType + ")");
    }
}
