package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class DifficultyEntityExtras {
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
	 * @return Parameter object
	 */
	public static Bundle buildArgs(Integer difficultyId, Score currentScoreEntity) {
		Bundle args = new Bundle();
		// difficultyId is stored under the difficulty_id key, which getDifficultyId reads back, so a
		// bundle from any sibling extras class works here too.
		args.putSerializable(DifficultyEntityExtras.difficultyIdKey, difficultyId);
        // Null is stored as given; the getters then return null, and need a non-null bundle.
        args.putSerializable(DifficultyEntityExtras.currentScoreEntityKey, currentScoreEntity);

		// Return parameter object
		return args;
	}

	/**
	 * Difficulty ID extractor
	 * @param args Parameter object acquired from Intent
	 * @return Difficulty ID
	 */
	public static Integer getDifficultyId(Bundle args) {

		// Return the difficulty ID object
		return (Integer) args.getSerializable(DifficultyEntityExtras.difficultyIdKey);
	}
	
	/**
	 * Score entity
	 * @param args Parameter object acquired from Intent
	 * @return Score
	 */
	public static Score getCurrentScoreEntity(Bundle args) {
		// Return the Score entity object
		return (Score) args.getSerializable(DifficultyEntityExtras.currentScoreEntityKey);
	}
}
