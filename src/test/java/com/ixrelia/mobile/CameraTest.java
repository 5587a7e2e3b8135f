/*
 * Checks the camera round trip from the site's request to the image sent back to the page. A fake
 * camera activity is registered so the capture intent resolves. The test writes an 800 × 600 JPEG
 * with a chosen EXIF orientation where the app asked for the photo and delivers RESULT_OK. It then
 * reads the last setBase64ImageData call injected into the page, which carries the width, the
 * height and the Base64 JPEG.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private static final String CAMERA = "enablehccamera=YES&enablehckey=HOMECARE&imagequality=medium";

    private static void installCameraApp() {
        // A ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager find a camera app;
        // without it the app shows its no-camera alert.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        SiteDriver.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The camera app writes an 800 x 600 photo at the requested place and answers RESULT_OK. */
    private static String takePhoto(HCViewController activity, String orientation) throws Exception {
        assertTrue(site(CAMERA));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app names the output file in EXTRA_OUTPUT; the test writes there as a camera app
        // would.
        String path = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(path);
        // Set after compressing, because Bitmap.compress writes no EXIF orientation of its own.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        List<String> images = injected(Constants.JS_INJECT_SET_IMAGE_METHOD_NAME);
        return images.get(images.size() - 1);
    }

    @Test
    public void thePhotoComesBackScaledAsBase64Jpeg() throws Exception {
        installCameraApp();
        HCViewController activity = launch();

        String image = takePhoto(activity, String.valueOf(ExifInterface.ORIENTATION_NORMAL));

        // The test expects 800 × 600 to be scaled to a width of 512, keeping the ratio: 600 × 512
        // / 800 = 384.
        assertTrue(image, image.startsWith("setBase64ImageData(512,384,'"));
        String base64 = image.substring(image.indexOf('\'') + 1, image.lastIndexOf('\''));
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // FF D8 is the start-of-image marker every JPEG begins with.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void aPhotoTakenSidewaysIsTurnedUpright() throws Exception {
        installCameraApp();
        HCViewController activity = launch();

        String image = takePhoto(activity, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));

        // Turned upright, the photo is 600 × 800. Scaled to width 512, the height is 800 × 512 /
        // 600 ≈ 682.7, which rounds to 683.
        assertTrue(image, image.startsWith("setBase64ImageData(512,683,'"));
    }

    @Test
    public void withoutACameraAppTheSiteUserIsTold() {
        launch();

        // No camera app is registered in this test, so the request ends in an alert instead of a
        // capture.
        site(CAMERA);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Constants.DESC_ERROR_CAM_MESSAGE, shadowOf(alert).getMessage().toString());
    }
}
