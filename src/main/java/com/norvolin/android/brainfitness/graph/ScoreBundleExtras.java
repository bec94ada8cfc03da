package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class ScoreBundleExtras {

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
        // difficultyId goes under the difficulty_id key that every other extras class in this package
        // reads, so bundles are interchangeable.
        args.putSerializable(difficultyIdKey, difficultyId);
        args.putSerializable(currentScoreEntityKey, currentScoreEntity);

        // Return parameter object
        return args;
    }

    /**
     * Get the difficulty ID object from args
     *
     * @param args Parameter object acquired from Intent
     * @return Difficulty ID
     */
    public static Integer getDifficulty(Bundle args) {
        // args must be non-null. A missing key gives null; a non-Integer value throws
        // ClassCastException.
        return (Integer) args.getSerializable(difficultyIdKey);
    }

    /**
     * Get the Score entity object from args
     *
     * @param args Parameter object acquired from Intent
     * @return Score
     */
    public static Score getCurrentScoreEntity(Bundle args) {
        // A missing key gives null.
        return (Score) args.getSerializable(currentScoreEntityKey);
    }
}
