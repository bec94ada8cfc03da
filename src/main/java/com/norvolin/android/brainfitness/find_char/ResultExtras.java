/*
 * Packs one round's results (difficulty, elapsed milliseconds and set counts) into a Bundle and
 * reads them back using matching keys. The difficulty uses the same key string as
 * DifficultyExtras, so the getDifficultyId method in either class can read a bundle built by the
 * other.
 */
package com.norvolin.android.brainfitness.find_char;

import android.os.Bundle;

public class ResultExtras {
    private static String difficultyKey = "difficulty_id";
    private static String processTimeKey = "process_time";
    private static String totalSetNumKey = "total_set_num";
    private static String rightSetNumKey = "right_set_num";
    private static String wrongSetNumKey = "wrong_set_num";

    public static Bundle newBundle(Integer difficultyId,
                                   long processTime,
                                   Integer totalSetNum,
                                   Integer rightSetNum,
                                   Integer wrongSetNum) {
        Bundle arg = new Bundle();
        arg.putSerializable(difficultyKey, difficultyId);
        // The elapsed time is stored as a primitive long, so getProcessTime returns 0 when the key
        // is absent. The Integer getters return null in that case.
        arg.putLong(processTimeKey, processTime);
        arg.putSerializable(totalSetNumKey, totalSetNum);
        arg.putSerializable(rightSetNumKey, rightSetNum);
        arg.putSerializable(wrongSetNumKey, wrongSetNum);
        return arg;
    }

    public static Integer getDifficultyId(Bundle extra) {
        return (Integer) extra.getSerializable(difficultyKey);
    }

    public static long getProcessTime(Bundle extra) {
        return extra.getLong(processTimeKey);
    }

    public static Integer getTotalSetNum(Bundle extra) {
        return (Integer) extra.getSerializable(totalSetNumKey);
    }

    public static Integer getRightSetNum(Bundle extra) {
        return (Integer) extra.getSerializable(rightSetNumKey);
    }

    public static Integer getWrongSetNum(Bundle extra) {
        return (Integer) extra.getSerializable(wrongSetNumKey);
    }
}
