/*
 * Stand-in for the detection framework's camera helper, which no registry serves: a small working
 * replacement that configures the camera for preview frames in NV21.
 */
package com.tencent.youtu.sdkkitframework.common;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.WindowManager;

public class YtCameraSetting {
    private static final String TAG = "YtCameraSetting";
    private static int desiredPreviewWidth;
    private static int desiredPreviewHeight;

    /** The display orientation that shows the camera's image upright at this Surface.ROTATION_*. */
    public static int getRotate(Context context, int cameraId, int displayRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayRotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Sets NV21 and the supported preview size nearest to the CamcorderProfile quality's frame size,
     * and turns the display to the screen's rotation. Returns 0, or -1 when the camera refuses.
     */
    public static int initCamera(Context context, Camera camera, int cameraId, int quality) {
        int width = 720;
        int height = 480;
        if (quality == CamcorderProfile.QUALITY_720P) {
            width = 1280;
            height = 720;
        } else if (quality == CamcorderProfile.QUALITY_1080P) {
            width = 1920;
            height = 1080;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size nearest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (nearest == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                        < Math.abs(nearest.width - width) + Math.abs(nearest.height - height)) {
                    nearest = size;
                }
            }
            desiredPreviewWidth = nearest.width;
            desiredPreviewHeight = nearest.height;
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(nearest.width, nearest.height);
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            camera.setDisplayOrientation(getRotate(context, cameraId, rotation));
            camera.setParameters(parameters);
            return 0;
        } catch (RuntimeException e) {
            YtLogger.e(TAG, "Camera refused its settings: " + e);
            return -1;
        }
    }

    public static int getDesiredPreviewWidth() {
        return desiredPreviewWidth;
    }

    public static int getDesiredPreviewHeight() {
        return desiredPreviewHeight;
    }
}
