/*
 * Stores the round's difficulty, elapsed milliseconds and the total, right and wrong set counts in
 * a Bundle, and reads each one back by key. The difficulty key is the same string that
 * DifficultyBundles uses.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.os.Bundle;

// 結果画面遷移時Bundleを作成する
public class ResultBundles {
    private static String difficultyKey = "difficulty_id";
    private static String timeKey = "process_time";
    private static String totalKey = "total_set_num";
    private static String rightKey = "right_set_num";
    private static String wrongKey = "wrong_set_num";

    public static Bundle createResultBundle(Integer difficultyId, long elapsedTime, Integer totalSetNum, Integer rightSetNum, Integer wrongSetNum) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(difficultyKey, difficultyId);
        // The time is stored as a primitive long, so getProcessTime returns 0 when the key is
        // absent, whereas the Integer getters return null.
        bundle.putLong(timeKey, elapsedTime);
        bundle.putSerializable(totalKey, totalSetNum);
        bundle.putSerializable(rightKey, rightSetNum);
        bundle.putSerializable(wrongKey, wrongSetNum);
        return bundle;
    }

    public static Integer getDifficultyId(Bundle bundle) {
        return (Integer)bundle.getSerializable(difficultyKey);
    }

    public static long getProcessTime(Bundle bundle) {
        return bundle.getLong(timeKey);
    }

    public static Integer getTotalSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(totalKey);
    }

    public static Integer getRightSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(rightKey);
    }

    public static Integer getWrongSetNum(Bundle bundle) {
        return (Integer)bundle.getSerializable(wrongKey);
    }

}
