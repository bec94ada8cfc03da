/*
 * Stores a difficulty id in a Bundle under one fixed key and reads it back, casting the stored
 * value to Integer.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.os.Bundle;

public class DifficultyBundles {
    private static String difficultyKey = "difficulty_id";

    public static Bundle createBundle(Integer difficultyId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(difficultyKey, difficultyId);
        return bundle;
    }

    public static Integer getDifficultyId(Bundle bundle) {
        return (Integer)bundle.getSerializable(difficultyKey);
    }

}
