/*
 * Swaps the SurfaceView shadow's holder for a FakeSurfaceHolder subclass whose getSurface returns
 * a real Surface.
 */
package com.tencent.youtu.sdkkit;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder has no Surface, where YtCameraSurfaceHolder.surfaceChanged
 * stops; this one has one, as a device's holder does once the surface exists.
 */
@Implements(SurfaceView.class)
public class PreviewSurfaceShadow extends ShadowSurfaceView {
    /**
     * One holder per view, so the callbacks the kit registers and the ones KitHarness reads are on
     * the same object.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
