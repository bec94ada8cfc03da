package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class that passes parameters to an Activity with difficulty ID and the latest score entity
 */
public class DifficultyScoreExtras {

    /**
     * Key to identify the difficulty ID object
     */
    private static String difficultyIdKey = "difficulty_id";

    /**
     * Key to identify the Score entity object
     */
    private static String currentScoreEntityKey = "current_score_entity";

    /**
     * Create parameter object corresponding to the Map requirements of intent
     *
     * @param difficultyId Difficulty ID
     * @param currentScoreEntity The latest score entity
     * @return Parameter object
     */
    public static Bundle buildArgs(Integer difficultyId, Score currentScoreEntity) {

        // Either value may be null, and null is then stored under its key. The key strings match
        // the other extras classes in this package, so any of them can read this bundle.
        Bundle args = new Bundle();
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
        // args must be non-null. A missing key gives null; a value of another type throws
        // ClassCastException.
        return (Integer) args.getSerializable(difficultyIdKey);
    }

    /**
     * Get Score entity object from intent
     *
     * @param args Parameter object acquired from Intent
     * @return Score entity
     */
    public static Score getCurrentScoreEntity(Bundle args) {
        return (Score) args.getSerializable(currentScoreEntityKey);
    }
}
