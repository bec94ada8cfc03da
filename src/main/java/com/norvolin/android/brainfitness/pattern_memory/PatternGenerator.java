/*
 * Supplies the random choices and lookup values for a pattern-memory round: grid size and lit-cell
 * count from the difficulty and stage, color sequences, lit flags, a random side and a
 * keep-or-change decision. Color ids come only from colorIds. pickUnused favors ids missing from a
 * history, and generateSequence builds a sequence by feeding its own growing list back into it.
 * sameButtonStates compares an answer grid with the control grid cell by cell. All methods are
 * static and keep no state between calls.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PatternGenerator {
    /**
     * These are the only ids pickUnused counts, so a history entry outside this list has no
     * counter.
     */
    public static final ArrayList<Integer> colorIds = new ArrayList<>(
            Arrays.asList(1,
                    2,
                    4,
                    3)
    );

    /**
     * An odd draw from randomInt(1, 1000) gives 2, and an even draw gives 1.
     */
    public static int randomSide() {
        int direction = RandomUtil.randomInt(1, 1000);
        if (direction % 2 != 0) {
            direction = 2;
        }
        else {
            direction = 1;
        }

        return direction;
    }

    /**
     * Returns 3 for difficulty 1, 4 for difficulty 2 and 5 for any other value, including 0 or a
     * negative one.
     */
    public static int gridSizeFor(int difficulty) {
        int size;
        if (difficulty == 1) {
            size = 3;
        }
        else if (difficulty == 2) {
            size = 4;
        }
        else {
            size = 5;
        }

        return size;
    }

    /**
     * Picks one of three consecutive counts by the round's stage: difficulty 1 gives 1–3, 2 gives
     * 2–4, any other difficulty 3–5. E.g. difficulty 2 at round 6 (stage 2) gives 3.
     */
    public static int litCellCount(int difficulty, int round) {
        int litCount;
        int stage;

        stage = PatternGenerator.stageOf(round);

        if (difficulty == 1) {
            if (stage == 1) {
                litCount = 1;
            }
            else if (stage == 2) {
                litCount = 2;
            }
            else {
                litCount = 3;
            }
        }
        else if (difficulty == 2) {
            if (stage == 1) {
                litCount = 2;
            }
            else if (stage == 2) {
                litCount = 3;
            }
            else {
                litCount = 4;
            }
        }
        else {
            if (stage == 1) {
                litCount = 3;
            }
            else if (stage == 2) {
                litCount = 4;
            }
            else {
                litCount = 5;
            }
        }

        return litCount;
    }

    /**
     * From stepIndex 3 on, if the entries at stepIndex-3 and stepIndex-2 are equal, the answer is
     * fixed: true unless that id is 1. Otherwise a draw ending in 0–4 returns true, about half the
     * time. answerTypes must hold at least stepIndex-1 entries.
     */
    public static boolean keepsPattern(ArrayList<Integer> answerTypes, int stepIndex) {
        int twoStepBack;
        int prevAnswerType;
        boolean keep = false;

        if (stepIndex >= 3) {
            // Unboxed into int locals, so the equality test below compares values and not Integer
            // identity.
            twoStepBack = answerTypes.get(stepIndex - 3);
            prevAnswerType = answerTypes.get(stepIndex - 2);
            // 直前の2つが同じ場合
            if (prevAnswerType == twoStepBack) {
                return prevAnswerType != 1;
            }
        }
        // それ以外は1/2の確率で
        if (RandomUtil.randomInt(1, 1000) % 10 < 5) {
            keep = true;
        }

        return keep;
    }

    /**
     * Compares the first buttons.size() pairs by index, so controlButtons must be at least that
     * long; an empty buttons list returns true. Two unlit buttons match whatever their color ids
     * are, and two lit buttons must also share a color id. For example, both lit with colors 2 and
     * 4 is a mismatch.
     */
    public static boolean sameButtonStates(
            ArrayList<PatternMemoryPushButton> controlButtons,
            ArrayList<PatternMemoryPushButton> buttons) {
        int length = buttons.size();
        boolean sameState = true;
        boolean match = true;
        int[] colorIds = new int[2];
        boolean[] flags = new boolean[2];

        PatternMemoryPushButton button1;
        PatternMemoryPushButton button2;
        for (int i = 0; i < length; i++) {
            button1 = controlButtons.get(i);
            button2 = buttons.get(i);

            // 点灯状態を調べる
            flags[0] = button1.isLit();
            colorIds[0] = button1.getColorId();
            flags[1] = button2.isLit();
            colorIds[1] = button2.getColorId();
            // 状態が同じ場合
            if ((flags[0] == flags[1])
                    && (!flags[0]
                            || (colorIds[0] == colorIds[1]))) {
                match = true;
            }
            // 状態が異なる場合
            else {
                match = false;
            }

            // 点灯状態が異なるボタンがある場合
            if (!match) {
                // The first mismatch ends the loop with match left false.
                break;
            }
        }

        if (match) {
            sameState = true;
        }
        else {
            sameState = false;
        }

        return sameState;
    }

    // 手順の位置から段階（1〜3）を求める
    public static int stageOf(int stepIndex) {
        int realIndex = stepIndex;

        // Indexes 0 to 4 are stage 1 and 5 to 9 are stage 2; 10 or more, or any negative index, is
        // stage 3.
        if ((realIndex >= 0) && (realIndex < 5)) {
            realIndex = 1;
        }
        else if ((realIndex >= 5) && (realIndex < 10)) {
            realIndex = 2;
        }
        else {
            realIndex = 3;
        }

        return realIndex;
    }

    // 色履歴を元に新たな色を選ぶ
    public static int pickUnused(ArrayList<Integer> colors, int masked) {
        boolean use;

        // カラーIDごとの出現回数を集計する
        HashMap<Integer, Integer> count = new HashMap<>();
        // Every known id starts at zero, so the ids still unused can be found below.
        for (int i = 0; i < PatternGenerator.colorIds.size(); i++) {
            count.put(PatternGenerator.colorIds.get(i), 0);
        }
        int colorId;
        int value;
        // Each entry of colors must be one of colorIds; otherwise count.get returns null and
        // unboxing it throws.
        for (int i = 0; i < colors.size(); i++) {
            colorId = colors.get(i);
            value = count.get(colorId);
            value++;
            count.put(colorId, value);
        }

        // カラーを選択する
        // 未出現のカラーを優先して選択する
        ArrayList<Integer> unusedColorIds = new ArrayList<>();
        for (int i = 0; i < PatternGenerator.colorIds.size(); i++) {
            colorId = PatternGenerator.colorIds.get(i);
            if (count.get(colorId) == 0) {
                unusedColorIds.add(colorId);
            }
        }
        int newColorId;
        // For example, the history [2, 4] leaves 1 and 3 unused, and the first entry of their
        // shuffled copy is returned. masked matters only once all four ids have appeared.
        if (unusedColorIds.size() > 0) {
            unusedColorIds = RandomUtil.shuffledCopy(unusedColorIds);
            newColorId = unusedColorIds.get(0);
        } else {
            // 未出現の色IDがない場合、マスク以外の色IDをランダムで選択する
            newColorId = RandomUtil.randomIntExcluding(1, 4, masked);
        }

        return newColorId;
    }

    /**
     * Returns length entries, true only at the indexes drawn by shuffledRangeLimited; drawn indexes
     * outside 0..length-1 mark nothing.
     */
    public static ArrayList<Boolean> randomFlags(int length, int maxTrueCount) {
        ArrayList<Boolean> flags = new ArrayList<>();
        ArrayList<Integer> indexes = RandomUtil.shuffledRangeLimited(0, length - 1, maxTrueCount);
        boolean flag;
        for (int i = 0; i < length; i++) {
            flag = false;
            // A linear search of the drawn indexes; a duplicate index still marks its position
            // only once.
            for (int j = 0; j < indexes.size(); j++) {
                if (indexes.get(j) == i) {
                    flag = true;
                    break;
                }
            }
            flags.add(flag);
        }

        return flags;
    }

    /**
     * -1 lies outside the 1–4 range given to randomIntExcluding.
     */
    public static ArrayList<Integer> generateSequence(int patternLength) {

        ArrayList<Integer> colors = new ArrayList<>();

        // Each pick sees the colors already chosen, so the first four entries, or all of them when
        // patternLength is under 4, are distinct. From the fifth entry on, no id is unused and the
        // pick comes from randomIntExcluding. A patternLength of 0 or less gives an empty list.
        for (int i = 0; i < patternLength; i++) {
            colors.add(PatternGenerator.pickUnused(colors, -1));
        }

        return colors;
    }
}
