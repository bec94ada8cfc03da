/*
 * Checks BallColorPicker, the colour rules behind each Quick Sort round, and the score records
 * kept by QuickSortResultActivity. The first test replays forty rounds for each difficulty,
 * picking colours the way the game does. It lights real panel views with those colours and checks
 * that the ball colour picked from them matches exactly one side. The second test feeds three
 * results through Games3Steps and reads back today's stored value and the all-time stored value
 * for game 9.
 */
package com.norvolin.android.brainfitness.quick_sort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSortRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each colour becomes a panel that is coloured, lit and turned on, because pickRandomColorId
     * and isAnswerMatch work on panels, not on plain colour lists.
     */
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
            // toCategory gives the panels per side: 1 for easy, 2 for normal, 3 for hard, as
            // asserted.
            int panels = BallColorPicker.toCategory(difficulty);
            assertEquals(difficulty, panels);
            // Empty at first, so the first round's left colours have nothing to avoid.
            ArrayList<Integer> previousLeft = new ArrayList<>();
            for (int round = 0; round < 40; round++) {
                // as QuickSortActivity.setupRound: new left colours avoid the previous left ones,
                // right colours avoid the new left ones
                ArrayList<Integer> left = BallColorPicker.pickUniqueColors(panels, previousLeft);
                ArrayList<Integer> right = BallColorPicker.pickUniqueColors(panels, left);
                HashSet<Integer> all = new HashSet<>(left);
                all.addAll(right);
                // 2 × panels distinct colours means no repeat within a side or across sides; hard
                // needs six.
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
                // This round's left colours become the ones the next round must avoid.
                previousLeft = left;
            }
        }
    }

    @Test
    public void scoreIsSecondsPlusThreePerWrongAndOnlyALowerOneReplacesTodaysBest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 12.5 s and 2 wrong give 18.5: today's first score, above the stored all-time 5.0
        assertEquals(app.getString(R.string.todays_best_score_update), Games3Steps.resultTitle(
                QuickSortResultActivity.class, 9, ResultBundles.createResultBundle(1, 12500L, 15, 13, 2)));
        // stored returns {today's score, all-time best}; 18.5 is above 5.0, so only today's value
        // is set.
        assertArrayEquals(new float[] {18.5f, 5f}, Games3Steps.stored(9), 1e-4f);
        // 20 s and none wrong give 20.0: no record changes
        assertEquals(app.getString(R.string.games3_result_score_title), Games3Steps.resultTitle(
                QuickSortResultActivity.class, 9, ResultBundles.createResultBundle(1, 20000L, 15, 15, 0)));
        // 20.0 is above today's 18.5, so neither value changes.
        assertArrayEquals(new float[] {18.5f, 5f}, Games3Steps.stored(9), 1e-4f);
        // 10 s and 1 wrong give 13.0: a new best of the day
        Games3Steps.resultTitle(QuickSortResultActivity.class, 9, ResultBundles.createResultBundle(1, 10000L, 15, 14, 1));
        assertArrayEquals(new float[] {13.0f, 5f}, Games3Steps.stored(9), 1e-4f);
        // Three results at ten coins each make 30.
        assertEquals(30, CoinManager.getCoins(app));
    }
}
