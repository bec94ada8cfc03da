package com.norvolin.android.brainfitness.plus;

import android.os.Bundle;

/**
 * Bundle keys for handing a finished round between the game and the result screen.
 */
public class ResultExtras {
    private static String difficultyKey = "difficulty_id";
    private static String processTimeKey = "process_time";
    private static String totalSetKey = "total_set_num";
    private static String rightSetKey = "right_set_num";
    private static String wrongSetKey = "wrong_set_num";
    private static String passSetKey = "pass_set_num";

    /**
     * Counts go in as Serializable so null survives the trip. processTime is a primitive long.
     */
    public static Bundle packResult(
            Integer difficultyId,
            long processTime,
            Integer totalSetNum,
            Integer rightSetNum,
            Integer wrongSetNum,
            Integer passSetNum) {
        Bundle bundle = new Bundle();

        bundle.putSerializable(difficultyKey, difficultyId);
        bundle.putLong(processTimeKey, processTime);
        bundle.putSerializable(totalSetKey, totalSetNum);
        bundle.putSerializable(rightSetKey, rightSetNum);
        bundle.putSerializable(wrongSetKey, wrongSetNum);
        bundle.putSerializable(passSetKey, passSetNum);

        return bundle;
    }

    /**
     * Returns null when absent. Throws ClassCastException if the key holds a non-Integer.
     */
    public static Integer getDifficulty(Bundle bundle) {
        Integer difficulty = (Integer)bundle.getSerializable(difficultyKey);

        return difficulty;
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so a missing time reads as zero
     * milliseconds.
     */
    public static long getProcessTime(Bundle bundle) {
        long processTime = bundle.getLong(processTimeKey);

        return processTime;
    }

    /**
     * Returns null when the key is absent. Callers that unbox must check first.
     */
    public static Integer getTotalSetNum(Bundle bundle) {
        Integer num = (Integer)bundle.getSerializable(totalSetKey);

        return num;
    }

    public static Integer getRightSetNum(Bundle bundle) {
        Integer num = (Integer)bundle.getSerializable(rightSetKey);

        return num;
    }

    public static Integer getWrongSetNum(Bundle bundle) {
        Integer num = (Integer)bundle.getSerializable(wrongSetKey);

        return num;
    }

    public static Integer getPassSetNum(Bundle bundle) {
        Integer num = (Integer)bundle.getSerializable(passSetKey);

        return num;
    }
}
