/*
 * Chooses the registration provider for a PushType from its provider name.
 */
package com.pridalio.android.pushsdk.provider;

import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushProvider;

public final class ProviderFactory {

    private ProviderFactory() {}

    public static RegistrationProvider create(@NonNull PushType pushType) {
        String provider = pushType.getProvider();

        RegistrationProvider registrationProvider;

        switch (provider) {
            // PushProvider.FCM has the value "GCM", so both names select GcmProvider.
            case PushProvider.FCM:
                registrationProvider = new GcmProvider(pushType);
                break;
            case PushProvider.ADM:
                // The shared ADM instance is returned, so every ADM caller shares its
                // pending-listener state.
                registrationProvider = AdmProvider.AdmHolder.INSTANCE;
                break;
            case PushProvider.TENCENT:
                registrationProvider = new TencentProvider(pushType);
                break;
            default:
                registrationProvider = null;
        }

        if (registrationProvider != null) {
            return registrationProvider;
        } else {
            // Any provider name outside the three cases ends here; a null name would already throw
            // NullPointerException at the string switch.
            throw new UnsupportedOperationException("Not yet implements type : " + provider);
        }
    }

}
