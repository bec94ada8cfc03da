/*
 * Packs a finished session's difficulty, elapsed time and its total, right and wrong set counts
 * into a Bundle under fixed keys, and reads each value back; the getters expect a Bundle built by
 * createResultBundle.
 */
package com.norvolin.android.brainfitness.math;

import android.os.Bundle;

public class ResultBundle {
    private static String KEY_DIFFICULTY_ID = "difficulty_id";
    private static String KEY_PROCESS_TIME = "process_time";
    private static String KEY_TOTAL_SET_NUM = "total_set_num";
    private static String KEY_RIGHT_SET_NUM = "right_set_num";
    private static String KEY_WRONG_SET_NUM = "wrong_set_num";

    public static Bundle createResultBundle(Integer difficulty_id, long process_time,
            Integer total_set_num, Integer right_set_num, Integer wrong_set_num) {
        Bundle bundle = new Bundle();
        // The Integers go in as Serializable, so a null value is stored and read back as null.
        bundle.putSerializable(KEY_DIFFICULTY_ID, difficulty_id);
        bundle.putLong(KEY_PROCESS_TIME, process_time);
        bundle.putSerializable(KEY_TOTAL_SET_NUM, total_set_num);
        bundle.putSerializable(KEY_RIGHT_SET_NUM, right_set_num);
        bundle.putSerializable(KEY_WRONG_SET_NUM, wrong_set_num);
        return bundle;
    }

    public static Integer getDifficultyId(Bundle b) {
        // Returns null when the key is absent; a non-Integer value under the key throws
        // ClassCastException.
        return (Integer) b.getSerializable(KEY_DIFFICULTY_ID);
    }

    public static long getProcessTime(Bundle b) {
        // getLong returns 0 when the key is absent.
        return b.getLong(KEY_PROCESS_TIME);
    }

    public static Integer getTotalSetNum(Bundle b) {
        return (Integer) b.getSerializable(KEY_TOTAL_SET_NUM);
    }

    public static Integer getRightSetNum(Bundle b) {
        return (Integer) b.getSerializable(KEY_RIGHT_SET_NUM);
    }

    public static Integer getWrongSetNum(Bundle b) {
        return (Integer) b.getSerializable(KEY_WRONG_SET_NUM);
    }
}
