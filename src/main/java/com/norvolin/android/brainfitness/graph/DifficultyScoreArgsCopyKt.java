package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

public class DifficultyScoreArgsCopyKt {
    private final static String difficultyIdKey = "difficulty_id";
    private final static String currentScoreKey = "current_score_entity";

    /**
     * The key strings match DifficultyScoreArgsKt, so a bundle built by either class can be read
     * by the other class's getters.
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
