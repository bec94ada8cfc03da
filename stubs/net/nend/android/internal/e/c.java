// Stand-in for the nend SDK's device-info helper (net.nend.android.internal.e.c, an obfuscated
// name): the OS, its version, the device model and the locale, sent with each ad request.
package net.nend.android.internal.e;

import android.content.Context;
import android.os.Build;

public class c {
    public static String c(Context context) {
        return "android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ";"
                + context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
