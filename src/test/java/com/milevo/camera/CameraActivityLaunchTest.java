/*
 * Checks that launching the app starts CameraActivity and sets up Gamebase along the way. The
 * launcher intent is resolved from the app's package and its component is checked first.
 * Gamebase's preferences singleton is then cleared, so only the activity's own startup can build
 * it again. The test writes a value through PreferencesUtil and checks it both in the app's
 * SharedPreferences and in the XML file on disk.
 */
package com.milevo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityLaunchTest {
    @Test
    public void launcherStartsCameraActivityAndActivatesGamebase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());

        // a fresh process: Gamebase's preferences are not set up yet
        Field preferences = PreferencesUtil.class.getDeclaredField("instance");
        // The static "instance" field is private, so reflection is the only way to null it;
        // setting a static field takes null as its target object.
        preferences.setAccessible(true);
        preferences.set(null, null);
        // setup() runs the activity through create, start and resume, so everything onCreate and
        // onResume do has happened before the asserts.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(app, GamebaseSystemInfo.getInstance().getApplicationContext());
        // Gamebase's preferences are the app's "com.pridalio.gamebase" file.
        PreferencesUtil.putString("launch_check", "kept");
        // Runs whatever the put left queued on the main looper, so the value can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kept", app.getSharedPreferences("com.pridalio.gamebase", 0).getString("launch_check", null));
        // SharedPreferences may write the XML off the main thread, so the file is polled up to 50
        // times at 100 ms, about 5 s, before the last assert.
        File file = new File(app.getDataDir(), "shared_prefs/com.pridalio.gamebase.xml");
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(file.exists());
    }
}
