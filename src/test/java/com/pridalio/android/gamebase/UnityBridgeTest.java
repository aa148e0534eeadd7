package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.unityplugin.GamebasePlugin;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class UnityBridgeTest extends FeatureTestBase {
    private final DelegateManager bridge = DelegateManager.getInstance();

    @Test
    public void messageRules() throws Exception {
        new GamebasePlugin();
        loggedOut();
        // a sync getter with nothing to give answers empty text
        assertEquals("", bridge.getSync(unity("gamebase://getUserID", 1, "")));
        // jsonData that is not JSON: error 4 with the request's scheme and handle, initialize not run
        int launchings = gateway.received("launching/getLaunching").size();
        bridge.getAsync(unity("gamebase://initialize", 5, "appID=bixa"));
        JSONObject reply = reply();
        assertEquals("gamebase://initialize", reply.getString("scheme"));
        assertEquals(5, reply.getInt("handle"));
        assertEquals(GamebaseError.INVALID_JSON_FORMAT, new JSONObject(reply.getString("gamebaseError")).getInt("code"));
        assertEquals(launchings, gateway.received("launching/getLaunching").size());
        // schemes match exactly; an unknown one is reported (async) or answered empty (sync)
        assertEquals("", bridge.getSync(unity("gamebase://getsdkversion", 2, "")));
        bridge.getAsync(unity("gamebase://purchase", 6, "{}"));
        reply = reply();
        assertEquals(6, reply.getInt("handle"));
        assertEquals(GamebaseError.NOT_SUPPORTED, new JSONObject(reply.getString("gamebaseError")).getInt("code"));
        // setDebugMode has no answer; a message that is not JSON at all has nobody to answer
        bridge.getAsync(unity("gamebase://setDebugMode", 8, "{\"isDebugMode\":true}"));
        assertTrue(Gamebase.isDebugMode());
        assertEquals("", bridge.getSync("not json"));
        bridge.getAsync("not json");
        // Earlier replies were taken off by reply(), so an empty list means neither setDebugMode
        // nor the non-JSON messages answered.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // Leaves debug mode off for later tests.
        bridge.getAsync(unity("gamebase://setDebugMode", 9, "{\"isDebugMode\":false}"));
        assertFalse(Gamebase.isDebugMode());
    }
}
