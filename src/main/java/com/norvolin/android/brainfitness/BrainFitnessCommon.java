/*
 * Holds app-wide constants and static lookups that need only a Context. These are the log tag, the
 * game ids 1 to 11, resolving an id resource by its name, and mapping a difficulty number to
 * either display text or a fixed key.
 */
package com.norvolin.android.brainfitness;

import android.content.Context;

/**
 * アプリ共通で使用するクラス
 */
public class BrainFitnessCommon {
    /**
     * Log tag that AppException uses when it logs.
     */
    public static String LOG_TAG = "brain fitness";
    /**
     * Ids 9, 10 and 11 are also the door ids that TopActivity locks and checks.
     */
    public static Integer[] GAME_IDS = new Integer[] {
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11
    };


    /**
     * Looks up an id resource by name. getIdentifier returns 0 when no id of that name exists in
     * packageName.
     */
    public static int getResourceId(Context context, String packageName, String resourceName) {
        // The resource type is fixed to "id", so the name of a layout, string or drawable resolves
        // to 0 here, the same as a name that does not exist.
        return context.getResources().getIdentifier(
                resourceName, "id",
                packageName);
    }


    /**
     * Any value other than 3 or 2, including 0 or an out-of-range value, is named easy.
     */
    public static String getDifficultyName(Context context, int difficulty){
        // For example, 2 gives the normal text, while 1, 0 and 5 all give the easy text.
        return context.getString(
        		(difficulty == 3) ? R.string.difficulty_hard :
        		(difficulty == 2) ? R.string.difficulty_normal :
        		R.string.difficulty_easy);
    }


    /**
     * Unlike getDifficultyName, an unknown value maps to "none" rather than easy. Null is tested
     * first because the comparisons that follow unbox the Integer.
     */
    public static String getDifficultyKey(Integer difficulty){
        // For example, null and 0 both give "none" and 1 gives "easy". These keys are fixed
        // strings and are not read from resources, unlike getDifficultyName's text.
        return (difficulty == null)
                ? "none"
                : (difficulty == 3)
                    ? "hard"
                    : (difficulty == 2)
                        ? "normal"
                        : (difficulty == 1)
                            ? "easy"
                            : "none";
    }

}
