package com.norvolin.android.brainfitness.quick_sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSortRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayList<QuickSortPanelButton> light(ArrayList<Integer> colours) {
        ArrayList<QuickSortPanelButton> panels = new ArrayList<>();
        for (Integer colour : colours) {
            QuickSortPanelButton panel = new QuickSortPanelButton(context);
            panel.setColorAndLight(colour, true);
            panel.turnOn();
            panels.add(panel);
        }
        return panels;
    }

    @Test
    public void eachRoundLightsDistinctColoursAndTheBallMatchesExactlyOneSide() {
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            int panels = BallColorPicker.toCategory(difficulty);
            assertEquals(difficulty, panels);
            ArrayList<Integer> previousLeft = new ArrayList<>();
            for (int round = 0; round < 40; round++) {
                // as QuickSortActivity.setupRound: new left colours avoid the previous left ones,
                // right colours avoid the new left ones
                ArrayList<Integer> left = BallColorPicker.pickUniqueColors(panels, previousLeft);
                ArrayList<Integer> right = BallColorPicker.pickUniqueColors(panels, left);
                HashSet<Integer> all = new HashSet<>(left);
                all.addAll(right);
                assertEquals(2 * panels, all.size());
                for (Integer colour : left) {
                    assertFalse(previousLeft.contains(colour));
                }
                ArrayList<QuickSortPanelButton> leftPanels = light(left);
                ArrayList<QuickSortPanelButton> rightPanels = light(right);
                QuickSortMovableBallImageView ball = new QuickSortMovableBallImageView(context);
                ball.setColorId(BallColorPicker.pickRandomColorId(leftPanels, rightPanels));
                assertTrue(all.contains(ball.getColorId()));
                // the side that holds the colour is right, the other wrong
                int side = left.contains(ball.getColorId()) ? 1 : 2;
                assertTrue(BallColorPicker.isAnswerMatch(leftPanels, rightPanels, ball, side));
                assertFalse(BallColorPicker.isAnswerMatch(leftPanels, rightPanels, ball, 3 - side));
                previousLeft = left;
            }
        }
    }
}
