package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

import com.norvolin.android.brainfitness.database.Score;

/**
 * Util class for parameters
 */
public class GraphIntentExtras {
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
	 * @param currentScoreEntity Score entity object
	 * @return Parameter object
	 */
	public static Bundle buildArgs(Integer gameId, Score currentScoreEntity) {
		// Both values may be null. The keys match every other extras class here, and getGameId
		// reads the same difficulty_id key that the getDifficultyId methods elsewhere read.
		Bundle args = new Bundle();
		// The getters need a non-null bundle; an absent key comes back as null.
		args.putSerializable(GraphIntentExtras.difficultyIdKey, gameId);
        args.putSerializable(GraphIntentExtras.currentScoreEntityKey, currentScoreEntity);

		// Return parameter object
		return args;
	}

	/**
	 * Get the Game ID object from intent
	 * @param args Parameter object acquired from Intent
	 * @return Game ID
	 */
	public static Integer getGameId(Bundle args) {

		// Return the Game ID object
		return (Integer) args.getSerializable(GraphIntentExtras.difficultyIdKey);
	}
	
	/**
	 * Get the Score entity
	 * @param args Parameter object acquired from Intent
	 * @return Score
	 */
	public static Score getCurrentScoreEntity(Bundle args) {
		// Return the Score entity object
		return (Score) args.getSerializable(GraphIntentExtras.currentScoreEntityKey);
	}
}
