/*
 * Each test starts a detection capture with a back camera at id 0, brings the surface up, feeds
 * synthetic frames and checks the UI, camera parameters or listener calls that follow.
 * ID_CARD_BACK is the shared config; tests that pass "{}" get the kit's defaults. Following
 * KitHarness.feed, luma 30 with no texture is an empty frame, a flat card is a blurred one, and
 * feedCard gives a sharp card.
 */
package com.tencent.youtu.sdkkit.ytocrverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.youtu.sdkkit.KitHarness;
import com.tencent.youtu.sdkkit.PreviewSurfaceShadow;
import com.tencent.youtu.sdkkit.R;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework.YtSDKKitFrameworkWorkMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Card detection, from the frames that the camera delivers: guidance, focus, manual mode, flash,
 * orientation, network and result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewSurfaceShadow.class)
public class OcrDetectFlowTest {
    /**
     * card_type 1 goes with the back border drawables checked below, and countdown_ms 1000 lets a
     * one-second idle end the countdown.
     */
    private static final String ID_CARD_BACK =
            "{ocrtype: 'idcard', idcard: {request_options: {card_type: 1}}, countdown_ms: 1000}";
    private final KitHarness kit = new KitHarness();

    @Before
    public void addBackCamera() {
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Compares the resource id that the drawable was created from, so a border change is checked
     * without comparing bitmaps.
     */
    private int promptBorder() {
        return shadowOf(((ImageView) kit.activity.findViewById(R.id.yt_ocr_prompt_imageview)).getDrawable())
                .getCreatedFromResId();
    }

    private TextView tip() {
        return kit.activity.findViewById(R.id.yt_ocr_tips);
    }

    @Test
    public void cardFrameGoesToTheNetworkListenerAndItsAnswerEndsInSucceed() throws Exception {
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, ID_CARD_BACK, "{}", kit);
        kit.surfaceCreated();
        kit.feedCard();
        // A second sharp frame after the first has been sent adds no request, so the count below
        // stays at 1.
        kit.feedCard();

        assertEquals(1, kit.requestBodies.size());
        assertTrue(kit.requestBodies.get(0).contains("\"ocrtype\":\"idcard\""));
        kit.parser.onNetworkResponseEvent("{\"name\":\"card\"}", null);
        KitHarness.idle();
        assertEquals("[succeed {\"name\":\"card\"}]", kit.results.toString());
        assertTrue(kit.activity.isFinishing());
    }

    @Test
    public void withoutNetworkListenerTheHelperPostsAndAnErrorStatusEndsInFailed() throws Exception {
        // Port 0 takes a free port. The handler records the posted body and replies 500, where -1
        // means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream posted = new ByteArrayOutputStream();
        server.createContext("/ocr", exchange -> {
            posted.write(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE,
                    "{request_url: 'http://127.0.0.1:" + server.getAddress().getPort() + "/ocr'}", "{}", null);
            kit.surfaceCreated();
            kit.feedCard();
            // The helper's answer comes from another thread, so the test polls instead of idling
            // once.
            kit.awaitResult();
        } finally {
            server.stop(0);
        }
        assertTrue(posted.toString().contains("\"width\":640"));
        // An HTTP error status ends in onProcessFailed with code 4194305 and the status in the
        // message.
        assertEquals("[failed 4194305 HTTP status 500]", kit.results.toString());
    }

    @Test
    public void judgementsSetTheTipAndTheIdCardBackBorder() throws Exception {
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, ID_CARD_BACK, "{}", kit);
        kit.surfaceCreated();

        // A dark frame matches the background, so no card is found and the tip and border stay
        // white.
        kit.feed(30, 0);
        assertEquals("Place the card inside the frame", tip().getText().toString());
        assertEquals(0xffffffff, tip().getCurrentTextColor());
        assertEquals(R.drawable.yt_idcard_back_border_white, promptBorder());
        // A near-white card (254 and 246) turns the border red.
        kit.feed(250, 4);
        assertEquals(R.drawable.yt_idcard_back_border_red, promptBorder());
        kit.feedCard();
        assertEquals(0xff409eff, tip().getCurrentTextColor());
        assertEquals(R.drawable.yt_idcard_back_border_blue, promptBorder());
    }

    @Test
    public void blurredCardFocusesAndCountdownEndsInManualModeWithOneFramePerPress() throws Exception {
        // The focus modes are put on camera 0's parameters before the kit opens it, and the kit's
        // later open sees them.
        Camera device = Camera.open(0);
        shadowOf(device.getParameters()).setSupportedFocusModes("auto", "continuous-video");
        device.release();
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, ID_CARD_BACK, "{}", kit);
        kit.surfaceCreated();
        View countdown = kit.activity.findViewById(R.id.yt_timeout_rl);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        // A flat card is judged blurred. The kit switches to continuous-video focus, shows the
        // focusing tip and asks for an autofocus, which is answered next as a success.
        kit.feed(150, 0);
        Camera camera = kit.camera();
        assertEquals("continuous-video", camera.getParameters().getFocusMode());
        assertEquals("Focusing…", tip().getText().toString());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        // One second equals countdown_ms, so the next card frame finds the countdown over and
        // shows the shutter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        kit.feedCard();
        View shutter = kit.activity.findViewById(R.id.yt_take_photo_button);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        // In manual mode a sharp card alone sends nothing; each shutter press lets exactly one
        // later frame through.
        kit.feedCard();
        assertEquals(0, kit.requestBodies.size());
        shutter.performClick();
        kit.feedCard();
        assertEquals(1, kit.requestBodies.size());

        kit.activity.findViewById(R.id.yt_ocr_prompt_imageview).performClick();
        assertEquals("auto", camera.getParameters().getFocusMode());
        // The tap focuses on a 20 x 20 box at the preview's centre, mapped to -1000..1000. x 310
        // gives 310 / 640 × 2000 − 1000 = −31.25, and y 230 gives about −41.7; both are cut toward
        // zero.
        assertEquals(new Rect(-31, -41, 31, 41), camera.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void flashButtonTogglesTheTorchAndItsIcon() throws Exception {
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        kit.surfaceCreated();
        shadowOf(kit.camera().getParameters()).setSupportedFlashModes("off", "torch");
        ImageView flash = kit.activity.findViewById(R.id.yt_flash_button);

        flash.performClick();
        assertEquals("torch", kit.camera().getParameters().getFlashMode());
        // The icon shows what the next press does: with the torch on, it shows the off icon.
        assertEquals(R.drawable.yt_flash_light_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals("off", kit.camera().getParameters().getFlashMode());
        assertEquals(R.drawable.yt_flash_light_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // A camera without a flash lists no flash modes: only the icon changes.
        kit.camera().getParameters().remove("flash-mode-values");
        flash.performClick();
        assertEquals("off", kit.camera().getParameters().getFlashMode());
        assertEquals(R.drawable.yt_flash_light_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deviceRotationBandsTurnTheDisplayOrientation() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must exist before start so that the capture can register for it.
        shadowOf(sensors).addSensor(accelerometer);
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE, "{}", "{}", kit);
        kit.surfaceCreated();
        assertEquals(90, shadowOf(kit.camera()).getDisplayOrientation());

        // An x acceleration of -g is a rotation of 90 degrees, +g one of 270.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.8f, 0, 0}).build());
        // The expected values follow (90 + rotation) mod 360: 90 + 90 = 180, and 90 + 270 = 360
        // wraps to 0.
        assertEquals(180, shadowOf(kit.camera()).getDisplayOrientation());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        assertEquals(0, shadowOf(kit.camera()).getDisplayOrientation());
    }
}
