/*
 * Builds an empty FrameLayout that fills its parent, usable as the root that CommonPop's
 * viewLayout returns.
 */
package com.kr.libcommon.pop;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BaseViewShow {

    public static FrameLayout emptyMatchParent(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
