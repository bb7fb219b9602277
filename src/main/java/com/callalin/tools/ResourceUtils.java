/*
 * Maps a resource name to its id for layouts, strings or view ids through one shared lookup in the
 * context's own package.
 */
package com.callalin.tools;

import android.content.Context;

/**
 * Looks resources up by name in the context's package; 0 when there is none.
 */
public class ResourceUtils {

    public static int getLayoutIdByName(Context context, String name) {
        return getIdByName(context, name, "layout");
    }

    public static int getStringIdByName(Context context, String name) {
        return getIdByName(context, name, "string");
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, name, "id");
    }

    private static int getIdByName(Context context, String name, String type) {
        // Example: name "main" with type "layout" gives R.layout.main's id if this package has it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
