/*
 * Stores a difficulty value in a Bundle under one fixed key and reads it back, so createArgs and
 * getDifficulty must share that key.
 */
package com.norvolin.android.brainfitness.math;

import android.os.Bundle;

public class DifficultyArgs {

	private static String difficultyKey = "difficulty_id";

	public static Bundle createArgs(Integer difficulty) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(difficultyKey, difficulty);
		return bundle;
	}

	public static Integer getDifficulty(Bundle bundle) {
		return (Integer)bundle.getSerializable(difficultyKey);
	}

}
