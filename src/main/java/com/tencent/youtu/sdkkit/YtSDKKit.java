/*
 * Keeps one shared kit object that records the latest capture's settings and opens its screen.
 * start stores the work mode, that mode's SDK and UI configs, and both listeners, and then
 * launches the mode's activity. The screens later read these values back through the getters, so
 * start must run before those screens ask for them. Configs are kept per work mode and survive
 * later starts. The current mode and the two listeners are replaced on every start, so only one
 * capture's listeners are held at a time.
 */
package com.tencent.youtu.sdkkit;

import android.content.Context;
import android.content.Intent;

import com.tencent.youtu.sdkkit.ytocrvideoident.OcrVIIDActivity;
import com.tencent.youtu.sdkkit.ytocrverify.OcrDetectActivity;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework.YtSDKKitFrameworkWorkMode;

import java.util.EnumMap;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The kit's entry point: an app starts a capture here, and the capture screens read back the work
 * mode, the configs and the listeners that it was started with.
 */
public class YtSDKKit {
    /** Gets the capture's result; the screen has closed by then. */
    public interface IYtSDKKitResultListener {
        void onProcessSucceed(HashMap<String, Object> result);

        void onProcessFailed(int errorCode, String message);
    }

    /** Sends the framework's requests in the app's own way and hands the answer to the parser. */
    public interface IYtSDKKitNetworkListener {
        void onNetworkHandle(String url, String body, HashMap<String, String> headers,
                             YtSDKKitFramework.IYtSDKKitNetResponseParser parser);
    }

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same maps and listeners.
     */
    private static final YtSDKKit instance = new YtSDKKit();

    /**
     * Keyed by work mode, so starting one mode never drops the config stored for another; starting
     * the same mode again replaces its entry.
     */
    private final EnumMap<YtSDKKitFrameworkWorkMode, JSONObject> sdkConfigs = new EnumMap<>(YtSDKKitFrameworkWorkMode.class);
    private final EnumMap<YtSDKKitFrameworkWorkMode, JSONObject> uiConfigs = new EnumMap<>(YtSDKKitFrameworkWorkMode.class);
    private YtSDKKitFrameworkWorkMode currentWorkMode;
    private IYtSDKKitResultListener resultListener;
    private IYtSDKKitNetworkListener networkListener;

    public static YtSDKKit getInstance() {
        return instance;
    }

    /**
     * Opens the work mode's capture screen. networkListener may be null: the kit's own network
     * helper then sends the requests.
     */
    public void start(Context context, YtSDKKitFrameworkWorkMode workMode, JSONObject sdkConfig, JSONObject uiConfig,
                      IYtSDKKitResultListener resultListener, IYtSDKKitNetworkListener networkListener) {
        currentWorkMode = workMode;
        sdkConfigs.put(workMode, sdkConfig);
        uiConfigs.put(workMode, uiConfig);
        this.resultListener = resultListener;
        this.networkListener = networkListener;
        // OCR_VIID_MODE opens the video identification screen; every other mode, OCR_DETECT_MODE
        // included, opens the detection screen.
        Class<?> screen = workMode == YtSDKKitFrameworkWorkMode.OCR_VIID_MODE
                ? OcrVIIDActivity.class : OcrDetectActivity.class;
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass an application context instead of an
        // activity, as the test harness does.
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public YtSDKKitFrameworkWorkMode getCurrentSDKKitWorkMode() {
        return currentWorkMode;
    }

    /** The work mode's name, as YtSDKKitFrameworkWorkMode.valueOf takes it. */
    public String getCurrentWorkMode() {
        // Needs a prior start: currentWorkMode is null until then, and name() would throw.
        return currentWorkMode.name();
    }

    public JSONObject getSDKConfig(YtSDKKitFrameworkWorkMode workMode) {
        return sdkConfigs.get(workMode);
    }

    public JSONObject getUIConfig(YtSDKKitFrameworkWorkMode workMode) {
        return uiConfigs.get(workMode);
    }

    public IYtSDKKitNetworkListener getCurrentNetworkListener() {
        return networkListener;
    }

    public IYtSDKKitResultListener getSDKKitResultListener() {
        return resultListener;
    }
}
