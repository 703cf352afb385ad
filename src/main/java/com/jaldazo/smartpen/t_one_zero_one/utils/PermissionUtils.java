package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Check and request of a single runtime permission; the result arrives in the activity's
 * onRequestPermissionsResult with the given request code.
 */
public class PermissionUtils {

    /**
     * There is no version check here; below Android 6.0, ContextCompat reports the install-time
     * grant.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // No rationale is shown here; the system dialog is requested directly.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
