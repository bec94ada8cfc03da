/*
 * Packs a difficulty Integer into a Bundle under one fixed key and reads it back.
 * FocusDoorActivity writes it and FocusActivity reads it.
 */
package com.norvolin.android.brainfitness.focus;

import android.os.Bundle;

public class DifficultyArgs {
    private static String DIFFICULTY_KEY = "difficulty_id";

    public static Bundle toBundle(Integer difficulty) {
        Bundle args = new Bundle();
        args.putSerializable(DIFFICULTY_KEY, difficulty);
        return args;
    }


    public static Integer fromBundle(Bundle args) {
        return (Integer)args.getSerializable(DIFFICULTY_KEY);
    }


}
