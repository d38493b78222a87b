/*
 * Base for pops built from a layout resource. On each show, ActivityPop calls createPopView, which
 * inflates the subclass layout into the FrameLayout from viewLayout and then runs initView and
 * initData, so both can already find child views. A loading dialog is created on first use, can be
 * shown over the pop, and is closed together with the pop by dismissDialog.
 */
package com.kr.libcommon.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.view.LoadingDialog;

/**
 * A pop whose view is a layout inflated into viewLayout(), with a loading dialog over it.
 */
public abstract class CommonPop extends ActivityPop {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    private View mContentView;
    private LoadingDialog mLoadingDialog;

    public CommonPop(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        super((Activity) context);
        this.context = context;
    }

    protected abstract FrameLayout viewLayout();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected View createPopView() {
        FrameLayout root = viewLayout();
        LayoutInflater.from(mActivity).inflate(getLayoutId(), root, true);
        mContentView = root;
        initView();
        initData();
        return root;
    }

    /**
     * Works only after createPopView has run: before that mContentView is null and this throws
     * NullPointerException.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public void dismissDialog() {
        dismissLoading();
        dismiss();
    }

    /**
     * Creates the dialog once and reuses it on later calls, so showLoading and dismissLoading act
     * on the same instance.
     */
    public LoadingDialog getChannelLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mActivity);
            mLoadingDialog.create();
        }
        return mLoadingDialog;
    }

    public void showLoading() {
        getChannelLoadingDialog().show();
    }

    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
