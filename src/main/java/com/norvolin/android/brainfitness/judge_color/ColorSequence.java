package com.norvolin.android.brainfitness.judge_color;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorSequence {

    /**
     * The colour ids the questions and choices are drawn from.
     */
    public static final ArrayList<Integer> colorIds = new ArrayList<>(Arrays.asList(1, 2, 4, 3, 5, 8));


    /**
     * Difficulty 1 gives 2 choices, 2 gives 4, and any other id gives all 6.
     */
    public static int getChoiceCount(int difficultyId) {
        int choiceCount;
        switch (difficultyId) {
            case 1:
                choiceCount = 2;
                break;
            case 2:
                choiceCount = 4;
                break;
            default:
                choiceCount = 6;
                break;
        }
        return choiceCount;
    }

    /**
     * A random colour id other than colorId; a null colorId allows every colour. setupButton uses
     * it for the new word (not the previous word) and for its ink (not the word).
     */
    public static int pickColorExcept(Integer colorId) {
        return RandomUtil.randomElementExcept(colorIds, colorId);
    }

    public static JudgeColorQuestionButton setupButton(JudgeColorQuestionButton button, Integer colorId) {
        int wordColorId = pickColorExcept(colorId);
        int inkColorId = pickColorExcept(wordColorId);
        button.setupButton(wordColorId, inkColorId, true);
        return button;
    }

    public static ArrayList<Integer> buildSequence(int choiceCount, Integer correctColorId) {
        ArrayList<Integer> colorSequence = new ArrayList<>();
        // The correct id goes first and is then joined by choiceCount - 1 others, so difficulty 2
        // yields 4 entries. The shuffle keeps it from always being first.
        colorSequence.add(correctColorId);
        ArrayList<Integer> otherColorIds = RandomUtil.randomSubsetExcept(colorIds, correctColorId, choiceCount - 1);
        for (int i = 0; i < otherColorIds.size(); i++) {
            colorSequence.add(otherColorIds.get(i));
        }
        colorSequence = RandomUtil.shuffledCopy(colorSequence);
        return colorSequence;
    }

    public static ArrayList<Integer> pickColorSequence(ArrayList<Integer> wordColorIds) {
        ArrayList<Integer> backgroundColorIds = new ArrayList<Integer>();
        ArrayList<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < ColorSequence.colorIds.size(); i++) {
            candidates.add(ColorSequence.colorIds.get(i));
        }
        for (int i = 0; i < wordColorIds.size(); i++) {
            // Each background differs from its button's word and is taken from the colours left
            // after earlier picks, so no two buttons share one.
            int backgroundColorId = RandomUtil.randomElementExcept(candidates, wordColorIds.get(i));
            backgroundColorIds.add(backgroundColorId);
            candidates = RandomUtil.removeValue(candidates, backgroundColorId);
        }
        return backgroundColorIds;
    }

    public static boolean matches(JudgeColorQuestionButton questionButton, JudgeColorPushButton pushButton) {
        // Compares the question's text colour with the colour named by the pushed button's text.
        // intValue() makes this a value comparison rather than one of Integer references.
        return questionButton.getColorIdForTextColor().intValue() == pushButton.getColorIdForTextString().intValue();
    }
}
