/*
 * Base for layout-based dialogs: onCreate sets the subclass layout and then calls initView and
 * initData in that order. A static list records dialogs that called addStack, and only closeDialog
 * takes one out again.
 */
package com.kr.libcommon.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;

import com.kr.base.dialog.KrLifeDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A dialog made of a layout, kept in the SDK's stack of open dialogs while it is shown.
 */
public abstract class KuroBaseDialog extends KrLifeDialog {

    /**
     * Shared by all subclasses. The copy-on-write list can be changed while another thread
     * iterates it, and adding a dialog twice keeps two entries, of which remove drops only the
     * first.
     */
    private static final List<KuroBaseDialog> sDialogStack = new CopyOnWriteArrayList<>();
    protected final String TAG = getClass().getSimpleName();

    public KuroBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public KuroBaseDialog addStack() {
        sDialogStack.add(this);
        return this;
    }

    public void closeDialog() {
        sDialogStack.remove(this);
        dismiss();
    }

    /**
     * Widens the view's touch area by the given pixels on each side.
     */
    protected void expandViewTouchDelegate(View view, int top, int bottom, int left, int right) {
        // The view must already have a parent. The hit rect is read in a posted task so that it
        // reflects layout, and a parent holds only one TouchDelegate, so a second call for a
        // sibling replaces the first.
        View parent = (View) view.getParent();
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.top -= top;
            bounds.bottom += bottom;
            bounds.left -= left;
            bounds.right += right;
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }
}
