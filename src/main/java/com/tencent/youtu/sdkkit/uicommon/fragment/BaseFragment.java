/*
 * Supplies view plumbing for capture fragments. onCreateView calls the subclass's setFragmentView,
 * which must inflate through setView, and then returns the view that setView stored. $ and $$ look
 * up children in that view, and $$ also routes their clicks to the fragment's onClick.
 */
package com.tencent.youtu.sdkkit.uicommon.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

/**
 * A capture screen's fragment: it builds its view in setFragmentView() and runs the camera that
 * the preview surface's callbacks open, start and close.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private View mView;

    public abstract void openCamera();

    public abstract void startPreview(SurfaceHolder holder);

    public abstract void closeCamera();

    /** Builds the fragment's view, starting with setView(layout). */
    public abstract void setFragmentView();

    /** The user left the screen without a result. */
    public abstract void onCancel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If setFragmentView never calls setView, mView stays null and the fragment shows no view.
        setFragmentView();
        return mView;
    }

    protected void setView(int layoutId) {
        // $ and $$ work only after this call; before it mView is null.
        mView = View.inflate(getActivity(), layoutId, null);
    }

    /** The view with this id in the fragment's view. */
    protected View $(int id) {
        return mView.findViewById(id);
    }

    /** The view with this id, whose clicks go to onClick. */
    protected View $$(int id) {
        View view = $(id);
        view.setOnClickListener(this);
        return view;
    }

    /** Hides the screen's title bar. */
    protected void setTitleGone() {
        getActivity().getActionBar().hide();
    }

    /** Shows an alert whose button calls the listener; a null listener only closes it. */
    protected void popTip(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
