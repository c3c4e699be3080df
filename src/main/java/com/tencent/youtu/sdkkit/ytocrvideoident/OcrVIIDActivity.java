/*
 * Hosts the video identification fragment in the content root with no layout of its own; every
 * onCreate adds a new fragment.
 */
package com.tencent.youtu.sdkkit.ytocrvideoident;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;

/** The card video identification screen: it shows OcrVIIDFragment, and its back key cancels the capture. */
public class OcrVIIDActivity extends Activity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new OcrVIIDFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Skips super, so leaving the screen is left to the fragment's onCancel.
        fragment.onCancel();
    }
}
