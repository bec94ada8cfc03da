// Stand-in for the nend SDK's Logger (net.nend.android.internal.utilities): writes an error code
// and its cause to the Android log.
package net.nend.android.internal.utilities;

import android.util.Log;

public class Logger {
    private static final String TAG = "nend_SDK";

    public static void error(ErrorCode code, Throwable cause) {
        Log.e(TAG, code.getMessage(), cause);
    }
}
