/*
 * Drives CameraActivity's photo entry points as Unity calls them and checks the whole path: a
 * capture or pick request, then a crop request, then one OnPhotoComplete message to Unity with the
 * saved image's path. Result intents are answered through Robolectric's ShadowActivity, standing
 * in for the camera, gallery and crop apps. A test ContentProvider registered under "media"
 * answers the gallery query. Every test also checks that the photo and crop files made along the
 * way are deleted, whether the flow succeeds, is cancelled or is left when the activity is
 * destroyed.
 */
package com.milevo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** CameraActivity's photo calls as Unity makes them: capture or pick, then crop, then OnPhotoComplete. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityPhotoTest {
    /**
     * Static because Robolectric creates the Gallery provider itself; query reads the image path
     * through this field.
     */
    private static File galleryImage;
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private File dcim;

    /** The gallery's MediaStore: every image row points at galleryImage. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection and returns one row whose DATA column is
         * galleryImage's path, so any image URI in this authority resolves to that file.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {galleryImage.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // assertPhotoSent expects the cropped file in DCIM/temp, so the DCIM directory is created
        // up front.
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // sentMessages is static and outlives each test, so it is emptied after setup to leave
        // only this test's messages.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void photoFromCameraIsCroppedSavedAndSentToUnity() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the DEFAULT category, so the
        // activity's capture intent resolves to an app.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera,
                new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE) {{ addCategory(Intent.CATEGORY_DEFAULT); }});

        activity.getPhotoFromCamera("Profile");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes to the file named by EXTRA_OUTPUT, so the test writes a 640x480 JPEG
        // there itself.
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, 640, 480);

        // The result data is null, as when a camera saves to EXTRA_OUTPUT; the activity has to
        // take the photo from the file it asked for.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent crop = cropRequested();
        assertEquals(Uri.fromFile(photo), crop.getData());
        cropAnswers(crop);

        assertPhotoSent();
        // Both the captured photo and the crop's output file must be deleted once the message has
        // gone to Unity.
        assertFalse(photo.exists());
        assertFalse(new File(((Uri) crop.getParcelableExtra("output")).getPath()).exists());
    }

    @Test
    public void photoFromAlbumIsCopiedCroppedAndSentToUnity() throws Exception {
        Intent crop = pickFromAlbum();
        File copy = new File(crop.getData().getPath());
        // Equal lengths show the picked image was copied into a file of its own before the crop
        // was asked for.
        assertEquals(galleryImage.length(), copy.length());
        // The output URI is kept before the crop answers, so its file can be checked for deletion
        // afterwards.
        Uri output = crop.getParcelableExtra("output");
        cropAnswers(crop);

        assertPhotoSent();
        assertFalse(copy.exists());
        assertFalse(new File(output.getPath()).exists());
    }

    @Test
    public void cancelOrLeavingSendsNothingAndRemovesTempFiles() throws Exception {
        Intent crop = pickFromAlbum();
        File photo = new File(crop.getData().getPath());
        File cropFile = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        assertTrue(photo.exists() && cropFile.exists());
        // A cancelled crop must delete both the copied photo and the crop output file without any
        // message to Unity.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists() || cropFile.exists());

        // leaving the app in the middle of a crop removes what the pick made
        crop = pickFromAlbum();
        photo = new File(crop.getData().getPath());
        cropFile = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // Destroying the activity in the middle of a crop must clean up the files just as a cancel
        // does.
        controller.pause().stop().destroy();
        assertFalse(photo.exists() || cropFile.exists());
        // Neither the cancel nor the destroy may send anything to Unity.
        assertEquals(List.of(), UnityPlayer.sentMessages);
    }

    /** Unity asks for an album photo and the gallery answers with an image; returns the crop request. */
    private Intent pickFromAlbum() throws IOException {
        // Written to the activity's cache dir again on each call, since the cancel test picks
        // twice and the first run's copy is deleted.
        galleryImage = new File(activity.getCacheDir(), "beach.jpg");
        writeJpeg(galleryImage, 320, 240);
        Robolectric.setupContentProvider(Gallery.class, "media");
        activity.getPhotoFromAlbum("Profile");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return cropRequested();
    }

    private Intent cropRequested() {
        // Every path ends in a CROP intent asking for a 200x200 output; later checks rely on that
        // size.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(200, crop.getIntExtra("outputY", 0));
        return crop;
    }

    /** The crop app hands back the 200x200 image as "return-data" asks. */
    private void cropAnswers(Intent crop) {
        // Answers as the crop app does when "return-data" is asked for: the 200x200 bitmap comes
        // back in the "data" extra, not in the output file.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    private void assertPhotoSent() throws IOException {
        // Exactly one message: OnPhotoComplete on the game object named in the request, with the
        // saved file's path as its text.
        assertEquals(1, UnityPlayer.sentMessages.size());
        UnityPlayer.Message sent = UnityPlayer.sentMessages.get(0);
        assertEquals("Profile", sent.gameObject);
        assertEquals("OnPhotoComplete", sent.method);
        File saved = new File(sent.text);
        assertEquals(new File(dcim, "temp"), saved.getParentFile());
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(saved)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // The first recorded broadcast must be a media-scanner scan of the very file that was sent
        // to Unity.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved, new File(scan.getData().getPath()));
    }

    /**
     * The pixels don't matter, only that the file decodes; a blank ARGB bitmap is compressed as
     * JPEG at quality 90.
     */
    private static void writeJpeg(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
