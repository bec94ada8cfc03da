package com.norvolin.android.brainfitness.roulette;

import android.os.Bundle;

public class RouletteArgs {
    /**
     * Returns a new Bundle with no entries on each call.
     */
    public static Bundle createEmpty() {
        Bundle args = new Bundle();
        return args;
    }
}
