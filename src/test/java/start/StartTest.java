/*
 * Drives Start end to end. launch must open the launcher activity. The script then creates the
 * Unity plugin and sends an asynchronous initialize request with handle 7. It ends with a bad
 * line, which must be reported without stopping the script. The test waits for UnityPlayer to
 * record the plugin's reply and stops the servers whatever happens.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milevo.camera.CameraActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchesTheLauncherAndPlaysUnitysPart() throws Exception {
        Start host = new Start();
        try {
            assertTrue(host.launch() instanceof CameraActivity);
            host.play(Arrays.asList(
                    "new com.pridalio.android.gamebase.unityplugin.GamebasePlugin",
                    "unity {\"scheme\":\"gamebase://initialize\",\"handle\":7,\"gameObjectName\":\"GB\","
                            + "\"responseMethodName\":\"OnAsync\",\"jsonData\":\"{\\\"appID\\\":\\\"bixa-app\\\","
                            + "\\\"appVersion\\\":\\\"1.0.0\\\"}\"}",
                    "no such action"));
            // Waits up to 300 rounds of about 100 ms each, roughly 30 seconds, for the first
            // message sent back to Unity.
            for (int i = 0; i < 300 && UnityPlayer.sentMessages.isEmpty(); i++) {
                host.idle(100);
            }
            UnityPlayer.Message reply = UnityPlayer.sentMessages.get(0);
            assertEquals("OnAsync", reply.method);
            // The reply must carry the request's handle 7 and the word playable; on failure the
            // text is shown.
            assertTrue(reply.text, reply.text.contains("\"handle\":7") && reply.text.contains("playable"));
        } finally {
            host.stop();
        }
    }
}
