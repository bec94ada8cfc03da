/*
 * Packs and unpacks focus result arguments in a Bundle under three fixed keys; the process time is
 * stored as a long, and the difficulty and wrong count as serializable Integers.
 */
package com.norvolin.android.brainfitness.focus;

import android.os.Bundle;

public class FocusArgs {
    private static String DIFFICULTY_KEY = "difficulty_id";
    private static String PROCESS_TIME_KEY = "process_time";
    private static String WRONG_NUM_KEY = "wrong_num";

    public static Bundle newArgs(Integer difficulty, long processTime, int wrongNum) {
        Bundle args = new Bundle();
        args.putSerializable(DIFFICULTY_KEY, difficulty);
        args.putLong(PROCESS_TIME_KEY, processTime);
        args.putSerializable(WRONG_NUM_KEY, wrongNum);
        return args;
    }

    public static Integer getDifficultyId(Bundle args) {
        return (Integer)args.getSerializable(DIFFICULTY_KEY);
    }

    /**
     * Returns 0 when the key is absent, as Bundle.getLong does by default.
     */
    public static long getProcessTime(Bundle args) {
        return args.getLong(PROCESS_TIME_KEY);
    }

    /**
     * Yields null when the key is absent, since getSerializable returns null then.
     */
    public static Integer getWrongNum(Bundle args) {
        return (Integer)args.getSerializable(WRONG_NUM_KEY);
    }
}
