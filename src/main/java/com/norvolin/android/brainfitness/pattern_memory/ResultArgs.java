/*
 * Packs a run's difficulty, elapsed milliseconds and set counts into a Bundle and reads each value
 * back by its fixed key. The difficulty key is the same string that DifficultyArgs uses, so either
 * class can read the difficulty from the other's Bundle. A missing key reads as null from the
 * Integer getters but as 0 from getProcessTime.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import android.os.Bundle;

/**
 * 結果情報を格納するクラス
 */
public class ResultArgs {
    private static String difficultyIdKey = "difficulty_id";
    private static String processTimeKey = "process_time";
    private static String totalSetsKey = "total_set_num";
    private static String rightSetsKey = "right_set_num";
    private static String wrongSetsKey = "wrong_set_num";

    public static Bundle packResult(Integer difficultyId, long processTime,
        Integer totalSets, Integer rightSets, Integer wrongSets) {
        Bundle extras = new Bundle();
        extras.putSerializable(difficultyIdKey, difficultyId);
        // Stored as a primitive long, whereas the id and the counts are stored as boxed
        // Serializable values.
        extras.putLong(processTimeKey, processTime);
        extras.putSerializable(totalSetsKey, totalSets);
        extras.putSerializable(rightSetsKey, rightSets);
        extras.putSerializable(wrongSetsKey, wrongSets);
        return extras;
    }

    public static Integer getDifficultyId(Bundle extras) {
        return (Integer) extras.getSerializable(difficultyIdKey);
    }

    public static long getProcessTime(Bundle extras) {
        return extras.getLong(processTimeKey);
    }

    public static Integer getTotalSets(Bundle extras) {
        return (Integer) extras.getSerializable(totalSetsKey);
    }

    public static Integer getRightSets(Bundle extras) {
        return (Integer) extras.getSerializable(rightSetsKey);
    }

    public static Integer getWrongSets(Bundle extras) {
        return (Integer) extras.getSerializable(wrongSetsKey);
    }
}
