/*
 * Walks a view tree recursively and sets FontManager's typeface on every TextView it reaches,
 * doing nothing while no typeface is set.
 */
package com.kr.libcommon.manager;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

    /**
     * Gives every TextView in the view's tree the typeface of FontManager, where one is set.
     */
    public static void applyFont(View view) {
        Typeface typeface = FontManager.getTypeface();
        if (typeface == null || view == null) {
            return;
        }
        // TextView subclasses such as Button and EditText match here and get the typeface too.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
