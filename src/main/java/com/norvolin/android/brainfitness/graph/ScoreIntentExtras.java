package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class ScoreIntentExtras {

    /**
     * Key to identify the Game ID object
     */
    private static String difficultyIdKey = "difficulty_id";

    /**
     * Key to identify the Score entity object
     */
    private static String currentScoreEntityKey = "current_score_entity";

    /**
     * Create parameter object corresponding to the Map requirements of Intend
     *
     * @param gameId Game ID
     * @param currentScoreEntity Score Entity
     * @return Parameter object
     */
    public static Bundle buildArgs(Integer gameId, Score currentScoreEntity) {
        Bundle args = new Bundle();
        // gameId is stored under the difficulty_id key, which every other extras class in this
        // package also reads, so these bundles are interchangeable.
        args.putSerializable(ScoreIntentExtras.difficultyIdKey, gameId);
        // Null is stored as given. The getters need a non-null bundle, return null for an absent
        // key, and throw ClassCastException on a wrong type.
        args.putSerializable(ScoreIntentExtras.currentScoreEntityKey, currentScoreEntity);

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
        return (Integer) args.getSerializable(ScoreIntentExtras.difficultyIdKey);
    }

    /**
     * Score extractor
     * @param args Parameter object acquired from Intent
     * @return Score
     */
    public static Score getCurrentScoreEntity(Bundle args) {
        // Return game score
        return (Score) args.getSerializable(ScoreIntentExtras.currentScoreEntityKey);
    }
}
