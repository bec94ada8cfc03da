/*
 * Carries the outcome of one run between screens as a Bundle: difficulty, elapsed milliseconds,
 * and the total, right and wrong set counts, each under its own fixed key. packResult writes all
 * five, and the unpack methods read them one at a time. The difficulty key is the same string
 * DifficultyExtras uses, so either class can read the difficulty from the other's bundle.
 */
package com.norvolin.android.brainfitness.judge_color;

import android.os.Bundle;

public class ResultExtras {
    private static String difficultyKey = "difficulty_id";
    private static String processTimeKey = "process_time";
    private static String totalSetKey = "total_set_num";
    private static String rightSetKey = "right_set_num";
    private static String wrongSetKey = "wrong_set_num";

    public static Bundle packResult(Integer difficultyId, long processTime, Integer totalSetNum, Integer rightSetNum, Integer wrongSetNum) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyKey, difficultyId);
        args.putLong(processTimeKey, processTime);
        args.putSerializable(totalSetKey, totalSetNum);
        args.putSerializable(rightSetKey, rightSetNum);
        args.putSerializable(wrongSetKey, wrongSetNum);
        return args;
    }

    public static Integer unpackDifficultyId(Bundle args) {
        return (Integer) args.getSerializable(difficultyKey);
    }

    /**
     * Returns 0 when the key is missing, whereas the Integer getters return null.
     */
    public static long unpackProcessTime(Bundle args) {
        return args.getLong(processTimeKey);
    }

    public static Integer unpackTotalSetNum(Bundle args) {
        return (Integer) args.getSerializable(totalSetKey);
    }

    public static Integer unpackRightSetNum(Bundle args) {
        return (Integer) args.getSerializable(rightSetKey);
    }

    public static Integer unpackWrongSetNum(Bundle args) {
        return (Integer) args.getSerializable(wrongSetKey);
    }
}
