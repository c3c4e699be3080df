/*
 * Shows a camera preview for card OCR, passes preview frames to the SDK framework, and turns the
 * framework's events into tips, border images, focus requests, a countdown and the final result
 * callback. onCreate builds the surface bridge and an orientation listener, and onStart hands the
 * preview's holder to that bridge, whose callbacks then call openCamera, startPreview and
 * closeCamera in turn. openCamera picks a camera, sizes the preview layout and starts the
 * framework with a listener whose events go to handleEvents, which re-posts them to the main
 * thread. The fields currentCamera, isFocusing, isManualMode and isTakingPhoto are shared by the
 * click handlers, the frame callback and the event handler.
 */
package com.tencent.youtu.sdkkit.ytocrverify;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.youtu.sdkkit.R;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdkkit.uicommon.component.PreviewFrameLayout;
import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;
import com.tencent.youtu.sdkkit.uicommon.sufaceHolder.YtCameraSurfaceHolder;
import com.tencent.youtu.sdkkitframework.common.YtCameraSetting;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitConfigHelper;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;
import com.tencent.youtu.sdkkitframework.net.YtSDKKitNetHelper;
import com.tencent.ytcommon.util.YTCommonInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrDetectFragment extends BaseFragment {
    private static final String TAG = OcrDetectActivity.class.getSimpleName();
    private OrientationEventListener mOrientationListener; // 用于检测设备方向

    /**
     * Starts at -1, which is never 0 or 180, so the first orientation reading that asks for a
     * change is always applied.
     */
    private int currentOrientation = -1;
    private int currentCamera_id = 0;

    private SurfaceView mPreview;
    private Camera currentCamera;
    private YtCameraSurfaceHolder cameraSurfaceHolder;
    /**
     * Set by YtCameraSetting.getRotate only when openCamera finds a back-facing camera among
     * several; in the one-camera case it keeps its earlier value (0 at first). It is passed to the
     * framework as currentRotateState.
     */
    private int currentRotate;
    private RelativeLayout promptLayout;
    private TextView tipTextView;
    private ImageView promptImageView;
    private ImageButton flashButton;

    private ProgressBar timeoutPgrBar;
    private RelativeLayout timeoutRl;
    private TextView timeoutTv;
    /**
     * Blocks overlapping autofocus runs: set before autoFocus and cleared in its callback.
     * openCamera resets it, so a flag left over from a closed camera cannot block focusing on the
     * new one.
     */
    private boolean isFocusing = false;
    /**
     * Drives the timeout bar; each timeout_count_begin event cancels and replaces it, and
     * onDestroy cancels it.
     */
    private CountDownTimer cdTimer = null;
    private PreviewFrameLayout previewLayout;
    /**
     * Default true; initParams overwrites it from show_prompt_tips, and initFragmentView reads it
     * to hide the prompt layout.
     */
    private boolean needShowTips = true;

    private boolean isFlashOn = false; // 记录闪光灯的状态
    private boolean isManualMode = false; // 记录是否是手动模式
    private ImageButton takePhotoButton; // 手动模式的拍照按键
    /**
     * One-shot flag: the take-photo button sets it and the next preview frame clears it.
     */
    private boolean isTakingPhoto = false; // 手动模式下是否拍照

    /**
     * Read from video_quality and mapped to a CamcorderProfile level in openCamera; stays 0 (480P)
     * when the key is absent.
     */
    private int mVideoQuality = 0;

    @Override
    public void setFragmentView() {
        YtLogger.d(TAG, "setFragmentView");
        // initParams must run before initFragmentView, because needShowTips decides there whether
        // the prompt layout is hidden.
        initParams();
        setView(R.layout.yt_ocr_fragment_layout);
        setTitleGone();
        $$(R.id.yt_back_relativelayout);
        initFragmentView();
    }

    private void initParams() {
        JSONObject jsonObject = YtSDKKit.getInstance().getUIConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        // Each config value has its own try block, so a missing or mistyped show_prompt_tips
        // (getBoolean throws JSONException) keeps the default true and still lets video_quality be
        // read.
        try {
            needShowTips = jsonObject.getBoolean("show_prompt_tips");
        } catch (JSONException e) {
            YtLogger.e(TAG, "Parse json failed " + e.getLocalizedMessage());
        }

        jsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        try {
            // The has check keeps mVideoQuality at 0 when the key is missing; a value of the wrong
            // type throws and is only logged.
            if (jsonObject.has("video_quality")) {
                mVideoQuality = jsonObject.getInt("video_quality");
            }
        } catch (JSONException e) {
            YtLogger.e(TAG, "Parse json failed" + e.getLocalizedMessage());
        }
    }

    @Override
    public void openCamera() {
        try {
            // Cleared so focus requests are not blocked by an autofocus that belonged to an
            // earlier camera.
            isFocusing = false;
            // With one camera, index 0 is opened whatever way it faces; with several, the first
            // back-facing one is opened and its rotation computed for ROTATION_0. If none faces
            // back, currentCamera stays null.
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras < 1) {
                YtLogger.e(TAG, "no camera device found");
            } else if (1 == numberOfCameras) {
                YtLogger.d(TAG, "只有一个可旋转摄像头" + "There is only one revolving camera.");
                currentCamera = Camera.open(0);
                currentCamera_id = 0;
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int index = 0; index < numberOfCameras; index++) {
                    Camera.getCameraInfo(index, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 后置摄像头
                        currentCamera = Camera.open(index);
                        currentCamera_id = index;
                        currentRotate = YtCameraSetting.getRotate(getActivity().getApplicationContext(),
                                currentCamera_id, Surface.ROTATION_0);
                        break;
                    }
                }
            }

            // Reached with null both when there is no camera and when no camera faces back;
            // nothing else is set up in that case.
            if (currentCamera == null) {
                popTip("No available camera", "", null);
                return;
            }

            // video_quality 0 selects 480P, 1 selects 720P, and any other value selects 1080P. The
            // result is passed to initCamera.
            int quality = CamcorderProfile.QUALITY_1080P;
            switch (mVideoQuality) {
                case 0:
                    quality = CamcorderProfile.QUALITY_480P;
                    break;
                case 1:
                    quality = CamcorderProfile.QUALITY_720P;
                    break;
            }

            //设置相机成像的视频质量
            int ret = YtCameraSetting
                    .initCamera(getActivity().getApplicationContext(), currentCamera, currentCamera_id, quality);

            // The size is read after initCamera and the layout ratio is set before ret is checked,
            // so the layout is resized even when setup reports failure; for example 1280 × 720
            // gives a ratio of about 1.78.
            int previewWidth = YtCameraSetting.getDesiredPreviewWidth();
            int previewHeight = YtCameraSetting.getDesiredPreviewHeight();
            /**
             * 根据设备支持的Size, 动态调整布局大小
             */
            previewLayout.setAspectRatio((double) previewWidth / previewHeight);
            // A non-zero result stops here, before the framework is started, so no frames are
            // processed.
            if (0 != ret) {
                popTip("Camera setting failed", "", null);
                return;
            }

            // Bundles the open camera, its id, rotation and the application context for the
            // framework.
            YtSDKKitFramework.YtSDKPlatformContext ytSDKPlatformContext = new YtSDKKitFramework.YtSDKPlatformContext();
            ytSDKPlatformContext.currentCamera = currentCamera;
            ytSDKPlatformContext.currentCameraId = currentCamera_id;
            ytSDKPlatformContext.currentRotateState = currentRotate;
            ytSDKPlatformContext.reflectLayout = null; // OCR SDKKit无需OverLay设置
            ytSDKPlatformContext.currentAppContext = getActivity().getApplicationContext();

            // valueOf throws IllegalArgumentException when the work-mode name matches no constant;
            // the outer catch turns that into the "Open camera failed" tip.
            YtSDKKitFramework.YtSDKKitFrameworkWorkMode mode = YtSDKKitFramework.YtSDKKitFrameworkWorkMode.valueOf(YtSDKKit.getInstance().getCurrentWorkMode());
            List<String> needExecutePipelines = YtSDKKitConfigHelper.getPipleStateNames(mode);

            // The listener sends every framework event to handleEvents. Network requests go to the
            // app's own listener when one is registered, otherwise to YtSDKKitNetHelper.
            YtSDKKitFramework.getInstance()
                    .init(ytSDKPlatformContext, YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()), mode, needExecutePipelines, new YtSDKKitFramework.IYtSDKKitFrameworkEventListener() {
                        @Override
                        public void onFrameworkEvent(final HashMap<String, Object> eventDict) {
                            handleEvents(eventDict);
                        }

                        @Override
                        public void onNetworkRequestEvent(String url, String method, HashMap<String, String> params,
                                // Youtu SDKKit内部数据上报网络处理
                                                          YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
                            if (YtSDKKit.getInstance().getCurrentNetworkListener() != null) {
                                YtSDKKit.getInstance().getCurrentNetworkListener()
                                        .onNetworkHandle(url, method, params, parser);
                            } else {
                                YtSDKKitNetHelper.getInstance().sendNetworkRequest(url, method, params, parser);
                            }
                        }
                    });
        } catch (Exception e) {
            popTip("Open camera failed", "" + e, null);
        }
    }

    @Override
    public void startPreview(SurfaceHolder holder) {
        try {
            if (currentCamera != null) {
                YtLogger.d(TAG, "start preview, is previewing");
                currentCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] bytes, Camera camera) {
                        // In automatic mode every frame goes to the framework. In manual mode only
                        // the first frame after a take-photo tap is sent, and the flag is cleared,
                        // so one tap sends one frame.
                        if (!isManualMode || (isManualMode && isTakingPhoto)) { // 手动模式下, 拍照时才获取帧
                            if (isTakingPhoto) {
                                isTakingPhoto = false;
                            }
                            // The frame size is read from the camera parameters on every frame
                            // rather than cached.
                            Camera.Size size = camera.getParameters().getPreviewSize();
                            YtSDKKitFramework.getInstance().updateWithFrameData(bytes, size.width, size.height, 1);
                        }
                    }
                });

                currentCamera.setPreviewDisplay(holder);
                currentCamera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            popTip("Open camera failed", "" + e, null);
        }
    }

    @Override
    public void closeCamera() {
        //目前在SDK框架内部调用 释放算法的资源
        YtSDKKitFramework.getInstance().deInit();
        YtSDKKitFramework.clearInstance();
        if (currentCamera != null) {
            try {
                currentCamera.cancelAutoFocus();
                currentCamera.stopPreview();
                currentCamera.setPreviewCallback(null);
                YtLogger.d(TAG, "stop preview, not previewing");
            } catch (Exception e) {
                e.printStackTrace();
                YtLogger.d(TAG, "Error setting camera preview: " + e.toString());
            }
            try {
                currentCamera.release();
                currentCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
                YtLogger.d(TAG, "Error setting camera preview: " + e.toString());
            } finally {
                // Nulled in finally, even when release throws, so later calls such as startPreview
                // skip the camera.
                currentCamera = null;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is created and enabled here and disabled in onDestroy; it only changes the
        // display orientation of an open camera.
        mOrientationListener = new OrientationEventListener(getActivity(),
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int newOrientation = 0;
                boolean isNeedOrientationChanged = false;

                // Only readings within 10 degrees of 90 or 270 cause a change: near 90 the display
                // is set to 180 and near 270 to 0. For example, 95 gives 180 and 275 gives 0.
                // Readings near 0 or 180, values in between, and -1 (ORIENTATION_UNKNOWN, reported
                // when the device lies flat) change nothing.
                if (orientation > 350 || orientation < 10) {
                    isNeedOrientationChanged = false;
                    newOrientation = 0;
                } else if (orientation > 80 && orientation < 100) {
                    newOrientation = 180;
                    isNeedOrientationChanged = true;
                } else if (orientation > 170 && orientation < 190) {
                    newOrientation = 180;
                    isNeedOrientationChanged = false;
                } else if (orientation > 260 && orientation < 280) {
                    newOrientation = 0;
                    isNeedOrientationChanged = true;
                } else {
                    isNeedOrientationChanged = false;
                    newOrientation = 0;
                }

                // Applied only when the value differs from the last one, so setDisplayOrientation
                // is not called on every sensor reading.
                if (isNeedOrientationChanged && currentCamera != null
                        && currentOrientation != newOrientation) {
                    currentOrientation = newOrientation;
                    YtLogger.d(TAG, "use orientation " + currentOrientation);
                    currentCamera.setDisplayOrientation(currentOrientation);
                }
            }
        };

        if (mOrientationListener.canDetectOrientation()) {
            YtLogger.d(TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            YtLogger.d(TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }

        YtLogger.d(TAG, "Auth success. auth end timestamp: " + YTCommonInterface.getEndTime());
        // Creates the surface bridge here so that onStart finds it ready.
        initYoutuInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener enabled in onCreate and any running countdown are stopped here.
        mOrientationListener.disable();
        if (cdTimer != null) {
            cdTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        // On each start, the bridge is registered with the preview's holder and the screen is kept
        // on; the bridge's surface callbacks then open the camera and start preview.
        YtLogger.d(TAG, "onStart");
        super.onStart();

        if (cameraSurfaceHolder != null) {
            SurfaceHolder holder = mPreview.getHolder();
            holder.setKeepScreenOn(true);
            cameraSurfaceHolder.setSurfaceHolder(holder);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks on any other view are ignored.
        if (view.getId() == R.id.yt_back_relativelayout) {
            YtLogger.i(TAG, "左上角返回键：用户验证中取消");
            onCancel();
        }
    }

    @Override
    public void onCancel() {
        finishSelf();
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier("msg_user_cancel", "string", packageName);
        // 返回到商户界面
        YtSDKKit.getInstance().getSDKKitResultListener()
                .onProcessFailed(6291457, getString(resId));
    }

    private void finishSelf() {
        // getActivity is null once the fragment is detached, so the finish call is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void initYoutuInstance() {
        cameraSurfaceHolder = new YtCameraSurfaceHolder(this);
    }

    private void initFragmentView() {
        previewLayout = (PreviewFrameLayout) $(R.id.yt_ocr_preview);
        // Default 4:3 ratio until openCamera sets the ratio of the actual preview size.
        previewLayout.setAspectRatio(4.0 / 3.0);//此处设计成默认零件，
        mPreview = (SurfaceView) $(R.id.yt_ocr_surfaceview);
        promptLayout = (RelativeLayout) $(R.id.yt_ocr_prompt_image_layout);
        tipTextView = (TextView) $(R.id.yt_ocr_tips);
        promptImageView = (ImageView) $(R.id.yt_ocr_prompt_imageview);
        flashButton = (ImageButton) $(R.id.yt_flash_button);
        takePhotoButton = (ImageButton) $(R.id.yt_take_photo_button);

        // Stays hidden until the ocr_start_manual_mode event shows it.
        takePhotoButton.setVisibility(View.INVISIBLE);

        if (!needShowTips) { // 隐藏提示图片和文字
            promptLayout.setVisibility(View.INVISIBLE);
        }

        /**
         * 设置闪光灯按钮
         */
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFlashOn = !isFlashOn;
                Camera.Parameters parameters = currentCamera.getParameters();
                List<String> flashTypes = parameters.getSupportedFlashModes();
                String mode = parameters.getFlashMode();
                if (isFlashOn) {
                    flashButton.setImageResource(R.drawable.yt_flash_light_off);
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        if (flashTypes != null && flashTypes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                } else {
                    flashButton.setImageResource(R.drawable.yt_flash_light_on);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                currentCamera.setParameters(parameters);
            }
        });

        /**
         * 设置手动拍照按钮
         */
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the next preview frame sends itself to the framework and
                // clears it.
                isTakingPhoto = true;
            }
        });
        promptImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isManualMode && (!isFocusing)) {
                    isFocusing = true;
                    Camera.Parameters parameters = currentCamera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    Camera.Size camSize = parameters.getPreviewSize();
                    // Area is the 20 × 20 pixel box around the preview centre in the camera's
                    // -1000..1000 coordinates, with weight 1000. For example, 1280 × 720 gives
                    // (-15, -27, 15, 27). A tap is ignored outside manual mode or while a focus
                    // is running.
                    Rect rect = new Rect(-20000 / camSize.width, -20000 / camSize.height,
                            20000 / camSize.width, 20000 / camSize.height);

                    List<Camera.Area> focusAreas = new ArrayList<>();
                    Camera.Area area = new Camera.Area(rect, 1000);
                    focusAreas.add(area);
                    parameters.setFocusAreas(focusAreas);
                    currentCamera.setParameters(parameters);
                    // isFocusing stays true until this callback runs, so taps during a focus run
                    // are dropped.
                    currentCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            isFocusing = false;
                            YtLogger.d(TAG, "聚焦结束。。。" + success);
                        }
                    });
                }
            }
        });

        /**
         * 超时结果提示
         */
        timeoutRl = (RelativeLayout) $(R.id.yt_timeout_rl);
        timeoutTv = (TextView) $(R.id.yt_timeout_prg_text);
        timeoutPgrBar = (ProgressBar) $(R.id.yt_timeout_prg_bar);
        timeoutRl.setVisibility(View.GONE);
    }

    /**
     * Framework events may come from other threads, so all handling is posted to the main looper.
     * One event map can carry ui_tips, ui_action and process_action together; they are handled in
     * that order.
     */
    private void handleEvents(final HashMap<String, Object> eventDict) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventDict.containsKey("ui_tips")) {
                    // ui_tips holds the name of a string resource, which is resolved in the app's
                    // package at run time.
                    String packageName = getActivity().getPackageName();
                    int tipsResId = getResources()
                            .getIdentifier(((String) eventDict.get("ui_tips")), "string", packageName);
                    tipTextView.setText(getResources().getString(tipsResId));
                }

                if (eventDict.containsKey("ui_action")) {
                    // cardType 2, also used after any parse error, selects the credit-card border.
                    // For ocrtype idcard, the value is read from idcard.request_options.card_type:
                    // 0 selects the front border and any other value the back border.
                    String ocrType = "";
                    int cardType = 2;
                    try {
                        ocrType = YtSDKKit.getInstance()
                                .getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()).getString("ocrtype");
                        if (ocrType.equals("idcard")) {
                            JSONObject jsonObject = YtSDKKit.getInstance()
                                    .getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode())
                                    .getJSONObject("idcard");
                            jsonObject = jsonObject.getJSONObject("request_options");
                            if (jsonObject.has("card_type")) {
                                cardType = jsonObject.getInt("card_type");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cardType = 2;
                    }

                    // Prefers continuous-video focus. Otherwise it uses auto focus weighted on the
                    // 20 × 20 pixel box at the preview centre, in -1000..1000 coordinates.
                    // isFocusing stays set until the autofocus callback clears it, so overlapping
                    // requests are dropped.
                    if (eventDict.get("ui_action").equals("need_focus")) {
                        if (!isFocusing) {
                            isFocusing = true;
                            // Any running autofocus is cancelled before the focus mode and areas
                            // are changed.
                            currentCamera.cancelAutoFocus();
                            Camera.Parameters parameters = currentCamera.getParameters();
                            List<String> focusModes = parameters.getSupportedFocusModes();
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                Camera.Size camSize = parameters.getPreviewSize();
                                List<Camera.Area> focusAreas = new ArrayList<>();
                                Rect rect = new Rect(-20000 / camSize.width, -20000 / camSize.height,
                                        20000 / camSize.width, 20000 / camSize.height);
                                Camera.Area area = new Camera.Area(rect, 1000);
                                focusAreas.add(area);
                                parameters.setFocusAreas(focusAreas);
                            }
                            currentCamera.setParameters(parameters);
                            // The focusing tip is also resolved by resource name, like ui_tips.
                            String packageName = getActivity().getPackageName();
                            int tipsResId = getResources()
                                    .getIdentifier("ocr_cam_begin_focus", "string", packageName);
                            tipTextView.setText(tipsResId);
                            YtLogger.d(TAG, "开始聚焦。。。");
                            currentCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    isFocusing = false;
                                    YtLogger.d(TAG, "聚焦结束。。。" + success);
                                }
                            });
                        }
                    } else if (eventDict.get("ui_action").equals("network_request")) {
                        // 不做处理
                    } else if (eventDict.get("ui_action").equals("not_pass")) {
                        // not_pass, pass and card_not_found differ only in text colour and border
                        // colour (red, blue, white); each picks the front, back or credit-card
                        // border using the card type chosen above.
                        tipTextView.setTextColor(Color.parseColor("#e94b2c"));
                        if (ocrType.equals("idcard") && cardType != 2) {
                            if (cardType == 0) {
                                promptImageView.setImageResource(R.drawable.yt_idcard_front_border_red);
                            } else {
                                promptImageView.setImageResource(R.drawable.yt_idcard_back_border_red);
                            }
                        } else {
                            promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_red);
                        }
                    } else if (eventDict.get("ui_action").equals("pass")) {
                        tipTextView.setTextColor(Color.parseColor("#409eff"));
                        if (ocrType.equals("idcard") && cardType != 2) {
                            if (cardType == 0) {
                                promptImageView.setImageResource(R.drawable.yt_idcard_front_border_blue);
                            } else {
                                promptImageView.setImageResource(R.drawable.yt_idcard_back_border_blue);
                            }
                        } else {
                            promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_blue);
                        }
                    } else if (eventDict.get("ui_action").equals("card_not_found")) {
                        tipTextView.setTextColor(Color.parseColor("#ffffff"));
                        if (ocrType.equals("idcard") && cardType != 2) {
                            if (cardType == 0) {
                                promptImageView.setImageResource(R.drawable.yt_idcard_front_border_white);
                            } else {
                                promptImageView.setImageResource(R.drawable.yt_idcard_back_border_white);
                            }
                        } else {
                            promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_white);
                        }
                    } else if (eventDict.get("ui_action").equals("ocr_start_manual_mode")) {
                        // From now on frames reach the framework only after a take-photo tap (see
                        // the preview callback), and the countdown views are hidden.
                        isManualMode = true;
                        takePhotoButton.setVisibility(View.VISIBLE);
                        timeoutRl.setVisibility(View.GONE);
                    } else if (eventDict.get("ui_action").equals("timeout_count_begin")) {
                        // A new countdown replaces any running one, so two timers never write to
                        // the same bar.
                        if (cdTimer != null) {
                            cdTimer.cancel();
                        }

                        timeoutRl.setVisibility(View.VISIBLE);

                        // countdown_time must be a Long in the map; the cast from Object unboxes
                        // it.
                        final long timeMs = (long) eventDict.get("countdown_time");
                        cdTimer = new CountDownTimer(timeMs, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                timeoutTv.setText(millisUntilFinished / 1000 + "");
                                // Ticks every 100 ms. For example, timeMs 10000 with 7500 left
                                // shows "7" (integer seconds) and progress (2500 × 100) / 10000 =
                                // 25.
                                timeoutPgrBar.setProgress((int) (timeMs - millisUntilFinished) * 100 / (int) timeMs);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        cdTimer.start();

                    }
                }

                if (eventDict.containsKey("process_action")) {
                    // On success the activity is finished and the event's message is passed under
                    // the key "info".
                    if (eventDict.get("process_action").equals("succeed")) {
                        finishSelf();
                        YtSDKKit.getInstance().getSDKKitResultListener()
                                .onProcessSucceed(new HashMap<String, Object>() {
                                    {
                                        put("info", eventDict.get("message"));
                                    }
                                });
                    } else if (eventDict.get("process_action").equals("failed")) {
                        // error_code must be an Integer in the map; it is unboxed by the cast and
                        // passed on with the message.
                        int ret = (int) eventDict.get("error_code");
                        String message = (String) (eventDict.get("message"));
                        finishSelf();
                        YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(ret, message);
                    }
                }
            }
        });
    }
}
