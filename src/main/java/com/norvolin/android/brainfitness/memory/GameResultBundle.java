/*
 * Packs the numbers of a finished game into a Bundle under fixed keys, and static getters read
 * them back. A value can only be found again with the same key constant it was written with, so
 * any key name changed here changes both sides at once.
 */
package com.norvolin.android.brainfitness.memory;

import android.os.Bundle;

public class GameResultBundle {
    static private String difficultyKey = "difficulty_id";
    static private String totalSetNumKey  = "total_set_num";
    static private String rightSetNumKey = "right_set_num";
    static private String maxMemorizedNumKey = "max_memorized_num";
    static private String rightScoreKey = "right_score";

    /**
     * Values are stored as Serializable Integers and the getters cast them back. A key that is
     * absent, or was written with null, therefore reads as null rather than 0, and unboxing it
     * throws.
     */
    static public Bundle createArgs(Integer difficultyId, Integer totalSetNum, Integer rightSetNum, Integer maxMemorizedNum, Integer rightScore) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyKey, difficultyId);
        args.putSerializable(totalSetNumKey, totalSetNum);
        args.putSerializable(rightSetNumKey, rightSetNum);
        args.putSerializable(maxMemorizedNumKey, maxMemorizedNum);
        args.putSerializable(rightScoreKey, rightScore);
        return args;
    }

    static public Integer getTotalSetNum(Bundle extras) {
        return (Integer)extras.getSerializable(totalSetNumKey);
    }

    static public Integer getRightSetNum(Bundle extras) {
        return (Integer)extras.getSerializable(rightSetNumKey);
    }

    static public Integer getMaxMemorizedNum(Bundle extras) {
        return (Integer)extras.getSerializable(maxMemorizedNumKey);
    }

    static public Integer getRightScore(Bundle extras) {
        return (Integer)extras.getSerializable(rightScoreKey);
    }
}
