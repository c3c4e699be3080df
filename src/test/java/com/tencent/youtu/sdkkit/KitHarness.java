/*
 * Uses Robolectric's camera and surface shadows in place of a device. A test first adds cameras;
 * start then takes the intent the kit fired and builds that activity through resume.
 * surfaceCreated fires the callbacks that open the camera, and after that feed pushes frames
 * through the fragment's currentCamera. Each step idles the main looper so posted UI work lands
 * before the next assertion, and parser keeps the latest one so a test can answer the request when
 * it chooses.
 */
package com.tencent.youtu.sdkkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host app and the device for the kit: it starts a capture as an app does, brings up the
 * preview surface and feeds preview frames through the camera, and records what the kit's result
 * and network listeners get.
 */
public class KitHarness implements YtSDKKit.IYtSDKKitResultListener, YtSDKKit.IYtSDKKitNetworkListener {
    /**
     * Used as both the surface size given to surfaceChanged and the frame size built by feed; the
     * tests expect 640 in request bodies and derive focus boxes from 640 x 480.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    public final List<String> results = new ArrayList<>();
    public final List<String> requestBodies = new ArrayList<>();
    public YtSDKKitFramework.IYtSDKKitNetResponseParser parser;
    public Activity activity;

    /** Adds a camera to the device; a back camera is facing 0, a front one 1. */
    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the kit as an app does and opens the screen that it asks for. */
    public Activity start(YtSDKKitFramework.YtSDKKitFrameworkWorkMode mode, String sdkConfig, String uiConfig,
                          YtSDKKit.IYtSDKKitNetworkListener networkListener) throws Exception {
        YtSDKKit.getInstance().start(RuntimeEnvironment.getApplication(), mode, new JSONObject(sdkConfig),
                new JSONObject(uiConfig), this, networkListener);
        // Takes the intent that YtSDKKit.start sent; each call to start consumes the next intent,
        // so two starts open two screens in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        return activity;
    }

    public SurfaceHolder holder() {
        return ((SurfaceView) activity.findViewById(R.id.yt_ocr_surfaceview)).getHolder();
    }

    private List<SurfaceHolder.Callback> callbacks() {
        // Copied so that a callback which adds or removes callbacks can't break the loops below.
        // The cast holds only under PreviewSurfaceShadow, whose holder is a FakeSurfaceHolder.
        return new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder()).getCallbacks());
    }

    /** The preview surface appears, as on the device. */
    public void surfaceCreated() {
        SurfaceHolder holder = holder();
        for (SurfaceHolder.Callback callback : callbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        idle();
    }

    /** The preview surface goes away, as on the device. */
    public void surfaceDestroyed() {
        SurfaceHolder holder = holder();
        for (SurfaceHolder.Callback callback : callbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    public Camera camera() {
        // Reads the private field by reflection from whatever fragment sits in
        // android.R.id.content; renaming that field breaks every test that uses it.
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(android.R.id.content),
                "currentCamera");
    }

    /** Feeds a preview frame of the given card area luma and texture over a dark background. */
    public void feed(int cardLuma, int texture) {
        // Builds an NV21 frame: a 640 x 480 luma plane followed by half as many chroma bytes,
        // which are left at 0. The card fills the central half, x 160..479 and y 120..359, and its
        // luma alternates by column; feedCard gives 180 and 120, and a texture of 0 gives a flat
        // card. cardLuma ± texture must stay within 0..255, because the byte cast wraps.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean card = x >= WIDTH / 4 && x < WIDTH * 3 / 4 && y >= HEIGHT / 4 && y < HEIGHT * 3 / 4;
                frame[y * WIDTH + x] = (byte) (card ? cardLuma + (x % 2 == 0 ? texture : -texture) : 30);
            }
        }
        shadowOf(camera()).invokePreviewCallback(frame);
        idle();
    }

    public void feedCard() {
        feed(150, 30);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a result that comes from another thread. */
    public void awaitResult() throws InterruptedException {
        // Makes at most 500 sleeps of 10 ms, about 5 s. On timeout it just returns, leaving
        // results empty for the assertion to catch.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Override
    public void onProcessSucceed(HashMap<String, Object> result) {
        // Keeps only the result's info entry, which the tests compare with the JSON they answered.
        results.add("succeed " + result.get("info"));
    }

    @Override
    public void onProcessFailed(int errorCode, String message) {
        results.add("failed " + errorCode + " " + message);
    }

    @Override
    public void onNetworkHandle(String url, String body, HashMap<String, String> headers,
                                YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
        requestBodies.add(body);
        // Never answers the request, so the capture waits until the test calls parser.
        this.parser = parser;
    }
}
