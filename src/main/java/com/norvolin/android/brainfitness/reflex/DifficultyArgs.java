/*
 * Stores one difficulty level in a new Bundle under a single key and reads it back cast to
 * Integer.
 */
package com.norvolin.android.brainfitness.reflex;

import android.os.Bundle;

public class DifficultyArgs {
    private static String difficultyKey = "difficulty_id";

    public static Bundle newArgs(Integer level) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyKey, level);
        return args;
    }

    /**
     * Returns null when the bundle holds nothing under the key.
     */
    public static Integer getDifficulty(Bundle args) {
        return (Integer)args.getSerializable(difficultyKey);
    }
}
