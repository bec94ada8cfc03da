package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class ScoreEntityExtras {

    /**
     * Key to identify the difficulty ID object
     */
    private static String difficultyIdKey = "difficulty_id";

    /**
     * Key to identify the Score entity object
     */
    private static String currentScoreEntityKey = "current_score_entity";

    /**
     * Create parameter object corresponding to the Map requirements of Intend
     *
     * @param difficultyId Difficulty ID
     * @param currentScoreEntity Score entity object
     * @return Parameter object
     */
    public static Bundle buildArgs(Integer difficultyId, Score currentScoreEntity) {

        Bundle args = new Bundle();
        // The difficulty ID goes under the difficulty_id key, so the difficulty getters of the other
        // extras classes return it.
        args.putSerializable(difficultyIdKey, difficultyId);
        args.putSerializable(currentScoreEntityKey, currentScoreEntity);

        // Return parameter object
        return args;
    }

    /**
     * Get the difficulty ID object from intent
     *
     * @param args Parameter object acquired from Intent
     * @return Difficulty ID
     */
    public static Integer getDifficultyId(Bundle args) {
        // args must be non-null. A missing key gives null, and a non-Integer value throws
        // ClassCastException.
        return (Integer) args.getSerializable(difficultyIdKey);
    }

    /**
     * Get the Score entity object from intent
     *
     * @param args Parameter object acquired from Intent
     * @return Score
     */
    public static Score getCurrentScoreEntity(Bundle args) {
        // A missing key gives null, so callers must handle the case of no current score.
        return (Score) args.getSerializable(currentScoreEntityKey);
    }

}
