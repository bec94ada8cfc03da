/*
 * Wraps a difficulty id in a new Bundle under one fixed key and reads it back, so both sides share
 * the key; unpacking a bundle without that key yields null.
 */
package com.norvolin.android.brainfitness.judge_color;

import android.os.Bundle;

public class DifficultyExtras {
    private static String difficultyKey = "difficulty_id";

    public static Bundle packDifficulty(Integer difficultyId) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyKey, difficultyId);
        return args;
    }

    public static Integer unpackDifficulty(Bundle args) {
        return (Integer) args.getSerializable(difficultyKey);
    }
}
