/*
 * Animates a view's rotation property over 300 ms with an ObjectAnimator, which leaves the
 * property at its end value. startRotation and endRotation both go through rotate and differ only
 * in which angle comes first.
 */
package com.tencent.youtu.sdkkit.tool;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns a view by an angle in degrees and leaves it there.
 *
 * inDepth picks the axis: true turns the view about its vertical axis, so that it tilts away in
 * depth; false turns it in the screen's plane. corner picks the point that it turns about: 1 the
 * top left, 2 the top right, 3 the bottom left, 4 the bottom right.
 */
public class AnimationUtils {
    private static final long DURATION_MS = 300;
    private static final AnimationUtils instance = new AnimationUtils();

    public static AnimationUtils getInstance() {
        return instance;
    }

    /** Turns the view from `from` degrees to `to`. */
    public void startRotation(View view, float from, float to, boolean inDepth, int corner) {
        rotate(view, from, to, inDepth, corner);
    }

    /** Turns the view back from `to` degrees to `from`. */
    public void endRotation(View view, float from, float to, boolean inDepth, int corner) {
        rotate(view, to, from, inDepth, corner);
    }

    private void rotate(View view, float start, float end, boolean inDepth, int corner) {
        // Any corner value other than 2, 3 or 4 falls to the top left pivot. For a 200 x 100 view,
        // corner 4 puts the pivot at (200, 100); a view not yet laid out has size 0 and turns
        // about its top left.
        view.setPivotX(corner == 2 || corner == 4 ? view.getWidth() : 0);
        view.setPivotY(corner == 3 || corner == 4 ? view.getHeight() : 0);
        ObjectAnimator.ofFloat(view, inDepth ? View.ROTATION_Y : View.ROTATION, start, end)
                .setDuration(DURATION_MS)
                .start();
    }
}
