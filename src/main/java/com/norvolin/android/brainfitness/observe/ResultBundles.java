/*
 * Packs four result values into a Bundle as Serializable entries and reads each back with a cast;
 * the writer and the readers share the private key strings. A getter returns null when its key is
 * absent, and throws ClassCastException when the key holds another type.
 */
package com.norvolin.android.brainfitness.observe;

import android.os.Bundle;

public class ResultBundles
{
	private static String KEY_DIFFICULTY_ID = "difficulty_id";
	private static String KEY_TOTAL_SET_NUM = "total_set_num";
	private static String KEY_RIGHT_SET_NUM = "right_set_num";
	private static String KEY_SCORE = "score";
	
	public static Bundle buildResultBundle(Integer difficultyId, Integer totalSetNum, Integer rightSetNum,
			Float score)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_DIFFICULTY_ID, difficultyId);
		bundle.putSerializable(KEY_TOTAL_SET_NUM, totalSetNum);
		bundle.putSerializable(KEY_RIGHT_SET_NUM, rightSetNum);
		bundle.putSerializable(KEY_SCORE, score);
		return bundle;
	}

	public static Integer getDifficultyId(Bundle bundle)
	{
		return (Integer) bundle.getSerializable(KEY_DIFFICULTY_ID);
	}

	public static Integer getTotalSetNum(Bundle bundle)
	{
		return (Integer) bundle.getSerializable(KEY_TOTAL_SET_NUM);
	}

	public static Integer getRightSetNum(Bundle bundle)
	{
		return (Integer) bundle.getSerializable(KEY_RIGHT_SET_NUM);
	}

	public static Float getScore(Bundle bundle)
	{
		return (Float) bundle.getSerializable(KEY_SCORE);
	}
	
}
