/*
 * Supplies static rules for a board of numbered buttons whose selected values are summed and
 * checked against a target. groupOf reduces a level to one of three groups. randomAnswer feeds
 * that group into getMinValue and getMaxValue to pick a target within a per-rule range.
 * makeNumberSet builds nine numbers around a pair that sums to the target, and the button helpers
 * clear or total the selection. The only shared state is the static colorIds list.
 */
package com.norvolin.android.brainfitness.plus;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PlusLevelRules {
    private final static int LEVEL1 = 1;
    private final static int LEVEL2 = 2;
    private final static int LEVEL3 = 3;

    // 12 entries, three of each value
    public final static ArrayList<Integer> colorIds = new ArrayList<Integer>(Arrays.asList(
            1, 1, 1, 2, 2, 2, 4, 4, 4, 3, 3, 3
    ));

    /**
     * Level 1 to 4 gives group 1 and level 5 to 7 gives group 2. Everything else gives group 3,
     * including 0, negatives and 8 upward; for example, level 4 gives 1 and level 8 gives 3.
     */
    public static int groupOf(int level) {
        int group;
        if ((level >= 1) && (level < 5)) {
            group = LEVEL1;
        } else if ((level >= 5) && (level < 8)) {
            group = LEVEL2;
        } else {
            group = LEVEL3;
        }
        return group;
    }

    /**
     * Clears the selection and redraws each button, so its appearance matches its state. An empty
     * list does nothing.
     */
    public static void resetButtons(ArrayList<PlusPushButton> buttons) {
        for (int index = 0; index < buttons.size(); index++) {
            PlusPushButton button = buttons.get(index);

            button.setSelected(false);
            button.refreshAppearance();
        }
    }

    /**
     * Returns nine numbers in random order. Two of them, left and right, always add up to
     * targetNum; the other seven are drawn from the same range.
     */
    public static ArrayList<Integer> makeNumberSet(int rule, int level, int targetNum) {
        final int MAX_BUTTON_NUM = 9;

        Integer leftNumber = 0;
        Integer rightNumber = 0;

        ArrayList<Integer> numbers = new ArrayList<Integer>();

        ArrayList<Integer> correctAnswers = new ArrayList<Integer>();

        // Two numbers that add up to the total
        leftNumber = RandomUtil.randomInt(1, targetNum - 1);
        // The right number is derived rather than drawn, so the pair always sums to the target:
        // with targetNum 12, a draw of 5 gives 7.
        rightNumber = targetNum - leftNumber;
        correctAnswers.add(leftNumber);
        correctAnswers.add(rightNumber);

        for (int i = 0; i < correctAnswers.size(); i++) {
            numbers.add(correctAnswers.get(i));
        }

        // This gives 7 fillers, since correctAnswers holds exactly two entries. Nothing here stops
        // a filler from repeating another value or completing a second pair.
        int restNum = MAX_BUTTON_NUM - correctAnswers.size();
        for (int i = 0; i < restNum; i++) {
            Integer number = RandomUtil.randomInt(1, targetNum - 1);

            numbers.add(number);
        }

        Collections.reverse(numbers);

        // The returned order comes from shuffledCopy, so callers cannot rely on the answer pair
        // sitting at any position.
        return RandomUtil.shuffledCopy(numbers);
    }

    /**
     * Adds getNum of each selected button. An empty list or no selection gives 0, and selected
     * buttons 4 and 8 give 12.
     */
    public static int sumSelected(ArrayList<PlusPushButton> buttons) {
        int selectedValue = 0;
        for (int index = 0; index < buttons.size(); index++) {
            PlusPushButton button = buttons.get(index);

            if (button.isSelected()) {
                selectedValue += button.getNum();
            }
        }

        return selectedValue;
    }

    public static ArrayList<Integer> shuffledColorIds() {
        return RandomUtil.shuffledCopy(colorIds);
    }

    /**
     * The group, not the raw level, is passed on: getMaxValue and getMinValue compare their
     * level argument with LEVEL1..LEVEL3. Example: rule 2, level 6 gives group 2, minimum 13,
     * maximum 16.
     */
    public static int randomAnswer(int rule, int level, int lastAnswer) {
        int group = groupOf(level);

        int maxValue = getMaxValue(rule, group);
        int minValue = getMinValue(rule, group);

        return RandomUtil.randomIntExcluding(minValue, maxValue, lastAnswer);
    }

    /**
     * The minimums are 5, 10, 13 for rule 1, 10, 13, 17 for rule 2 and 10, 21, 31 for any other
     * rule. Any level other than 1 or 2 takes the third value, so passing raw level 6 instead of
     * group 2 yields the third-tier minimum.
     */
    public static int getMinValue(int rule, int level) {
        int minLimit = 0;

        if (rule == 1) {
            if (level == LEVEL1) {
                minLimit = 5;
            } else if (level == LEVEL2) {
                minLimit = 10;
            } else {
                minLimit = 13;
            }
        } else if (rule == 2) {
            if (level == LEVEL1) {
                minLimit = 10;
            } else if (level == LEVEL2) {
                minLimit = 13;
            } else {
                minLimit = 17;
            }
        } else {
            if (level == LEVEL1) {
                minLimit = 10;
            } else if (level == LEVEL2) {
                minLimit = 21;
            } else {
                minLimit = 31;
            }
        }

        return minLimit;
    }

    /**
     * The maximums are 9, 12, 15 for rule 1, 12, 16, 20 for rule 2 and 20, 30, 50 for any other
     * rule. Each is above its matching minimum; rule 3 in group 3 spans 31 to 50.
     */
    public static int getMaxValue(int rule, int level) {
        int maxValue = 0;

        if (rule == 1) {
            if (level == LEVEL1) {
                maxValue = 9;
            } else if (level == LEVEL2) {
                maxValue = 12;
            } else {
                maxValue = 15;
            }
        } else if (rule == 2) {
            if (level == LEVEL1) {
                maxValue = 12;
            } else if (level == LEVEL2) {
                maxValue = 16;
            } else {
                maxValue = 20;
            }
        } else {
            if (level == LEVEL1) {
                maxValue = 20;
            } else if (level == LEVEL2) {
                maxValue = 30;
            } else {
                maxValue = 50;
            }
        }

        return maxValue;
    }
}
