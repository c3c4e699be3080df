/*
 * Drives the harness in the order a capture needs: a camera first, then start, then the surface,
 * then frames.
 */
package com.tencent.youtu.sdkkit.example;

import android.hardware.Camera;

import com.tencent.youtu.sdkkit.KitHarness;
import com.tencent.youtu.sdkkit.PreviewSurfaceShadow;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework.YtSDKKitFrameworkWorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays a host app under Robolectric: it starts a card detection, lets the preview surface appear,
 * feeds a few frames, answers the request in its network listener and prints the result. It
 * asserts nothing, so the test command leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewSurfaceShadow.class)
public class KitExample {
    @Test
    public void run() throws Exception {
        KitHarness kit = new KitHarness();
        KitHarness.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        kit.start(YtSDKKitFrameworkWorkMode.OCR_DETECT_MODE,
                "{ocrtype: 'idcard', idcard: {request_options: {card_type: 0}}, video_quality: 1}",
                "{show_prompt_tips: true}",
                (url, body, headers, parser) -> {
                    System.out.println("request of " + body.length() + " bytes with " + headers);
                    // Answers synchronously inside the call, so the result is already in
                    // kit.results when the last feed returns and the print below shows it.
                    parser.onNetworkResponseEvent("{\"card\":\"recognised\"}", null);
                });
        kit.surfaceCreated();
        kit.feed(30, 0); // no card yet
        kit.feed(150, 0); // a blurred card
        kit.feedCard(); // a sharp card: it is sent
        System.out.println("result: " + kit.results);
    }
}
