/*
 * Tests RegistrationValidator's rules for the map-based options, and how PushParams.fromMap picks
 * a service zone from the server URL. The options helper always presets "activity" to the
 * application, so each case changes only what it needs.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.pushsdk.enums.ServiceZone;
import com.pridalio.android.pushsdk.internal.RegistrationValidator;
import com.pridalio.android.pushsdk.token.ServiceZoneUrls;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * pairs alternates key and value; an odd count throws ArrayIndexOutOfBoundsException when it
     * reads pairs[i + 1].
     */
    private Map<String, Object> options(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        map.put("activity", app);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void validatorNeedsKeysActivityAndThePushTypesIdentities() {
        assertTrue(RegistrationValidator.validateRegistration("K", "U", options("senderId", "S")));
        assertFalse(RegistrationValidator.validateRegistration("", "U", options("senderId", "S")));
        assertFalse(RegistrationValidator.validateRegistration("K", null, options("senderId", "S")));
        assertFalse(RegistrationValidator.validateRegistration("K", "U", null));
        Map<String, Object> noActivity = options("senderId", "S");
        // A key present with a null value is rejected like a missing activity.
        noActivity.put("activity", null);
        assertFalse(RegistrationValidator.validateRegistration("K", "U", noActivity));
        // GCM is the default type and needs a sender id
        assertFalse(RegistrationValidator.validateRegistration("K", "U", options("senderId", "")));
        // Tencent needs both an accessKey and an accessId; this case has only the key.
        assertFalse(RegistrationValidator.validateRegistration("K", "U", options("pushType", "TENCENT", "accessKey", "A")));
        assertTrue(RegistrationValidator.validateRegistration("K", "U", options("pushType", "TENCENT", "accessKey", "A", "accessId", 1L)));
        assertTrue(RegistrationValidator.validateRegistration("K", "U", options("pushType", "ADM")));
        // A push type the validator does not know is rejected.
        assertFalse(RegistrationValidator.validateRegistration("K", "U", options("pushType", "APNS")));
    }

    @Test
    public void serverUrlPicksTheZoneAndTheZoneItsUrls() {
        // Parallel arrays: urls[i] must give zones[i]. ServiceZoneUrls.API_URL and the explicit
        // production URL both map to REAL.
        String[] urls = {"https://alpha-api-push.pushcloud.example", "https://beta-api-push.pushcloud.example",
                ServiceZoneUrls.API_URL, "https://api-push.cloud.pridalio.com"};
        ServiceZone[] zones = {ServiceZone.ALPHA, ServiceZone.BETA, ServiceZone.REAL, ServiceZone.REAL};
        for (int i = 0; i < urls.length; i++) {
            PushParams params = PushParams.fromMap(app, "K", "U", options("pushType", "GCM", "senderId", "S", "serverUrl", urls[i]));
            assertEquals(zones[i], params.getServiceZone());
        }
    }
}
