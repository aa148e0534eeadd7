package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;

public class InitializeTest extends GatewayTestBase {
    @Test
    public void initializeFetchesLaunchingFromTheGateway() throws Exception {
        Object answer = initialize(configuration().build());
        assertTrue(String.valueOf(answer), answer instanceof LaunchingInfo);
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals(1, gateway.received("launching/getLaunching").size());
    }
}
