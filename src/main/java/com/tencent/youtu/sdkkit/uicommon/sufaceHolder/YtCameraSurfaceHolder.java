/*
 * Connects a SurfaceHolder's lifecycle to a BaseFragment's camera: surface creation opens the
 * camera, a change with a live surface starts preview on it, and destruction unregisters this
 * callback and closes the camera. setSurfaceHolder must be called first, since it stores the
 * holder that surfaceChanged checks and registers this object.
 */
package com.tencent.youtu.sdkkit.uicommon.sufaceHolder;

import android.view.SurfaceHolder;

import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;
import com.tencent.youtu.sdkkitframework.common.YtLogger;

public class YtCameraSurfaceHolder implements SurfaceHolder.Callback {
    private static final String TAG = "YtCameraSurfaceHolder";
    private SurfaceHolder mHolder;
    private BaseFragment mBaseFragment;

    public YtCameraSurfaceHolder(BaseFragment baseFragment) {
        super();
        mBaseFragment = baseFragment;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.mHolder = holder;
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        YtLogger.d(TAG, "surfaceCreated");
        mBaseFragment.openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        YtLogger.d(TAG, "surfaceChanged");
        // Checks the holder stored by setSurfaceHolder rather than the argument; with no surface
        // there is nothing to draw into, so preview is not started.
        if (this.mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        mBaseFragment.startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        YtLogger.d(TAG, "surfaceDestroyed");
        // Unregistering means no more callbacks reach this object; setSurfaceHolder must be called
        // again to receive them.
        holder.removeCallback(this);
        mBaseFragment.closeCamera();
    }
}
