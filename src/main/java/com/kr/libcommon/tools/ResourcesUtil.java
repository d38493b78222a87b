/*
 * Every lookup goes through getIdentifier with the context's own package name, so the resources
 * must be merged into the app; a name that is not found gives 0.
 */
package com.kr.libcommon.tools;

import android.content.Context;

/**
 * Looks resources up by name in the context's package.
 */
public class ResourcesUtil {

    private static int getId(Context context, String name, String type) {
        // getIdentifier searches by name on every call; nothing is cached here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * Attributes are found the same way; ViewHelper uses this to find kr_corner_radius.
     */
    public static int getAttrId(Context context, String name) {
        return getId(context, name, "attr");
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException rather
        // than returning null.
        return getString(context, getStringId(context, name));
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
