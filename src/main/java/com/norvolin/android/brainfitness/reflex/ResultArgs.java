/*
 * Packs a difficulty level and the right and wrong counts into a new Bundle, each under its own
 * key, and reads each back cast to Integer. The difficulty key has the same value as the one in
 * DifficultyArgs, so both classes read the same entry.
 */
package com.norvolin.android.brainfitness.reflex;

import android.os.Bundle;

public class ResultArgs {
    private static String difficultyKey = "difficulty_id";
    private static String rightNumKey = "right_num";
    private static String wrongNumKey = "wrong_num";

    public static Bundle newArgs(Integer difficulty, Integer rightNum, Integer wrongNum) {
        Bundle args = new Bundle();
        args.putSerializable(difficultyKey, difficulty);
        args.putSerializable(rightNumKey, rightNum);
        args.putSerializable(wrongNumKey, wrongNum);
        return args;
    }

    public static Integer getDifficulty(Bundle args) {
        return (Integer)args.getSerializable(difficultyKey);
    }

    public static Integer getRightNum(Bundle args) {
        return (Integer)args.getSerializable(rightNumKey);
    }

    public static Integer getWrongNum(Bundle args) {
        return (Integer)args.getSerializable(wrongNumKey);
    }
}
