/*
 * Checks the pure rules of the Plus game in PlusLevelRules: which target numbers a difficulty and
 * round may draw, the nine-number sets offered for a target, and the sum of the selected buttons.
 * The random methods run in loops of many draws, so one lucky draw cannot pass a test. The
 * Robolectric runner is there because PlusPushButton is a real view built from the application
 * context.
 */
package com.norvolin.android.brainfitness.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlusLevelRulesTest {

    @Test
    public void targetsLieInTheRangeOfDifficultyAndRoundAndDifferFromTheLastOne() {
        // {difficulty, round, min, max}: rounds 1-4, 5-7 and 8-10 form the three groups.
        int[][] table = {
                {1, 1, 5, 9}, {1, 4, 5, 9}, {1, 5, 10, 12}, {1, 7, 10, 12}, {1, 8, 13, 15}, {1, 10, 13, 15},
                {2, 1, 10, 12}, {2, 6, 13, 16}, {2, 9, 17, 20},
                {3, 2, 10, 20}, {3, 5, 21, 30}, {3, 10, 31, 50}};
        // Each row is drawn 200 times in a chain, and each target is fed back as the last value,
        // so the range rule and the never-repeat rule are both checked across consecutive draws.
        for (int[] row : table) {
            // Starting last at the range minimum means the first draw must also avoid it: row {1,
            // 1, 5, 9} may only give 6 to 9 first.
            int last = row[2];
            for (int i = 0; i < 200; i++) {
                int target = PlusLevelRules.randomAnswer(row[0], row[1], last);
                assertTrue(Arrays.toString(row) + " " + target, target >= row[2] && target <= row[3]);
                assertNotEquals(last, target);
                last = target;
            }
        }
    }

    @Test
    public void nineNumbersBelowTheTargetHoldAPairThatAddsUpToIt() {
        // 5 and 50 are the smallest and largest targets the table above allows; difficulty 3 round
        // 10 is used for every one of them.
        for (int target = 5; target <= 50; target++) {
            ArrayList<Integer> numbers = PlusLevelRules.makeNumberSet(3, 10, target);
            assertEquals(9, numbers.size());
            boolean pair = false;
            for (int i = 0; i < 9; i++) {
                // Every number lies in 1..target-1, so for target 5 only 1 to 4 may appear, and
                // 1+4 or 2+3 must be among them.
                assertTrue(numbers.get(i) >= 1 && numbers.get(i) <= target - 1);
                // j starts after i, so a number is never paired with itself; target 10 from 5+5
                // needs two separate 5s in the list.
                for (int j = i + 1; j < 9; j++) {
                    pair |= numbers.get(i) + numbers.get(j) == target;
                }
            }
            assertTrue("target " + target + " " + numbers, pair);
        }
    }

    @Test
    public void onlySelectedButtonsCountTowardsTheSum() {
        ArrayList<PlusPushButton> buttons = new ArrayList<>();
        int[] nums = {3, 4, 8};
        for (int num : nums) {
            PlusPushButton button = new PlusPushButton(RuntimeEnvironment.getApplication());
            button.setup(num, 1, false);
            buttons.add(button);
        }
        // No button is selected yet, so the sum is 0 rather than 3+4+8 = 15.
        assertEquals(0, PlusLevelRules.sumSelected(buttons));
        buttons.get(0).setSelected(true);
        buttons.get(2).setSelected(true);
        // 3 + 8 = 11; the unselected 4 is left out.
        assertEquals(11, PlusLevelRules.sumSelected(buttons));
    }
}
