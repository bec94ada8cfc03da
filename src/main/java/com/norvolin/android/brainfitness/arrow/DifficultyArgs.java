/*
 * Stores a difficulty id in a Bundle under one fixed key and reads it back with a cast to Integer,
 * so getDifficultyId expects a Bundle built by newArgs.
 */
package com.norvolin.android.brainfitness.arrow;

import android.os.Bundle;

public class DifficultyArgs {

    private static String difficultyKey = "difficulty_id";

    public static Bundle newArgs(Integer difficultyId) {

        Bundle b = new Bundle();
        b.putSerializable(difficultyKey, difficultyId);

        return b;
    }

    public static Integer getDifficultyId(Bundle b) {
        return (Integer) b.getSerializable(difficultyKey);
    }
}
