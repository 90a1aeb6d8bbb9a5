/*
 * Looks up resource ids by type and name in the context's own package at runtime through
 * getIdentifier, so callers need no generated R class.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;

/**
 * 按类型和名称查找本应用包内的资源id，找不到时为0
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}
