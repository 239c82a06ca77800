/*
 * Checks runtime permissions: whether one is granted now, and whether the results of a permission
 * request grant everything asked for.
 */
package com.wellebex.privatecar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when at least one result came back and all of them are grants.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, which a cancelled request can deliver, counts as not granted.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
