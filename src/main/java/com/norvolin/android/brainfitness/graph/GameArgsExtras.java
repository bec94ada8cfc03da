package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class GameArgsExtras {

    /**
     * ID used to identify the difficulty ID object
     */
    private static String difficultyIdKey = "difficulty_id";

    /**
     * ID used to identify score entity object
     */
    private static String currentScoreEntityKey = "current_score_entity";

    /**
     * Argument builder
     *
     * @param difficultyId Difficulty ID
     * @param currentScoreEntity Score entity object
     * @return Parameter object
     */
    public static Bundle buildArgs(Integer difficultyId, Score currentScoreEntity) {
        Bundle args = new Bundle();
        // difficultyId goes under the difficulty_id key, so getDifficulty returns it, as do the getters
        // of the sibling extras classes.
        args.putSerializable(GameArgsExtras.difficultyIdKey, difficultyId);
        args.putSerializable(GameArgsExtras.currentScoreEntityKey, currentScoreEntity);

        // Both values may be null. The getters need a non-null bundle and return null for an
        // absent key.
        return args;
    }

    /**
     * Difficulty ID extractor
     * @param args Parameter object acquired from Intent
     * @return Returns the difficulty ID
     */
    public static Integer getDifficulty(Bundle args) {

        // Returns difficulty ID object
        return (Integer) args.getSerializable(GameArgsExtras.difficultyIdKey);
    }

    /**
     * Score entity objects
     * @param args Parameter object acquired from Intent
     * @return Score entity object
     */
    public static Score getCurrentScoreEntity(Bundle args) {
        // Returns the Score entity object
        return (Score) args.getSerializable(GameArgsExtras.currentScoreEntityKey);
    }
}
