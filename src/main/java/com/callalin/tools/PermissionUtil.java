/*
 * Asks at runtime only for those of phone state and storage that are still lacking, so an app that
 * already holds both sees no system dialog.
 */
package com.callalin.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Asks for phone state and storage, only those not granted yet. The answer reaches the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions_PHONE_STORAGE(Activity activity, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When both are already granted no request is made, so onRequestPermissionsResult is not
        // called with requestCode and callers must not wait for it.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
