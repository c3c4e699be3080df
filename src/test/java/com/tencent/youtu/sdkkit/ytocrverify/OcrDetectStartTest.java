/*
 * Each test starts detection through KitHarness and checks the screen and camera before, during
 * and after the surface exists. The tests cover which camera id and preview size are picked, how
 * the preview is sized, how cancelling is reported, what a device without a back camera shows, and
 * that a vanishing surface releases the camera.
 */
package com.tencent.youtu.sdkkit.ytocrverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.youtu.sdkkit.KitHarness;
import com.tencent.youtu.sdkkit.PreviewSurfaceShadow;
import com.tencent.youtu.sdkkit.R;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework.YtSDKKitFrameworkWorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Card detection: the screen, its camera, cancelling and closing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewSurfaceShadow.class)
public class OcrDetectStartTest {
    private final KitHarness kit = new KitHarness();

    @Test
    public void startOpensTheBackCameraAtTheChosenQualityAndStartsTheFramework() throws Exception {
        // Front at id 0 and back at id 1, so choosing the back camera can't pass by just taking
        // the first id.
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        KitHarness.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera device = Camera.open(1);
        // The sizes are set on camera 1's parameters before the kit opens it; video_quality 1 must
        // pick 1280 x 720 of the two.
        shadowOf(device.getParameters()).addSupportedPreviewSize(1280, 720);
        shadowOf(device.getParameters()).addSupportedPreviewSize(1920, 1080);
        device.release();

        assertTrue(kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{video_quality: 1}",
                "{show_prompt_tips: false}", kit) instanceof OcrDetectActivity);
        // show_prompt_tips false hides the prompt layout as soon as the screen is built, before
        // any surface exists.
        assertEquals(View.INVISIBLE, kit.activity.findViewById(R.id.yt_ocr_prompt_image_layout).getVisibility());
        kit.surfaceCreated();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Size size = kit.camera().getParameters().getPreviewSize();
        assertEquals(1280, size.width);
        assertEquals(720, size.height);
        assertEquals(ImageFormat.NV21, kit.camera().getParameters().getPreviewFormat());
        assertTrue(shadowOf(kit.camera()).isPreviewing());
        View preview = kit.activity.findViewById(R.id.yt_ocr_preview);
        // At 1600 x 1600, the 1280 x 720 preview's 16:9 ratio keeps width 1600 and gives height
        // 1600 × 720 / 1280 = 900.
        preview.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        assertEquals(900, preview.getMeasuredHeight());
        // The framework has started: its countdown shows.
        assertEquals(View.VISIBLE, kit.activity.findViewById(R.id.yt_timeout_rl).getVisibility());
    }

    @Test
    public void backControlAndBackKeyCancelTheCapture() throws Exception {
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        // Cancelling needs no surface or camera; the screen only has to be built.
        kit.activity.findViewById(R.id.yt_back_relativelayout).performClick();
        assertTrue(kit.activity.isFinishing());

        // A second start opens a fresh screen and replaces kit.activity; the key pair reaches its
        // onBackPressed.
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        kit.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        kit.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(kit.activity.isFinishing());
        // Both routes report the same code and message.
        assertEquals("[failed 6291457 Cancelled by the user, failed 6291457 Cancelled by the user]",
                kit.results.toString());
    }

    @Test
    public void noCameraFacingBackShowsNoAvailableCamera() throws Exception {
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        kit.surfaceCreated();
        assertEquals("No available camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Clears recorded dialogs so the next check can't pass on the first alert.
        ShadowAlertDialog.reset();
        // Two front cameras still count as none: only a back-facing camera is used.
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        KitHarness.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        kit.surfaceCreated();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No available camera", shadowOf(tip).getTitle());
    }

    @Test
    public void surfaceGoingAwayReleasesTheCamera() throws Exception {
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        kit.surfaceCreated();
        // Kept before the surface goes, so the assertions check the camera that was open.
        Camera camera = kit.camera();
        kit.surfaceDestroyed();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(!shadowOf(camera).isPreviewing());
    }
}
