/*
 * A FrameLayout that hands window insets to each child in turn, so stacked children all get them
 * instead of only the first to use them. Adding a child through the one-argument addView requests
 * a new insets pass, so a late child also receives them.
 */
package com.kr.libcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout {

    public WindowInsetsFrameLayout(Context context) {
        super(context);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * addView时触发Inset处理，让新加入的子View也能收到WindowInsets
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        requestApplyInsets();
    }

    /**
     * 父类分发后若insets未被消费，再逐个分发给children
     */
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets windowInsets = super.dispatchApplyWindowInsets(insets);
        // The check uses the incoming insets. Each child gets that same object, and the last
        // child's result is returned; with no children, or if the check fails, the parent's result
        // is returned.
        if (!insets.isConsumed()) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                windowInsets = getChildAt(i).dispatchApplyWindowInsets(insets);
            }
        }
        return windowInsets;
    }

}
