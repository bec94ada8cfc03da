/*
 * Stores a difficulty id in a Bundle under one shared key and reads it back, so the screen that
 * sends the bundle and the screen that reads it agree on the key.
 */
package com.norvolin.android.brainfitness.memory;

import android.os.Bundle;

public class DifficultyBundle {
    static private String difficultyKey = "difficulty_id";

    static public Bundle createArgs(Integer difficultyId) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyKey, difficultyId);
        return args;
    }

    static public Integer getDifficulty(Bundle args) {
        return (Integer)args.getSerializable(difficultyKey);
    }
}
