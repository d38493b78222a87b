/*
 * Gives a view rounded corners from an optional kr_corner_radius attribute, read from the view's
 * XML attributes and its style defaults.
 */
package com.kr.libcommon.view;

import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.kr.libcommon.tools.ResourcesUtil;

public class ViewHelper {

    /**
     * Clips the view to a rounded outline whose radius is its kr_corner_radius attribute.
     */
    public static void setViewOutline(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attribute is found by name; 0 means the app defines none, and the view is left
        // unclipped.
        int attrId = ResourcesUtil.getAttrId(view.getContext(), "kr_corner_radius");
        if (attrId == 0) {
            return;
        }
        TypedArray array = view.getContext().obtainStyledAttributes(attrs, new int[]{attrId}, defStyleAttr, defStyleRes);
        final float radius = array.getDimension(0, 0);
        array.recycle();
        if (radius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline reads the view's size each time it is asked, so the corners follow
                // later size changes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
