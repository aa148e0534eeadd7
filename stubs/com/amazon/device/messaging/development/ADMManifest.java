// Stand-in for Amazon Device Messaging's ADMManifest (the SDK can't be had here): the stand-in makes no manifest check.
package com.amazon.device.messaging.development;

import android.content.Context;

public final class ADMManifest {

    private ADMManifest() {
    }

    /**
     * Accepts any manifest, unlike the SDK's check, which throws on a faulty one.
     */
    public static void checkManifestAuthoredProperly(Context context) {
    }
}
