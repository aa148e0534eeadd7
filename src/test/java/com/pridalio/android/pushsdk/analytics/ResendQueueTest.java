/*
 * Checks ResendQueue's file-backed storage. Three tasks added one at a time build up in the file,
 * and loadTasks returns them in the order they were added. Loading consumes the file, so the file
 * is gone afterwards and a second load is empty.
 */
package com.pridalio.android.pushsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResendQueueTest {
    @Test
    public void tasksAppendedAcrossWritesComeBackInOrderOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The queue is a shared singleton, so the test checks the file on disk as well as the
        // loaded tasks.
        ResendQueue queue = ResendQueue.InstanceHolder.getInstance();
        for (String event : new String[] {"RECEIVED", "OPENED", "RECEIVED"}) {
            assertTrue(queue.addTask(app, new ResendTask("http://collector", "/path", "APPKEY", event, "{}")));
        }

        Queue<ResendTask> tasks = queue.loadTasks(app);
        assertEquals(3, tasks.size());
        assertEquals("RECEIVED", tasks.poll().mEvent);
        assertEquals("OPENED", tasks.poll().mEvent);
        // Loading must delete the file, so the same tasks are not resent twice.
        assertFalse(new File(app.getFilesDir(), "tc_push_resend.bin").exists());
        assertTrue(queue.loadTasks(app).isEmpty());
    }
}
