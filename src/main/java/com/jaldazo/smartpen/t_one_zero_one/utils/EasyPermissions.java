/*
 * Runtime-permission helper built on the support-library calls. hasPermissions checks that every
 * given permission is granted. requestPermissions asks the system, first through a rationale
 * dialog when the user refused before. The activity must pass the system's answer from its own
 * onRequestPermissionsResult into the static onRequestPermissionsResult here, which splits the
 * permissions into granted and denied and calls each receiver that implements PermissionCallbacks.
 * Only the dialog's Cancel button reports to the activity directly, bypassing that method.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限
 * Checks and requests runtime permissions and hands the result to PermissionCallbacks: the granted
 * list, the denied list, and onPermissionsAllGranted when nothing was denied.
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        //全部权限都通过
        void onPermissionsAllGranted();
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Below Android 6.0 permissions are granted at install time, so the check always passes.
        // An empty perms list also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the system says a rationale should be shown (the user refused before), the rationale
     * text is shown first: OK asks again, Cancel reports every permission as denied.
     */
    public static void requestPermissions(final Activity activity, String rationale,
                                          final int requestCode, final String... perms) {
        boolean shouldShowRationale = false;
        for (String perm : perms) {
            // The dialog is shown if any one permission wants a rationale, and then all the
            // permissions are asked for together.
            shouldShowRationale = shouldShowRationale
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }

        if (shouldShowRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, perms, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback fires only when the activity itself implements
                            // PermissionCallbacks. The list it receives is a fresh copy of perms.
                            if (activity instanceof PermissionCallbacks) {
                                ((PermissionCallbacks) activity).onPermissionsDenied(requestCode,
                                        new ArrayList<String>(Arrays.asList(perms)));
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // Stops at the shorter of the two arrays. An empty result, as when the request was
        // interrupted, calls no callback at all.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // Every receiver gets the same two list objects, so if one receiver changes them, the next
        // receiver sees the change.
        for (Object object : receivers) {
            if (!(object instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) object;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
            // onPermissionsAllGranted needs at least one granted entry and none denied, and it
            // comes after onPermissionsGranted. For example, two granted and zero denied calls
            // onPermissionsGranted, then onPermissionsAllGranted.
            if (!granted.isEmpty() && denied.isEmpty()) {
                callbacks.onPermissionsAllGranted();
            }
        }
    }
}
