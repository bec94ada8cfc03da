package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class ResultArgsExtras {

    /**
     * Game ID Key for identifying intent object
     */
    private static String difficultyIdKey = "difficulty_id";

    /**
     * Key for identifying Score Entity object
     */
    private static String currentScoreEntityKey = "current_score_entity";

    /**
     * Argument builder
     *
     * @param gameId Game ID
     * @param currentScoreEntity Score Entity
     * @return Parameter object
     */
    public static Bundle buildArgs(Integer gameId, Score currentScoreEntity) {
        Bundle args = new Bundle();
        // gameId is stored under the difficulty_id key, so getGameId here and the difficulty
        // getters of the sibling classes read the same value.
        args.putSerializable(ResultArgsExtras.difficultyIdKey, gameId);
        // Null is stored as given. The getters need a non-null bundle and return null for an
        // absent key.
        args.putSerializable(ResultArgsExtras.currentScoreEntityKey, currentScoreEntity);

        // Return parameter object
        return args;
    }

    /**
     * Game ID extractor
     * @param args Parameter object acquired from Intent
     * @return Game ID
     */
    public static Integer getGameId(Bundle args) {

        // Return Game ID
        return (Integer) args.getSerializable(ResultArgsExtras.difficultyIdKey);
    }

    /**
     * Score Entity extractor
     * @param args Parameter object acquired from Intent
     * @return Score entity
     */
    public static Score getCurrentScoreEntity(Bundle args) {
        // Return score entity
        return (Score) args.getSerializable(ResultArgsExtras.currentScoreEntityKey);
    }
}
