package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class GraphArgsExtras {
	/**
	 * Key to identify the difficulty ID object
	 */
	private static String difficultyIdKey = "difficulty_id";

	/**
	 * Key to identify the Score entity object
	 */
	private static String currentScoreEntityKey = "current_score_entity";

	/**
	 * Argument builder
	 *
	 * @param difficultyId Difficulty ID
	 * @param currentScoreEntity Score entity object
	 * @return Bundle
	 */
	public static Bundle buildArgs(Integer difficultyId, Score currentScoreEntity) {
		Bundle args = new Bundle();
		// The key strings are the same as in the other extras classes, so any of them can read
		// this bundle. Null values are stored as given.
		args.putSerializable(GraphArgsExtras.difficultyIdKey, difficultyId);
        // The getters below need a non-null bundle and return null for an absent key.
        args.putSerializable(GraphArgsExtras.currentScoreEntityKey, currentScoreEntity);

		// Return parameter object
		return args;
	}

	/**
	 * Difficulty Id extractor
	 * @param args Parameter object acquired from Intent
	 * @return Integer
	 */
	public static Integer getDifficultyId(Bundle args) {

		// Return the difficulty ID object
		return (Integer) args.getSerializable(GraphArgsExtras.difficultyIdKey);
	}
	
	/**
	 * Score entity extractor
	 * @param args Parameter object acquired from Intent
	 * @return Score
	 */
	public static Score getCurrentScoreEntity(Bundle args) {
		// Return the Score entity object
		return (Score) args.getSerializable(GraphArgsExtras.currentScoreEntityKey);
	}
}
