/*
 * Puts a difficulty id into a new Bundle under a fixed key and reads it back; getDifficultyId
 * yields null when the key is absent.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import android.os.Bundle;

/**
 * 難易度情報を格納するクラス
 */
public class DifficultyArgs {
    private static String difficultyIdKey = "difficulty_id";

    public static Bundle toBundle(Integer difficultyId) {
        Bundle extras = new Bundle();
        extras.putSerializable(difficultyIdKey, difficultyId);
        return extras;
    }

    public static Integer getDifficultyId(Bundle extras) {
        return (Integer) extras.getSerializable(difficultyIdKey);
    }
}
