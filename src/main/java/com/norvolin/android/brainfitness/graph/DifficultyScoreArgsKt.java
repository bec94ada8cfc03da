package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

public class DifficultyScoreArgsKt {
    private final static String difficultyIdKey = "difficulty_id";
    private final static String currentScoreKey = "current_score_entity";

    /**
     * Both values are stored as Serializable and read back with the same keys by the getters
     * below, so each key and its cast must change together.
     */
    public static Bundle buildArguments(Integer difficultyId, Score currentScoreEntity) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyIdKey, difficultyId);
        args.putSerializable(currentScoreKey, currentScoreEntity);
        return args;
    }

    public static Integer getDifficultyId(Bundle args) {
        return (Integer) args.getSerializable(difficultyIdKey);
    }

    public static Score getCurrentScoreEntity(Bundle args) { return (Score) args.getSerializable(currentScoreKey); }
}
