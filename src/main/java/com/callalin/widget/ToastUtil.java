/*
 * Shows a string resource as a long toast in the given context.
 */
package com.callalin.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showLong(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
