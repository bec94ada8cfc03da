/*
 * Packs one game's result (difficulty id, elapsed time and set counts) into a Bundle under fixed
 * keys. Matching static getters read each value back, so the writer and the reader always share
 * the same key strings.
 */
package com.norvolin.android.brainfitness.arrow;

import android.os.Bundle;

/**
 * The helper class to create a bundle for storing the game result
 */
public class ResultBundles {

    private static String DIFFICULTY_KEY = "difficulty_id";
    private static String PROCESS_TIME_KEY = "process_time";
    private static String TOTAL_SET_NUM_KEY = "total_set_num";
    private static String RIGHT_SET_NUM_KEY = "right_set_num";
    private static String WRONG_SET_NUM_KEY = "wrong_set_num";

    public static Bundle createBundle(Integer difficultyId, long processTime, Integer totalSetNum,
                                      Integer rightSetNum, Integer wrongSetNum) {
        Bundle bundle = new Bundle();
        // The Integer values are stored as Serializable, so a null value survives the round trip
        // and the getters cast it back to Integer.
        bundle.putSerializable(DIFFICULTY_KEY, difficultyId);
        bundle.putLong(PROCESS_TIME_KEY, processTime);
        bundle.putSerializable(TOTAL_SET_NUM_KEY, totalSetNum);
        bundle.putSerializable(RIGHT_SET_NUM_KEY, rightSetNum);
        bundle.putSerializable(WRONG_SET_NUM_KEY, wrongSetNum);
        return bundle;
    }

    public static Integer getDifficultyId(Bundle bundle) {
        return (Integer) bundle.getSerializable(DIFFICULTY_KEY);
    }

    public static long getProcessTime(Bundle bundle) {
        // Returns 0 when the bundle has no process time, because getLong defaults to 0.
        return bundle.getLong(PROCESS_TIME_KEY);
    }

    public static Integer getTotalSetNum(Bundle bundle) {
        return (Integer) bundle.getSerializable(TOTAL_SET_NUM_KEY);
    }

    public static Integer getRightSetNum(Bundle bundle) {
        return (Integer) bundle.getSerializable(RIGHT_SET_NUM_KEY);
    }

    public static Integer getWrongSetNum(Bundle bundle) {
        return (Integer) bundle.getSerializable(WRONG_SET_NUM_KEY);
    }
}
