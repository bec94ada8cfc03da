/*
 * Checks WheelMath's mapping from a rotation angle to a prize and the range of targets it picks.
 * The paired angles give the first and last degree of each sector. 1837 and 2160 show that whole
 * turns are dropped before the sector is chosen: 1837 - 1800 = 37 falls in the 20-coin sector, and
 * 2160 - 1800 = 360 counts as 0.
 */
package com.norvolin.android.brainfitness.roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

public class WheelMathTest {

    @Test
    public void sectorsAndPrizesFollowTheAngleOfOneTurn() {
        float[] angles = {0f, 35.9f, 36f, 143f, 144f, 197f, 198f, 269f, 270f, 359f, 1837f, 2160f};
        int[] prizes = {100, 100, 20, 20, 80, 80, 50, 50, 30, 30, 20, 100};
        for (int i = 0; i < angles.length; i++) {
            assertEquals("angle " + angles[i], prizes[i], WheelMath.prizeFor(angles[i]));
        }
    }

    @Test
    public void theTargetIsFiveTurnsPlusAnAngleAwayFromTheBorders() {
        ArrayList<Integer> borders = WheelMath.borderAngles();
        for (int i = 0; i < 2000; i++) {
            float target = WheelMath.pickTargetAngle();
            assertTrue(String.valueOf(target), target >= 1800f && target <= 2159f);
            // The cast truncates, so only the whole degrees of the target are compared with the
            // integer border list.
            int angle = (int) (target - 1800f);
            assertFalse(String.valueOf(angle), borders.contains(angle));
        }
    }
}
