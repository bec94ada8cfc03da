package com.norvolin.android.brainfitness.util;

import java.util.Locale;

/**
 * The helper class related to the language in the application
 * (with a special focus on Japanese)
 */

public class LocaleUtils {

    // 2 for Japanese, 1 for any other language
    public static int getLanguageType() {
        // Only the language code is compared, so any regional Japanese locale gives 2. It is read
        // on each call.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ja")) {
            return 2;
        } else {
            return 1;
        }
    }
}
