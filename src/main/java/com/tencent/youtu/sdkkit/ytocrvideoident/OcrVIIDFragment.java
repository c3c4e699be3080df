/*
 * Drives a camera screen for a card-recognition flow: it opens the back camera, hands every
 * preview frame (or, in manual mode, one frame per button press) to the YtSDKKitFramework
 * singleton, and turns the framework's event dictionaries into UI changes, focus requests, flash
 * changes and the final result callback. Settings read from YtSDKKit's UI and SDK configs in
 * initParams pick the preview quality and card layout before the views and camera are set up. The
 * framework is initialised in openCamera after the camera parameters succeed and torn down in
 * closeCamera before the camera is released. Network commands sent by the framework are appended
 * to a per-instance text log and then forwarded.
 */
package com.tencent.youtu.sdkkit.ytocrvideoident;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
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
import com.tencent.youtu.sdkkit.tool.AnimationUtils;
import com.tencent.youtu.sdkkit.uicommon.component.PreviewFrameLayout;
import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;
import com.tencent.youtu.sdkkit.uicommon.sufaceHolder.YtCameraSurfaceHolder;
import com.tencent.youtu.sdkkitframework.common.YtCameraSetting;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitConfigHelper;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;
import com.tencent.youtu.sdkkitframework.net.YtSDKKitNetHelper;
import com.tencent.ytcommon.util.YTCommonInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrVIIDFragment extends BaseFragment {
    private static final String TAG = OcrVIIDActivity.class.getSimpleName();
    private int currentOrientation = -1;
    private int currentCameraId = 0;
    private Camera currentCamera;
    private SurfaceView mPreview;
    private PreviewFrameLayout previewLayout;
    private YtCameraSurfaceHolder cameraSurfaceHolder;
    private RelativeLayout promptLayout;
    private TextView tipTextView;
    private ImageView promptImageView;
    private ImageButton flashButton;
    private ImageButton takePhotoButton;
    private RelativeLayout timeoutRl;
    private TextView timeoutTv;
    private ProgressBar timeoutPgrBar;
    /**
     * Set while an autofocus run started here is in progress, so a second tap or a repeated
     * need_focus event does not start another; cleared in each autoFocus callback and reset in
     * openCamera.
     */
    private boolean isFocusing = false;
    private CountDownTimer cdTimer = null;
    private int currentRotate;
    private boolean needShowTips = true;
    private boolean isFlashOn = false;
    /**
     * Becomes true only on the framework's ocr_start_manual_mode event; from then on preview
     * frames reach the framework only when isTakingPhoto is set.
     */
    private boolean isManualMode = false;
    /**
     * One-shot request set by the take-photo button; the next preview frame clears it after
     * forwarding, so each press sends exactly one frame.
     */
    private boolean isTakingPhoto = false;
    /**
     * Config value mapped in openCamera: 0 gives 480P, 1 gives 720P, and 2 or any other value
     * gives 1080P.
     */
    private int mVideoQuality = 2;
    /**
     * 1 for hkcard03 or an absent or unknown ocrtype, 2 for hkcard18, 3 for mycard; the animation
     * code only tells 1 apart from the rest.
     */
    private int cardType = 1;
    private OrientationEventListener mOrientationListener;
    private ImageView tipImageView;
    private static DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd_HH-mm-ss.SSS");
    /**
     * Formatted once when the fragment instance is built, with millisecond precision, so every
     * request logged by this instance goes to the same file name.
     */
    String timeStamp = dateFormat.format(new Date());
    /**
     * Only File path objects are built here, under the external storage root; nothing is created
     * on disk by these two fields.
     */
    private File dir =new File(Environment.getExternalStorageDirectory() + File.separator  + "NativeLog" + File.separator);
    private File file =new File(Environment.getExternalStorageDirectory() + File.separator  + "NativeLog" + File.separator + timeStamp + ".log");
    /**
     * initParams runs before the layout is inflated because initFragmentView reads needShowTips to
     * decide whether the prompt layout starts hidden.
     */
    @Override
    public void setFragmentView() {
        YtLogger.d(TAG, "setFragmentView");
        initParams();
        setView(R.layout.yt_ocr_viid_fragment_layout);
        this.setTitleGone();
        $$(R.id.yt_back_relativelayout);
        initFragmentView();
    }

    /**
     * Reads the UI and SDK configs for the current work mode; each block has its own try, so a bad
     * UI entry does not stop the SDK values from being read.
     */
    private void initParams(){
        JSONObject uiConfig = YtSDKKit.getInstance().getUIConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        try{
            // getBoolean throws when the key is missing or not a boolean; the catch below then
            // leaves needShowTips at its default of true.
            needShowTips = uiConfig.getBoolean("show_prompt_tips");
        }catch (JSONException e){
            YtLogger.e(TAG, "Parse json failed " + e.getLocalizedMessage());
        }
        JSONObject sdkConfig = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        try{
            // Both keys are optional; when absent, the field defaults stay (quality 2, card type
            // 1).
            if (sdkConfig.has("video_quality")){
                mVideoQuality = sdkConfig.getInt("video_quality");
            }
            if (sdkConfig.has("ocrtype")){
                String ocrType = sdkConfig.getString("ocrtype");
                if (ocrType.equals("hkcard03")){
                    cardType = 1;
                } else if(ocrType.equals("hkcard18")){
                    cardType = 2;
                } else if(ocrType.equals("mycard")){
                    cardType = 3;
                }
            }
        }catch (JSONException e){
            YtLogger.e(TAG, "Parse json failed" + e.getLocalizedMessage());
        }
    }

    /**
     * Picks a camera, applies the configured quality, sizes the preview box and, only if camera
     * setup returns 0, initialises the framework with a listener that routes its events and
     * network commands back here.
     */
    @Override
    public void openCamera(){
        try{
            isFocusing = false;
            // With zero cameras nothing is opened and currentCamera stays null, which the null
            // check below reports to the user.
            int numberOfCameras = Camera.getNumberOfCameras();
            if(numberOfCameras < 1)
            {
                YtLogger.e(TAG, "no camera device found");
            }else{
                // The single-camera branch opens id 0 whatever way it faces and does not compute
                // currentRotate, so it keeps its previous value (0 on a fresh instance).
                if(1 == numberOfCameras)
                {
                    YtLogger.d(TAG, "只有一个可旋转摄像头There is only one revolving camera.");
                    currentCamera = Camera.open(0);
                    currentCameraId = 0;
                }else{
                    // With several cameras the first back-facing one wins; if none faces back,
                    // currentCamera remains null.
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    for(int i = 0; i < numberOfCameras; i++)
                    {
                        Camera.getCameraInfo(i, info);
                        if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                        {
                            currentCamera = Camera.open(i);
                            currentCameraId = i;
                            currentRotate = YtCameraSetting.getRotate(getActivity().getApplicationContext(), currentCameraId, Surface.ROTATION_0);
                            break;
                        }
                    }
                }
            }

            // closeCamera sets currentCamera to null, so a null here means no camera was opened in
            // this call.
            if(null == currentCamera)
            {
                popTip("No available camera", "", null);
            }
            else
            {
                int quality;
                switch (mVideoQuality){
                    case 0:
                        quality = CamcorderProfile.QUALITY_480P;
                        break;
                    case 1:
                        quality = CamcorderProfile.QUALITY_720P;
                        break;
                    case 2:
                        quality = CamcorderProfile.QUALITY_1080P;
                        break;
                    default:
                        quality = CamcorderProfile.QUALITY_1080P;
                        break;
                }
                // A non-zero result means the camera could not be configured; the desired preview
                // size is still read and applied to the layout first.
                int result = YtCameraSetting.initCamera(getActivity().getApplicationContext(),currentCamera, currentCameraId, quality);
                int previewWidth = YtCameraSetting.getDesiredPreviewWidth();
                int previewHeight = YtCameraSetting.getDesiredPreviewHeight();
                // The box takes the preview's width/height ratio, e.g. 1920 x 1080 gives 1.777...,
                // replacing the 4:3 ratio set in initFragmentView.
                previewLayout.setAspectRatio((double) previewWidth / previewHeight);
                if(result != 0)
                {
                    popTip("Camera setting failed", "", null);
                }
                else{
                    // Camera, id and rotation are handed to the framework so it can work on the
                    // same device this fragment previews.
                    YtSDKKitFramework.YtSDKPlatformContext platformContext = new YtSDKKitFramework.YtSDKPlatformContext();
                    platformContext.currentCamera = currentCamera;
                    platformContext.currentCameraId = currentCameraId;
                    platformContext.currentRotateState = currentRotate;
                    platformContext.reflectLayout = null;
                    platformContext.currentAppContext = getActivity().getApplicationContext();
                    //初始化SDKFrameWork
                    YtSDKKitFramework.YtSDKKitFrameworkWorkMode workMode = YtSDKKitFramework.YtSDKKitFrameworkWorkMode.valueOf(YtSDKKit.getInstance().getCurrentWorkMode());
                    // The framework's work mode is resolved by name from YtSDKKit's current mode,
                    // and the pipeline state names come from the config helper for that mode;
                    // events come back through the listener defined here.
                    YtSDKKitFramework.getInstance().init(platformContext, YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()),
                            workMode, YtSDKKitConfigHelper.getPipleStateNames(workMode), new YtSDKKitFramework.IYtSDKKitFrameworkEventListener() {
                                @Override
                                public void onFrameworkEvent(HashMap<String, Object> eventDict) {
                                    handleEvents(eventDict);
                                }
                                @Override
                                public void onNetworkRequestEvent(final String url, final String cmd, final HashMap<String, String> header, final YtSDKKitFramework.IYtSDKKitNetResponseParser parser){
                                    //添加网络请求日志
                                    writeFile(createRequestFile(), cmd);

                                    // A listener registered with YtSDKKit takes over the request;
                                    // only without one does the built-in net helper send it.
                                    if(YtSDKKit.getInstance().getCurrentNetworkListener() != null){
                                        YtSDKKit.getInstance().getCurrentNetworkListener().onNetworkHandle(url, cmd, header, parser);
                                    }else{
                                        //使用SDK内部转发
                                        YtSDKKitNetHelper.getInstance().sendNetworkRequest(url, cmd, header, parser);}
                                }
                            });
                }
            }
        }catch(Exception e)
        {
            // Any exception while opening, including Camera.open failing because the device is
            // busy, ends here and is shown as a tip with its message.
            e.printStackTrace();
            popTip("Open camera failed", "" + e.getLocalizedMessage(), null);
        }
    }

    /**
     * 创建文件的路径
     */
    protected File createRequestFile(){
        // Returns the log file RequestLog/<timeStamp>.txt under the app's private files directory,
        // or null when the fragment has no activity or the directory cannot be made.
        File requestFile=null;
        if (getActivity() == null) {
            return null;
        }
        File dir =new File(getActivity().getApplicationContext().getFilesDir(), "RequestLog");
        if(!dir.exists()){
            //判断文件目录是否存在
            if(!dir.mkdirs()){
                return null;
            }
        }
        // Because timeStamp is fixed per instance, repeated calls return the same file and
        // writeFile keeps appending to it.
        String fileName = timeStamp+".txt";
        String filePath = dir.getPath()+File.separator+fileName;
        requestFile = new File(filePath);
        // A failed createNewFile is only printed; the File object is still returned.
        if(!requestFile.exists()){
            try {
                requestFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return requestFile;
    }

    /**
     * 向文件file中写内容
     * content是写入的内容
     */
    protected void writeFile(File logFile , String content){
        // Appends content plus a line break, opening the writer in append mode on each call; a
        // null file makes the FileWriter constructor throw, which the catch below only prints.
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile,true)));
            printWriter.println(content);
            printWriter.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (printWriter!=null){
                printWriter.close();
            }
        }
    }

    /**
     * Installs the frame callback before attaching the surface and starting preview, so frames
     * produced by startPreview are already routed.
     */
    @Override
    public void startPreview(SurfaceHolder holder) {
        try{
            if(null != currentCamera)
            {
                YtLogger.d(TAG, "start preview, is previewing");
                currentCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        // In automatic mode every frame passes; in manual mode only a frame that
                        // arrives while isTakingPhoto is set passes.
                        if (!isManualMode || isTakingPhoto){
                            if (isTakingPhoto){
                                isTakingPhoto = false;
                            }
                            // The preview size is read from the camera each frame, so the width
                            // and height passed always match the current parameters.
                            Camera.Size  size = camera.getParameters().getPreviewSize();
                            //update frame to sdk
                            int angle = 1;
                            // The angle value passed is a constant 1 whatever the device
                            // orientation or currentRotate.
                            YtSDKKitFramework.getInstance().updateWithFrameData(data, size.width, size.height, angle);
                        }
                    }
                });

                currentCamera.setPreviewDisplay(holder);
                currentCamera.startPreview();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            popTip("Open camera failed", "" + e.getLocalizedMessage(), null);
        }
    }

    /**
     * Tears down the framework first, then stops and releases the camera; safe to call when no
     * camera was opened because the camera steps are skipped on null.
     */
    @Override
    public void closeCamera(){
        //在这里销毁算法SDK实例
        YtSDKKitFramework.getInstance().deInit();
        // deInit and clearInstance run before the preview stops, so the framework is gone before
        // the last frames are delivered; the callback cleared below then ignores nothing further.
        YtSDKKitFramework.clearInstance();

        if(currentCamera != null)
        {
            try {
                // Call stopPreview() to stop updating the preview surface.
                currentCamera.cancelAutoFocus();
                // Stopping preview and clearing the callback sit in their own try so that a
                // failure there still lets release run below.
                currentCamera.stopPreview();
                currentCamera.setPreviewCallback(null);
                YtLogger.d(TAG, "stop preview, not previewing");
            }catch (Exception e){
                e.printStackTrace();
                YtLogger.d(TAG, "Error setting camera preview: " + e.toString());
            }
            try{
                // Release the camera for use by other applications.
                currentCamera.release();
                currentCamera = null;
            }catch (Exception e){
                e.printStackTrace();
                YtLogger.d(TAG, "Error setting camera preview: " + e.toString());
            }finally {
                // The finally clears the reference even if release throws, so later calls do not
                // try to reuse or release it again.
                currentCamera = null;
            }
        }
    }

    /**
     * Creating the surface holder here means it exists before onStart attaches the SurfaceView's
     * holder to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YtLogger.d(TAG, "Auth success. auth end timestamp: "+ YTCommonInterface.getEndTime());

        this.initYoutuInstance();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // A countdown still running is stopped with the screen.
        if (cdTimer != null) {
            cdTimer.cancel();
        }
    }

    @Override
    public void onStart(){
        YtLogger.d(TAG, "onStart");
        super.onStart();
        // mPreview is set in setFragmentView, which runs before onStart; the screen is kept on
        // while this surface is shown.
        if (cameraSurfaceHolder != null) {
            SurfaceHolder surHolder = mPreview.getHolder();
            surHolder.setKeepScreenOn(true);
            cameraSurfaceHolder.setSurfaceHolder(surHolder);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.yt_back_relativelayout)
        {
            YtLogger.i(TAG, "左上角返回键：用户验证中取消");
            this.onCancel();
        }
    }

    // 取消验证
    @Override
    public void onCancel(){
        // The activity is finished first, then the failure is reported with the fixed code 6291457
        // and the text of the msg_user_cancel string resource, looked up by name in the app's
        // package.
        this.finishSelf();
        String packageName = getActivity().getPackageName();
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = getResources().getIdentifier("msg_user_cancel", "string", packageName);
        YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(6291457, getString(resId));
    }

    /**
     * Does nothing once the fragment is detached, so late framework events cannot call finish on a
     * missing activity.
     */
    private void finishSelf(){
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void initYoutuInstance(){
        cameraSurfaceHolder = new YtCameraSurfaceHolder(this);
    }

    /**
     * Binds the views, starts the preview box at 4:3 until openCamera applies the real ratio, and
     * wires the flash, take-photo and focus-tap handlers.
     */
    private void initFragmentView()
    {
        previewLayout = (PreviewFrameLayout)$(R.id.yt_ocr_preview);
        previewLayout.setAspectRatio((double) 4 / 3);
        mPreview = (SurfaceView) $(R.id.yt_ocr_surfaceview);
        promptLayout = (RelativeLayout) $(R.id.yt_ocr_prompt_image_layout);
        tipTextView = (TextView) $(R.id.yt_ocr_tips);
        promptImageView = (ImageView) $(R.id.yt_ocr_prompt_imageview);
        tipImageView = (ImageView) $(R.id.yt_ocr_animate_tip);
        flashButton = (ImageButton) $(R.id.yt_flash_button);
        takePhotoButton = (ImageButton) $(R.id.yt_take_photo_button);
        // The take-photo button stays hidden until the framework switches to manual mode.
        takePhotoButton.setVisibility(View.INVISIBLE);

        if (!needShowTips) {
            promptLayout.setVisibility(View.INVISIBLE);
        }

        // Uses currentCamera directly, so it assumes the camera is open when tapped.
        flashButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The stored state flips first, and the icon shown is the opposite state: the off
                // icon while the light is on, the on icon while it is off.
                isFlashOn = !isFlashOn;
                Camera.Parameters params = currentCamera.getParameters();
                List<String> flashModes = params.getSupportedFlashModes();
                String flashMode = params.getFlashMode();
                // Turning on sets torch when it is supported and not already active; when the mode
                // already reads torch, the branch below sets flash mode on instead.
                if (isFlashOn) {
                    flashButton.setImageResource(R.drawable.yt_flash_light_off);
                    // Turn on the flash
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                        // flashModes is null when the camera has no flash
                        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                    }else{
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                }else{
                    flashButton.setImageResource(R.drawable.yt_flash_light_on);
                    // Turn off the flash
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                currentCamera.setParameters(params);
            }
        });

        // Only raises the flag; the preview callback does the actual frame hand-off and clears it.
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 isTakingPhoto = true;
            }
        });

        promptImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap-to-focus works only in manual mode and not while a focus run is pending.
                if (isManualMode){
                    if (!isFocusing){
                        isFocusing = true;
                        Camera.Parameters params = currentCamera.getParameters();
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        Camera.Size previewSize = params.getPreviewSize();
                        List<Camera.Area> areas = new ArrayList<Camera.Area>();
                        // This is the 20 x 20 pixel rectangle around the middle of the preview, in
                        // the camera's -1000..1000 coordinates, with weight 1000. For a 1920 x 1080
                        // preview it spans (-10, -18) to (10, 18).
                        areas.add(new Camera.Area(new Rect(-20000/previewSize.width,  -20000/previewSize.height,20000/previewSize.width, 20000/previewSize.height),1000));
                        params.setFocusAreas(areas);
                        currentCamera.setParameters(params);
                        currentCamera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                isFocusing = false;
                                YtLogger.d(TAG, "聚焦结束。。。" + success);
                            }
                        });
                    }
                }
            }
        });

        // 超时UI element
        timeoutRl = (RelativeLayout) $(R.id.yt_timeout_rl);
        timeoutTv = (TextView) $(R.id.yt_timeout_prg_text);
        timeoutPgrBar = (ProgressBar) $(R.id.yt_timeout_prg_bar);
        // The countdown block starts hidden and is shown only by a timeout_count_begin event.
        timeoutRl.setVisibility(View.GONE);


    }

    /**
     * Same flash logic as the flash button, but it changes neither isFlashOn nor the button icon;
     * it assumes currentCamera is not null.
     */
    private void handleCameraFlash(boolean isOpen){
        Camera.Parameters parameters = currentCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();

        if (isOpen) {
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                // flashModes is null when the camera has no flash
                if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
            }else
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }else
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        currentCamera.setParameters(parameters);
    }

    /**
     * Every event dictionary is handled on the main thread by posting to the main looper, since
     * the text, image and visibility changes below must run there; one dictionary can carry tips,
     * a UI action and a process action at once.
     */
    private void handleEvents(final HashMap<String, Object> eventDict){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(eventDict.containsKey("ui_tips")){
                    try {
                        String packageName = getActivity().getPackageName();
                        // The tip value is first treated as a string resource name; if the name is
                        // unknown, the id 0 makes getString throw and the raw value is shown
                        // instead.
                        int resId = getResources().getIdentifier((String)eventDict.get("ui_tips"), "string", packageName);
                        tipTextView.setText(getResources().getString(resId));
                    }
                    catch (Exception e){
                        tipTextView.setText((String)eventDict.get("ui_tips"));
                    }
                }

                if(eventDict.containsKey("ui_action")){
                    if(eventDict.get("ui_action").equals("need_focus")){
                        // Cancels any running autofocus before changing the focus mode so the new
                        // parameters start from an idle focus state.
                        if(!isFocusing)
                        {
                            isFocusing = true;
                            currentCamera.cancelAutoFocus();
                            Camera.Parameters params = currentCamera.getParameters();
                            List<String> focusModes = params.getSupportedFocusModes();
                            // Continuous video focus is preferred; auto focus with a centre area
                            // is the fallback, and if neither is supported the mode is left as it
                            // was while autoFocus is still called.
                            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                // set the focus mode
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                // The centre area follows the same formula as the tap-to-focus
                                // handler; for a 1280 x 720 preview it spans (-15, -27) to (15,
                                // 27).
                                Camera.Size previewSize = params.getPreviewSize();
                                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                                areas.add(new Camera.Area(new Rect(-20000/previewSize.width,  -20000/previewSize.height, 20000/previewSize.width, 20000/previewSize.height),1000));
                                params.setFocusAreas(areas);
                            }
                            currentCamera.setParameters(params);

                            // The begin-focus tip is looked up by name and set by resource id, so
                            // a missing resource makes setText throw.
                            int resId = getResources().getIdentifier("ocr_cam_begin_focus", "string", getActivity().getPackageName());
                            tipTextView.setText(resId);
                            YtLogger.d(TAG, "开始聚焦。。。");
                            currentCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    isFocusing = false;
                                    YtLogger.d(TAG, "聚焦结束。。。" + success);
                                }
                            });
                        }
                    }
                    else if(eventDict.get("ui_action").equals("network_request")){
                    }
                    else if(eventDict.get("ui_action").equals("not_pass")){
                        // not_pass, pass and card_not_found each set the tip colour and frame
                        // image together, keeping the two in step.
                        tipTextView.setTextColor(Color.parseColor("#e94b2c"));
                        promptImageView.setImageResource(R.drawable.yt_ocr_viid_border_white);
                    }
                    else if(eventDict.get("ui_action").equals("pass")){
                        tipTextView.setTextColor(Color.parseColor("#409eff"));
                        promptImageView.setImageResource(R.drawable.yt_ocr_viid_border_blue);
                    }
                    else if(eventDict.get("ui_action").equals("card_not_found")){
                        tipTextView.setTextColor(Color.parseColor("#ffffff"));
                        promptImageView.setImageResource(R.drawable.yt_ocr_viid_border_white);
                    }
                    else if(eventDict.get("ui_action").equals("ocr_start_manual_mode")){
                        // Switching to manual mode also hides the countdown, so a running timer
                        // keeps ticking on a hidden view until it ends or the fragment is
                        // destroyed.
                        isManualMode = true;
                        takePhotoButton.setVisibility(View.VISIBLE);
                        // 隐藏countdown网络超时的ui element
                        timeoutRl.setVisibility(View.GONE);
                    }
                    else if(eventDict.get("ui_action").equals("timeout_count_begin")){
                        // Any earlier countdown is cancelled first so only one timer updates the
                        // shared text and progress views.
                        if (cdTimer != null) {
                            cdTimer.cancel();
                        }
                        timeoutRl.setVisibility(View.VISIBLE);
                        // countdown_time must be stored as a Long; an Integer or other boxed type
                        // fails the cast with ClassCastException.
                        final long timeMs = (Long) eventDict.get("countdown_time");
                        cdTimer = new CountDownTimer(timeMs, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                timeoutTv.setText(millisUntilFinished / 1000 + "");
                                // Progress is the elapsed share in percent using int arithmetic;
                                // with 5000 ms total and 3000 ms left it shows 40, while the text
                                // shows 3 whole seconds left.
                                timeoutPgrBar.setProgress((int) (timeMs - millisUntilFinished) * 100 / (int) timeMs);
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    }
                    else if(eventDict.get("ui_action").equals("ocr_viid_normal")){
                        // 无需处理
                    }
                    else if(eventDict.get("ui_action").equals("ocr_viid_finish")){
                        // On finish the flash is turned off through handleCameraFlash, leaving
                        // isFlashOn and the button icon as they were.
                        YtLogger.d(TAG, "viid finish");
                        handleCameraFlash(false);
                    }
                    else if(eventDict.get("ui_action").equals("ocr_viid_leftdown")){
                        YtLogger.d(TAG, "viid leftdown");
                        // Card type 1 passes 0 and -22 with false and 4 to startRotation for both
                        // views; types 2 and 3 pass 0 and -10 with true and 2.
                        if (cardType == 1) {
                            AnimationUtils.getInstance().startRotation(promptImageView, 0f, -22f, false, 4);
                            AnimationUtils.getInstance().startRotation(tipImageView, 0f, -22f, false, 4);
                        } else {
                            AnimationUtils.getInstance().startRotation(promptImageView, 0f, -10f, true, 2);
                            AnimationUtils.getInstance().startRotation(tipImageView, 0f, -10f, true, 2);
                        }

                    }
                    else if(eventDict.get("ui_action").equals("ocr_viid_rightup")){
                        // Mirrors leftdown with positive values: 22 with false and 3 for card type
                        // 1, otherwise 10 with true and 1.
                        YtLogger.d(TAG, "viid rightup");
                        if (cardType == 1) {
                            AnimationUtils.getInstance().startRotation(promptImageView, 0f, 22f, false, 3);
                            AnimationUtils.getInstance().startRotation(tipImageView, 0f, 22f, false, 3);
                        } else {
                            AnimationUtils.getInstance().startRotation(promptImageView, 0f, 10f, true, 1);
                            AnimationUtils.getInstance().startRotation(tipImageView, 0f, 10f, true, 1);
                        }
                    }
                    else if(eventDict.get("ui_action").equals("ocr_viid_reset")){
                        YtLogger.d(TAG, "viid reset");
                        // Reset ends the same rotation started by rightup for this card type, and
                        // also turns the flash off for type 1 but on for types 2 and 3.
                        if (cardType == 1) {
                            AnimationUtils.getInstance().endRotation(promptImageView, 0f, 22f, false, 3);
                            AnimationUtils.getInstance().endRotation(tipImageView, 0f, 22f, false, 3);
                            handleCameraFlash(false);
                        } else {
                            AnimationUtils.getInstance().endRotation(promptImageView, 0f, 10f, true, 1);
                            AnimationUtils.getInstance().endRotation(tipImageView, 0f, 10f, true, 1);
                            handleCameraFlash(true);
                        }
                    }
                }

                // Any process action turns the flash off before the result is handled, whether or
                // not it is succeed or failed.
                if(eventDict.containsKey("process_action")){
                    // 关闭闪光灯
                    handleCameraFlash(false);

                    // The activity is finished before the result listener is called, in both the
                    // success and the failure path.
                    if(eventDict.get("process_action").equals("succeed")){
                        finishSelf();
                        // The success map holds one entry, info, carrying the event's message
                        // value as it came.
                        YtSDKKit.getInstance().getSDKKitResultListener().onProcessSucceed(new HashMap<String, Object>(){{
                            put("info", eventDict.get("message"));
                        }});
                    }else if(eventDict.get("process_action").equals("failed")){
                        // 验证失败
                        int errorCode = (Integer)eventDict.get("error_code");
                        String message = (String)eventDict.get("message");
                        finishSelf();
                        // error_code must be an Integer and message a String in the event,
                        // otherwise the casts above throw before the failure is reported.
                        YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(errorCode, message);
                    }
                }
            }
        });
    }
}
