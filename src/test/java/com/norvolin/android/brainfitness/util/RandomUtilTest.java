/*
 * Samples RandomUtil repeatedly to check that ranges include both ends. 3..5 can give 5, and
 * excluding 3 and 4 leaves only 5. The shuffle tests check that shuffledRange holds each value
 * exactly once and that shuffledCopy can both keep and swap a pair.
 */
package com.norvolin.android.brainfitness.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RandomUtilTest {

    @Test
    public void randomValuesStayInTheirRangeAndAvoidWhatIsExcluded() {
        for (int i = 0; i < 200; i++) {
            int value = RandomUtil.randomInt(3, 5);
            assertTrue(value >= 3 && value <= 5);
            assertNotEquals(4, RandomUtil.randomIntExcluding(3, 5, 4));
            assertEquals(5, RandomUtil.randomExcluding(3, 5, new ArrayList<>(Arrays.asList(3, 4))));
        }
    }

    @Test
    public void shuffledRangeHoldsEachValueOnce() {
        ArrayList<Integer> shuffled = RandomUtil.shuffledRange(1, 9);
        shuffled.sort(null);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9), shuffled);
    }

    @Test
    public void aShuffleOfTwoGivesBothOrders() {
        ArrayList<Integer> pair = new ArrayList<>(Arrays.asList(1, 2));
        boolean swapped = false, kept = false;
        // If both orders are equally likely, all 200 tries landing on the same order has a chance
        // of 2 × 2^-200 = 2^-199.
        for (int i = 0; i < 200; i++) {
            ArrayList<Integer> shuffled = RandomUtil.shuffledCopy(pair);
            swapped |= shuffled.equals(Arrays.asList(2, 1));
            kept |= shuffled.equals(pair);
        }
        assertTrue(swapped && kept);
    }
}
