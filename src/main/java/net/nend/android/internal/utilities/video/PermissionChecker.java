/*
 * Reports whether a permission is granted to the calling app. It uses Context.checkSelfPermission
 * on API 23 and above and PackageManager.checkPermission by package name before that.
 */
package net.nend.android.internal.utilities.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {

        boolean result = false;
        // checkSelfPermission exists only from API 23.
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            int granted = context.checkSelfPermission(permission);
            result = granted == PackageManager.PERMISSION_GRANTED;
        } else {
            PackageManager manager = context.getPackageManager();
            int granted = manager.checkPermission(permission, context.getPackageName());
            result = granted == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }
}
