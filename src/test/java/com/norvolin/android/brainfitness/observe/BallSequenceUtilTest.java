/*
 * Checks the ball game's pure helpers: the stage table for every difficulty and group, how a game
 * draws its five rounds from that table, colour picking for new balls, matching the answer button
 * against the ball left in the box, and the time limit and score of each round. Balls and buttons
 * are real views built from the application context that Robolectric supplies, and each test
 * builds its own lists, so no state passes between tests.
 */
package com.norvolin.android.brainfitness.observe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BallSequenceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyStageOfTheTableLeavesOneBallInTheBox() {
        // Every one of the three difficulties times three groups must hold exactly four stages.
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            for (int group = 1; group <= 3; group++) {
                ArrayList<BallStage> stages = BallSequenceUtil.parseStage(difficulty, group);
                assertEquals(4, stages.size());
                for (BallStage stage : stages) {
                    // Both lists are made fresh for each stage: all gathers every ball made in the
                    // stage, and inBox holds the balls currently inside, which buildRound updates
                    // in place.
                    ArrayList<BallView> all = new ArrayList<>();
                    ArrayList<BallView> inBox = new ArrayList<>();
                    for (BallStep step : stage.getEntries()) {
                        int before = inBox.size();
                        // Each step is built with a 40 by 40 ball size, and the returned moves
                        // must list exactly plusCount entering and minusCount leaving balls.
                        BallMoves moves = BallSequenceUtil.buildRound(context, step, all, inBox, 40, 40);
                        assertEquals(step.getPlusCount().intValue(), moves.getEnteringBalls().size());
                        assertEquals(step.getMinusCount().intValue(), moves.getLeavingBalls().size());
                        // The box count moves by plus minus minus, so one ball in the box and a
                        // step of +2 −1 leaves two.
                        assertEquals(before + step.getPlusCount() - step.getMinusCount(), inBox.size());
                    }
                    // Whatever the steps, a stage must end with one ball in the box, because that
                    // ball is the answer.
                    assertEquals(1, inBox.size());
                }
            }
        }
    }

    @Test
    public void aGameTakesOneStageOfGroupOneThenTwoEachOfGroupsTwoAndThree() {
        ArrayList<BallStage> rounds = BallSequenceUtil.loadStages(2);
        assertEquals(5, rounds.size());
        for (int i = 0; i < 5; i++) {
            // Round index 0 maps to group 1, indexes 1 and 2 to group 2, and 3 and 4 to group 3.
            int group = i == 0 ? 1 : i < 3 ? 2 : 3;
            boolean found = false;
            for (BallStage stage : BallSequenceUtil.parseStage(2, group)) {
                // Rounds are matched by their step counts rather than by identity, so any of the
                // group's four stages satisfies the check.
                found |= sameSteps(stage, rounds.get(i));
            }
            assertTrue("round " + (i + 1), found);
        }
    }

    @Test
    public void newBallsTakeColoursNotYetUsedInTheRound() {
        ArrayList<BallView> all = new ArrayList<>();
        HashSet<Integer> colours = new HashSet<>();
        // Each pick is added to all before the next one, so four picks must give four different
        // colours.
        for (int i = 0; i < 4; i++) {
            int colour = BallSequenceUtil.pickNextColor(all);
            colours.add(colour);
            all.add(new BallView(context, colour, 40, 40));
        }
        assertEquals(4, colours.size());
        // With four colours already used, a fifth pick must still return an entry of colorIds and
        // not fail.
        assertTrue(BallSequenceUtil.colorIds.contains(BallSequenceUtil.pickNextColor(all)));
    }

    @Test
    public void theAnswerIsTheColourOfTheBallLeftInTheBox() {
        ArrayList<BallView> inBox = new ArrayList<>();
        ObservePushButton button = new ObservePushButton(context);
        button.setup(BallSequenceUtil.colorIds.get(2), false);
        // An empty box never matches, whatever colour the button shows.
        assertFalse(BallSequenceUtil.isMatchingColor(inBox, button));
        inBox.add(new BallView(context, BallSequenceUtil.colorIds.get(2), 40, 40));
        assertTrue(BallSequenceUtil.isMatchingColor(inBox, button));
        // Recolouring the button alone turns the match off, so the check reads the button's
        // current colour.
        button.setColorId(BallSequenceUtil.colorIds.get(0));
        assertFalse(BallSequenceUtil.isMatchingColor(inBox, button));
    }

    @Test
    public void roundsGetFasterOnNormalAndHardAndLaterRightAnswersScoreMore() {
        for (int round = 1; round <= 5; round++) {
            // Easy stays at 8000 ms, while normal loses 250 and hard 500 per round, so round 5
            // gives 7000 and 6000; the score is round + 4, from 5 in round 1 to 9 in round 5.
            assertEquals(8000f, BallSequenceUtil.calcTimeLimit(1, round), 0f);
            assertEquals(8000f - 250 * (round - 1), BallSequenceUtil.calcTimeLimit(2, round), 0f);
            assertEquals(8000f - 500 * (round - 1), BallSequenceUtil.calcTimeLimit(3, round), 0f);
            assertEquals(round + 4f, BallSequenceUtil.calcRoundScore(round), 0f);
        }
    }

    /**
     * Compares the step counts with equals because they are Integer objects, where == would
     * compare references.
     */
    private static boolean sameSteps(BallStage a, BallStage b) {
        if (a.getEntries().size() != b.getEntries().size()) {
            return false;
        }
        for (int i = 0; i < a.getEntries().size(); i++) {
            BallStep x = a.getEntries().get(i);
            BallStep y = b.getEntries().get(i);
            if (!x.getPlusCount().equals(y.getPlusCount()) || !x.getMinusCount().equals(y.getMinusCount())) {
                return false;
            }
        }
        return true;
    }
}
