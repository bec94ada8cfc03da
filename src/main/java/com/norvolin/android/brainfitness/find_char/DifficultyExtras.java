/*
 * Puts a difficulty id into a Bundle under one key and reads it back; getDifficultyId returns null
 * if the key is absent.
 */
package com.norvolin.android.brainfitness.find_char;

import android.os.Bundle;

public class DifficultyExtras {
    private static String difficultyKey = "difficulty_id";

    public static Bundle newBundle(Integer difficultyId)
    {
        Bundle arg = new Bundle();
        arg.putSerializable(difficultyKey, difficultyId);
        return arg;
    }

    public static Integer getDifficultyId(Bundle extra)
    {
        return (Integer)extra.getSerializable(difficultyKey);
    }
}
