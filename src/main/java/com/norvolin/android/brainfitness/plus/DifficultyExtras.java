/*
 * Stores a difficulty id in a new Bundle under one fixed key and reads it back; ResultExtras uses
 * the same key string for its difficulty.
 */
package com.norvolin.android.brainfitness.plus;

import android.os.Bundle;

public class DifficultyExtras {
    private static String difficultyKey = "difficulty_id";

    public static Bundle packDifficulty(Integer difficultyId) {
        Bundle bundle = new Bundle();

        bundle.putSerializable(difficultyKey, difficultyId);

        return bundle;
    }

    /**
     * Returns null when the key is absent; a null bundle throws.
     */
    public static Integer unpackDifficulty(Bundle bundle) {
        return (Integer)bundle.getSerializable(difficultyKey);
    }
}
