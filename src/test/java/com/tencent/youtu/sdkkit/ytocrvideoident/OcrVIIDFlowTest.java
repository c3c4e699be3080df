/*
 * Each test starts video identification with a given ocrtype and steps card frames through the
 * tilt sequence. Along the way it checks how the prompt and tip image turn, when the torch goes on
 * and off, when the request is sent and logged, and where autofocus aims.
 */
package com.tencent.youtu.sdkkit.ytocrvideoident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.tencent.youtu.sdkkit.KitHarness;
import com.tencent.youtu.sdkkit.PreviewSurfaceShadow;
import com.tencent.youtu.sdkkit.R;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework.YtSDKKitFrameworkWorkMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Card video identification: focus, the tilt steps, the torch and the request log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewSurfaceShadow.class)
public class OcrVIIDFlowTest {
    private final KitHarness kit = new KitHarness();
    private View prompt;
    private View tipImage;

    @Before
    public void addBackCamera() {
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private void start(String ocrType) throws Exception {
        kit.start(YtSDKKitFrameworkWorkMode.OCR_VIID_MODE, "{ocrtype: '" + ocrType + "'}", "{}", kit);
        kit.surfaceCreated();
        // Flash modes are set after the camera opens so that the torch checks have modes to switch
        // between.
        shadowOf(kit.camera().getParameters()).setSupportedFlashModes("off", "torch");
        prompt = kit.activity.findViewById(R.id.yt_ocr_prompt_imageview);
        tipImage = kit.activity.findViewById(R.id.yt_ocr_animate_tip);
    }

    /** A card frame that passes, and the time for the step's animation. */
    private void step() {
        kit.feedCard();
        // One second covers the 300 ms rotation, so each check sees the finished angle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void hkcard03TiltsBy22DegreesThenLogsTheRequestAndSucceeds() throws Exception {
        start("hkcard03");
        step(); // normal
        step(); // leftdown
        // hkcard03 turns in the screen plane, and the prompt and tip image turn together.
        assertEquals(-22f, prompt.getRotation(), 0.01f);
        assertEquals(-22f, tipImage.getRotation(), 0.01f);
        step(); // rightup
        assertEquals(22f, prompt.getRotation(), 0.01f);
        step(); // reset
        assertEquals(0f, prompt.getRotation(), 0.01f);
        assertEquals(0f, tipImage.getRotation(), 0.01f);
        // For this card type the torch is still off at reset, unlike hkcard18.
        assertEquals("off", kit.camera().getParameters().getFlashMode());
        step(); // finish
        // The finish step sends nothing yet; the request goes out with the next card frame.
        assertEquals(0, kit.requestBodies.size());
        step();

        assertEquals(1, kit.requestBodies.size());
        // The request is also written to a single .txt file under files/RequestLog, whose lines
        // equal the bodies sent.
        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RequestLog").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".txt"));
        assertEquals(kit.requestBodies, Files.readAllLines(logs[0].toPath()));
        kit.parser.onNetworkResponseEvent("{\"name\":\"card\"}", null);
        KitHarness.idle();
        assertEquals("[succeed {\"name\":\"card\"}]", kit.results.toString());
    }

    @Test
    public void hkcard18TiltsBy10DegreesInDepthAndTurnsTheTorchOnAtReset() throws Exception {
        start("hkcard18");
        step();
        step();
        // hkcard18 turns about the vertical axis by 10 degrees, where hkcard03 turns 22 degrees in
        // the plane.
        assertEquals(-10f, prompt.getRotationY(), 0.01f);
        assertEquals(-10f, tipImage.getRotationY(), 0.01f);
        step();
        step();
        assertEquals(0f, prompt.getRotationY(), 0.01f);
        // The torch comes on at reset and goes off again at the next step.
        assertEquals("torch", kit.camera().getParameters().getFlashMode());
        step();
        assertEquals("off", kit.camera().getParameters().getFlashMode());
    }

    @Test
    public void autoFocusFromTheFrameworkAndFromATapInManualModeAimsAtTheCentre() throws Exception {
        Camera device = Camera.open(0);
        // Only auto is supported; it is set on the parameters before the kit opens the camera.
        shadowOf(device.getParameters()).setSupportedFocusModes("auto");
        device.release();
        start("mycard");
        kit.feed(150, 0); // a blurred card
        Camera camera = kit.camera();
        // The 20 x 20 pixel box at the centre of the 640 x 480 preview, in -1000..1000 coordinates.
        Rect centre = new Rect(-31, -41, 31, 41);
        assertEquals(centre, camera.getParameters().getFocusAreas().get(0).rect);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        // This config sets no countdown_ms; 20 s of idle runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        kit.feedCard(); // the countdown is over: manual mode
        // Cleared so the assertion after the tap proves that the tap set the focus area again.
        camera.getParameters().setFocusAreas(null);
        prompt.performClick();
        assertEquals(centre, camera.getParameters().getFocusAreas().get(0).rect);
    }
}
