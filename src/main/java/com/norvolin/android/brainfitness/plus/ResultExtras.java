/*
 * Packs one round's results into a Bundle under fixed keys and reads each value back.
 * PlusResultActivity reads these extras in onCreate and repacks them when the user retries. The
 * difficulty key matches DifficultyExtras, so either helper reads the difficulty from the other's
 * bundle.
 */
package com.norvolin.android.brainfitness.plus;

import android.os.Bundle;

public class ResultExtras {
    private static String difficultyKey = "difficulty_id";
    private static String processTimeKey = "process_time";
    private static String totalSetKey = "total_set_num";
    private static String rightSetKey = "right_set_num";
    private static String wrongSetKey = "wrong_set_num";
    private static String passSetKey = "pass_set_num";

    public static Bundle packResult(
            Integer difficultyId,
            long processTime,
            Integer totalSetNum,
            Integer rightSetNum,
            Integer wrongSetNum,
            Integer passSetNum) {
        Bundle bundle = new Bundle();

        bundle.putSerializable(difficultyKey, difficultyId);
        // Stored as a primitive long, so getProcessTime returns 0 instead of null when the key is
        // missing.
        bundle.putLong(processTimeKey, processTime);
        bundle.putSerializable(totalSetKey, totalSetNum);
        bundle.putSerializable(rightSetKey, rightSetNum);
        bundle.putSerializable(wrongSetKey, wrongSetNum);
        bundle.putSerializable(passSetKey, passSetNum);

        return bundle;
    }

    /**
     * The Integer getters return null when their key is absent, and a null bundle throws.
     */
    public static Integer getDifficulty(Bundle bundle) {
        return (Integer)bundle.getSerializable(difficultyKey);
    }

    public static long getProcessTime(Bundle bundle) {
        return bundle.getLong(processTimeKey);
    }

    public static Integer getTotalSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(totalSetKey);
    }

    public static Integer getRightSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(rightSetKey);
    }

    public static Integer getWrongSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(wrongSetKey);
    }

    public static Integer getPassSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(passSetKey);
    }
}
