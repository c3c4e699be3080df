/*
 * Overrides measuring so that the parent's offered box is cut down on one side to fit the stored
 * ratio.
 */
package com.tencent.youtu.sdkkit.uicommon.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Measures to the largest box of its aspect ratio that fits, so that the preview isn't stretched. */
public class PreviewFrameLayout extends FrameLayout {
    private double mAspectRatio = 4.0 / 3.0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ratio is the box's width divided by its height. */
    public void setAspectRatio(double ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only one side shrinks. A 2000 x 900 offer at 4:3 is wider than 900 × 4/3 = 1200, so
        // width becomes 1200. A 1600 x 1600 offer at 16:9 keeps its width and gets height
        // round(1600 / 1.78) = 900.
        if (width > height * mAspectRatio) {
            width = (int) Math.round(height * mAspectRatio);
        } else {
            height = (int) Math.round(width / mAspectRatio);
        }
        // Both sizes are passed down as EXACTLY whatever mode the parent gave, so the children are
        // laid out in the fitted box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
