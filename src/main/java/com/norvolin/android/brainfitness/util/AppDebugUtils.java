package com.norvolin.android.brainfitness.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The helper class specially designed to decide if the app is running in debug mode
 */
public class AppDebugUtils {

    /**
     * Returns whether the application info carries the debuggable flag.
     */
    public static boolean isDebuggable(Context context) {
        // ApplicationInfo is checked for null before its flags are read. The result is true only
        // when the FLAG_DEBUGGABLE bit is set.
        return context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
