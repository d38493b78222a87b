/*
 * Base for overlays inside an activity. show creates a fresh view, adds it full size to the
 * activity's content frame and calls the show hook, and dismiss removes it and calls the dismiss
 * hook. isShowing also checks that the view is still attached, so a view that was removed
 * elsewhere counts as not showing.
 */
package com.kr.libcommon.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view shown over an activity's content, removed again on dismiss.
 */
public abstract class ActivityPop {

    protected Activity mActivity;
    private View mPopView;

    public ActivityPop(Activity activity) {
        mActivity = activity;
    }

    /**
     * The view to show; made on each show.
     */
    protected abstract View createPopView();

    public void show() {
        // Calling show while the view is attached does nothing, so createPopView runs at most once
        // per showing.
        if (isShowing()) {
            return;
        }
        mPopView = createPopView();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(mPopView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onShowListener(this);
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) mPopView.getParent()).removeView(mPopView);
        mPopView = null;
        onDismissListener(this);
    }

    public boolean isShowing() {
        return mPopView != null && mPopView.getParent() != null;
    }

    /**
     * Both hooks run after the change, and their return values are ignored here.
     */
    protected boolean onShowListener(ActivityPop activityPop) {
        return false;
    }

    protected boolean onDismissListener(ActivityPop activityPop) {
        return false;
    }

    public void onActivityPause() {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }
}
