/*
 * Checks the arrow game's rules through ArrowBoardFactory and ArrowBoard. It covers which swipe
 * counts for a board's colour and its two direction codes, how difficulty and set number shape
 * random boards, and how many arrows a board gets and how fast they move. It also checks the
 * 45-degree paths of diagonal arrows and how a result becomes a score and a stored record. The
 * swipe checks build boards with a null context, so isCorrectSwipe runs without resources; the
 * other tests use the Robolectric application.
 */
package com.norvolin.android.brainfitness.arrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrowRulesTest {

    /**
     * Fixes every constructor argument except colour and the two direction codes, so neighbouring
     * swipe checks below differ only in those.
     */
    private static ArrowBoard board(int colour, int moving, int pointing) {
        return new ArrowBoard(null, colour, moving, pointing, 300, 400, 30, 30, 1f);
    }

    @Test
    public void blueIsJudgedByWhereArrowsPointAndYellowByWhereTheyMove() {
        // blue, moving left, pointing right: only a right swipe counts
        assertTrue(ArrowBoardFactory.isCorrectSwipe(50f, 5f, board(1, 1, 2)));
        assertFalse(ArrowBoardFactory.isCorrectSwipe(-50f, 5f, board(1, 1, 2)));
        // yellow, moving left, pointing right: only a left swipe counts
        assertTrue(ArrowBoardFactory.isCorrectSwipe(-50f, 5f, board(2, 1, 2)));
        assertFalse(ArrowBoardFactory.isCorrectSwipe(50f, 5f, board(2, 1, 2)));
        // a straight direction needs its axis to dominate
        assertTrue(ArrowBoardFactory.isCorrectSwipe(10f, -40f, board(1, 4, 3)));
        // Both signs fit up-right, but the horizontal 50 outweighs the vertical 40, so the swipe
        // fails for a board that wants up.
        assertFalse(ArrowBoardFactory.isCorrectSwipe(50f, -40f, board(1, 4, 3)));
        assertTrue(ArrowBoardFactory.isCorrectSwipe(-5f, 40f, board(2, 4, 3)));
        // diagonals check only the two signs
        assertTrue(ArrowBoardFactory.isCorrectSwipe(-80f, -5f, board(1, 1, 5)));
        assertTrue(ArrowBoardFactory.isCorrectSwipe(5f, -80f, board(1, 1, 6)));
        assertTrue(ArrowBoardFactory.isCorrectSwipe(-5f, 80f, board(2, 7, 1)));
        // Even (5, 5) passes for down-right, since diagonals need no dominant axis, while a
        // negative y fails the same board.
        assertTrue(ArrowBoardFactory.isCorrectSwipe(5f, 5f, board(2, 8, 1)));
        assertFalse(ArrowBoardFactory.isCorrectSwipe(5f, -5f, board(2, 8, 1)));
    }

    @Test
    public void boardsFollowTheDifficultyAndTheSetNumber() {
        Context context = RuntimeEnvironment.getApplication();
        boolean easyYellow = false;
        boolean hardDiagonal = false;
        // Sixty draws of each kind make it all but certain that a yellow easy board and a diagonal
        // hard board each turn up at least once, while the per-board assertions must hold on every
        // draw.
        for (int i = 0; i < 60; i++) {
            // easy, sets 1-2: always blue, straight directions only
            ArrowBoard first = ArrowBoardFactory.createBoard(context, 1, 2, 320, 300, 40, 40);
            assertEquals(1, first.getColor());
            assertTrue(first.getMoveDirection() <= 4 && first.getPointDirection() <= 4);
            assertNotEquals(first.getMoveDirection(), first.getPointDirection());
            // easy, later sets: yellow may come, still straight
            ArrowBoard later = ArrowBoardFactory.createBoard(context, 1, 7, 320, 300, 40, 40);
            easyYellow |= later.getColor() == 2;
            assertTrue(later.getMoveDirection() <= 4 && later.getPointDirection() <= 4);
            // hard, sets 7-10: diagonals come
            ArrowBoard hard = ArrowBoardFactory.createBoard(context, 3, 7, 320, 300, 40, 40);
            assertNotEquals(hard.getMoveDirection(), hard.getPointDirection());
            hardDiagonal |= hard.getMoveDirection() > 4 || hard.getPointDirection() > 4;
        }
        assertTrue(easyYellow);
        assertTrue(hardDiagonal);

        // twice as many arrows as lanes, each moving at width / 3500 (easy) or / 2500 (hard) px per ms
        ArrowBoard left = new ArrowBoard(context, 1, 1, 2, 320, 300, 40, 40, 1f);
        // Both boards give 16 although the eighth argument drops from 40 to 30 for the downward
        // one, so that argument does not change the count; twice the lanes means 8 lanes, that is
        // 320 / 40.
        assertEquals(16, ArrowBoardFactory.countArrows(left));
        // downward arrows are spread across the width too
        ArrowBoard down = new ArrowBoard(context, 1, 4, 2, 320, 300, 40, 30, 1f);
        assertEquals(16, ArrowBoardFactory.countArrows(down));
        // Worked values: 320 / 3500 ≈ 0.0914 px per ms on easy and 320 / 2500 = 0.128 on hard,
        // compared within 1e-6.
        assertEquals(320f / 3500f, ArrowBoardFactory.createBoard(context, 1, 1, 320, 300, 40, 40).getSpeed(), 1e-6);
        assertEquals(320f / 2500f, ArrowBoardFactory.createBoard(context, 3, 1, 320, 300, 40, 40).getSpeed(), 1e-6);
    }

    @Test
    public void diagonalArrowsTravelAtFortyFiveDegrees() {
        Context context = RuntimeEnvironment.getApplication();
        ArrowBoard board = new ArrowBoard(context, 1, 8, 2, 300, 300, 30, 30, 1f);
        // a square board turned by 45 degrees is sqrt(2) times as wide
        assertEquals(424, board.getRotatedWidth());
        for (int code = 5; code <= 8; code++) {
            ArrowBoard diagonal = new ArrowBoard(context, 1, code, 2, 300, 300, 30, 30, 1f);
            ArrowBallAnimator arrow = ArrowBoardFactory.createArrow(context, diagonal, 3, 20);
            int dx = arrow.getEndX() - arrow.getStartX();
            int dy = arrow.getEndY() - arrow.getStartY();
            // The horizontal and vertical spans of each diagonal path must match within 2 px,
            // which allows for rounding of the integer end points.
            assertEquals("code " + code, Math.abs(dx), Math.abs(dy), 2);
            // and the way the code names: 5 up-left, 6 up-right, 7 down-left, 8 down-right
            assertEquals(code == 6 || code == 8, dx > 0);
            assertEquals(code == 7 || code == 8, dy > 0);
        }
    }

    @Test
    public void scoreIsSecondsPlusThreePerWrongAndOnlyALowerOneReplacesTodaysBest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 12.5 s and 2 wrong give 18.5: today's first score, above the stored all-time 5.0
        assertEquals(app.getString(R.string.todays_best_score_update), Games3Steps.resultTitle(
                ArrowResultActivity.class, 7, ResultBundles.createBundle(1, 12500L, 10, 8, 2)));
        assertArrayEquals(new float[] {18.5f, 5f}, Games3Steps.stored(7), 1e-4f);
        // 20 s and none wrong give 20.0: no record changes
        assertEquals(app.getString(R.string.games3_result_score_title), Games3Steps.resultTitle(
                ArrowResultActivity.class, 7, ResultBundles.createBundle(1, 20000L, 10, 10, 0)));
        assertArrayEquals(new float[] {18.5f, 5f}, Games3Steps.stored(7), 1e-4f);
        // 10 s and 1 wrong give 13.0: a new best of the day
        Games3Steps.resultTitle(ArrowResultActivity.class, 7, ResultBundles.createBundle(1, 10000L, 10, 9, 1));
        assertArrayEquals(new float[] {13.0f, 5f}, Games3Steps.stored(7), 1e-4f);
        // Robolectric starts each test with empty preferences, so the 30 coins are what these
        // three results added together.
        assertEquals(30, CoinManager.getCoins(app));
    }
}
