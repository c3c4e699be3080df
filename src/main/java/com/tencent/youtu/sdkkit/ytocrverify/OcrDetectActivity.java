/*
 * Hosts the detection fragment directly in the activity's content root, with no layout of its own;
 * each onCreate, including one after recreation, puts a new fragment there.
 */
package com.tencent.youtu.sdkkit.ytocrverify;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;

/** The card detection screen: it shows OcrDetectFragment, and its back key cancels the capture. */
public class OcrDetectActivity extends Activity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new OcrDetectFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so the back key closes the screen only through the fragment's
        // onCancel.
        fragment.onCancel();
    }
}
