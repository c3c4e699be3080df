/*
 * Stand-in for the detection framework, which no registry serves. Its vision algorithms are not
 * rebuilt: this plain replacement judges each NV21 frame's luma, steps through the work mode's
 * stages and sends the card frame for recognition, reporting all of it as events.
 *
 * Keys of the SDK config read here: "countdown_ms", the time before manual mode (default 20000);
 * "request_url", where a card frame is sent; "ocrtype", put in the request's body.
 */
package com.tencent.youtu.sdkkitframework.framework;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class YtSDKKitFramework {
    public static final String KEY_COUNTDOWN = "countdown_ms";
    public static final long DEFAULT_COUNTDOWN_MS = 20000;
    public static final String KEY_REQUEST_URL = "request_url";
    /** The stage that sends the card frame; each mode's stages end with it. */
    public static final String STAGE_NETWORK_REQUEST = "network_request";
    /** error_code of a request that failed. */
    public static final int ERROR_NETWORK = 4194305;

    /** The card area must be this much brighter than the rest, in mean luma. */
    private static final int CARD_CONTRAST = 40;
    /** A card area brighter than this, in mean luma, is overexposed. */
    private static final int OVEREXPOSED = 235;
    /** Neighbouring pixels of a sharp card differ by this much on average. */
    private static final int SHARPNESS = 4;

    public enum YtSDKKitFrameworkWorkMode {
        OCR_DETECT_MODE,
        OCR_VIID_MODE
    }

    public static class YtSDKPlatformContext {
        public Camera currentCamera;
        public int currentCameraId;
        public int currentRotateState;
        public View reflectLayout;
        public Context currentAppContext;
    }

    public interface IYtSDKKitFrameworkEventListener {
        void onFrameworkEvent(HashMap<String, Object> eventDict);

        void onNetworkRequestEvent(String url, String body, HashMap<String, String> headers,
                                   IYtSDKKitNetResponseParser parser);
    }

    public interface IYtSDKKitNetResponseParser {
        /** The answer's body, or the error when the request failed (then response is null). */
        void onNetworkResponseEvent(String response, Exception error);
    }

    private static YtSDKKitFramework instance;

    private JSONObject sdkConfig;
    private List<String> stages;
    private IYtSDKKitFrameworkEventListener listener;
    private int stage;
    private long manualModeTime;
    private boolean running;
    private boolean manualMode;
    private boolean sent;
    private volatile boolean requestOut;

    public static synchronized YtSDKKitFramework getInstance() {
        if (instance == null) {
            instance = new YtSDKKitFramework();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public void init(YtSDKPlatformContext platformContext, JSONObject sdkConfig, YtSDKKitFrameworkWorkMode mode,
                     List<String> pipelineNames, IYtSDKKitFrameworkEventListener listener) {
        this.sdkConfig = sdkConfig;
        this.stages = pipelineNames;
        this.listener = listener;
        running = true;
        stage = 0;
        manualMode = false;
        sent = false;
        requestOut = false;
        long countdown = sdkConfig.optLong(KEY_COUNTDOWN, DEFAULT_COUNTDOWN_MS);
        manualModeTime = SystemClock.elapsedRealtime() + countdown;
        HashMap<String, Object> event = new HashMap<>();
        event.put("ui_action", "timeout_count_begin");
        event.put("countdown_time", countdown);
        listener.onFrameworkEvent(event);
    }

    public void deInit() {
        running = false;
    }

    public void updateWithFrameData(byte[] data, int width, int height, int angle) {
        if (!running || requestOut) {
            return;
        }
        if (manualMode) {
            send(data, width, height);
            return;
        }
        if (!sent && SystemClock.elapsedRealtime() >= manualModeTime) {
            manualMode = true;
            sendAction("ocr_start_manual_mode");
            return;
        }
        String judgement = judge(data, width, height);
        sendAction(judgement);
        if (!judgement.equals("pass")) {
            return;
        }
        String next = stages.get(stage);
        if (next.equals(STAGE_NETWORK_REQUEST)) {
            send(data, width, height);
        } else {
            stage++;
            sendAction(next);
        }
    }

    /** Judges the frame's luma in the middle half of the frame, the card area, against the rest. */
    private static String judge(byte[] data, int width, int height) {
        long cardSum = 0;
        long restSum = 0;
        long cardPixels = 0;
        long neighbourDiff = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xff;
                if (x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4) {
                    cardSum += luma;
                    cardPixels++;
                    if (x > width / 4) {
                        neighbourDiff += Math.abs(luma - (data[y * width + x - 1] & 0xff));
                    }
                } else {
                    restSum += luma;
                }
            }
        }
        double card = (double) cardSum / cardPixels;
        double rest = (double) restSum / (width * height - cardPixels);
        if (card < rest + CARD_CONTRAST) {
            return "card_not_found";
        }
        if (card > OVEREXPOSED) {
            return "not_pass";
        }
        if ((double) neighbourDiff / cardPixels < SHARPNESS) {
            return "need_focus";
        }
        return "pass";
    }

    private void sendAction(String action) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("ui_action", action);
        event.put("ui_tips", action + "_tip");
        listener.onFrameworkEvent(event);
    }

    /** Sends the frame's size, its luma in Base64 and the ocrtype to the request url. */
    private void send(byte[] data, int width, int height) {
        requestOut = true;
        sent = true;
        sendAction(STAGE_NETWORK_REQUEST);
        JSONObject body = new JSONObject();
        try {
            body.put("width", width);
            body.put("height", height);
            body.put("image", Base64.encodeToString(data, 0, width * height, Base64.NO_WRAP));
            body.put("ocrtype", sdkConfig.optString("ocrtype"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        listener.onNetworkRequestEvent(sdkConfig.optString(KEY_REQUEST_URL), body.toString(), headers,
                new IYtSDKKitNetResponseParser() {
                    @Override
                    public void onNetworkResponseEvent(String response, Exception error) {
                        requestOut = false;
                        HashMap<String, Object> event = new HashMap<>();
                        if (error == null) {
                            event.put("process_action", "succeed");
                            event.put("message", response);
                        } else {
                            event.put("process_action", "failed");
                            event.put("error_code", ERROR_NETWORK);
                            event.put("message", error.getMessage());
                        }
                        listener.onFrameworkEvent(event);
                    }
                });
    }
}
