/*
 * Returns a new, empty Android Bundle on every call.
 */
package com.norvolin.android.brainfitness.settings;

import android.os.Bundle;

public class BundleUtils {
    public static Bundle newBundle() {
        return new Bundle();
    }
}
