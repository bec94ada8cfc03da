/*
 * Checks the math game's rules without any screens. It covers which operators each question draws,
 * the ranges of the operands and how answers are computed with multiply and divide before add and
 * subtract. It also checks how the score of seconds plus a penalty per wrong answer updates
 * today's best and the all-time best. Operator codes are 1 add, 2 subtract, 3 multiply and 4
 * divide.
 */
package com.norvolin.android.brainfitness.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MathRulesTest {

    @Test
    public void questionsOneToThreeAddOrSubtractAndFourAndFiveMultiplyOrDivide() {
        // The operators are drawn at random, so every difficulty and question pair is tried 50
        // times.
        for (int i = 0; i < 50; i++) {
            for (int difficulty = 1; difficulty <= 3; difficulty++) {
                for (int question = 1; question <= 5; question++) {
                    ArrayList<Integer> operators = EquationHelper.chooseOperators(difficulty, question);
                    // Difficulty 3 draws two operators and the others draw one.
                    assertEquals(difficulty == 3 ? 2 : 1, operators.size());
                    int first = operators.get(0);
                    assertTrue(question <= 3 ? first == 1 || first == 2 : first == 3 || first == 4);
                    if (difficulty == 3) {
                        int second = operators.get(1);
                        assertTrue(second == 1 || second == 2);
                    }
                }
            }
        }
    }

    @Test
    public void operandsKeepEveryAnswerWholeAndNotNegative() {
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            // Reset for each difficulty, so the first question of each has no earlier operands to
            // compare with.
            ArrayList<Integer> previous = new ArrayList<>();
            for (int i = 0; i < 300; i++) {
                int question = i % 5 + 1;
                ArrayList<Integer> operators = EquationHelper.chooseOperators(difficulty, question);
                ArrayList<Integer> operands = EquationHelper.generateOperands(difficulty, question, operators, previous);
                int a = operands.get(0);
                int b = operands.get(1);
                int op = operators.get(0);
                assertTrue(b >= 2 && b <= (question <= 3 ? 8 : 4));
                assertNotEquals(a, b);
                // The sizes match only once an earlier question exists at this difficulty; on the
                // first pass the list is empty.
                if (previous.size() == operands.size()) {
                    // the second unknown never repeats the previous question's
                    assertNotEquals(previous.get(1).intValue(), b);
                }
                if (op == 2) {
                    // Subtraction keeps A above B, multiplication keeps A between 2 and 5, and
                    // division makes A exactly two or three times B, so the quotient is 2 or 3.
                    assertTrue(a > b);
                } else if (op == 3) {
                    assertTrue(a >= 2 && a <= 5);
                } else if (op == 4) {
                    assertTrue(a == b * 2 || a == b * 3);
                }
                int answer = EquationHelper.computeAnswer(difficulty, operators, operands);
                if (difficulty == 3) {
                    int c = operands.get(2);
                    int firstPair = (int) EquationHelper.applyOperator(a, op, b);
                    // When the second operator subtracts, C is at most A op B, so the answer never
                    // drops below zero; otherwise C follows the range of B.
                    assertTrue(c >= 1 && c <= (operators.get(1) == 2 ? firstPair : question <= 3 ? 8 : 4));
                    assertTrue(answer >= 0);
                } else {
                    assertTrue(answer > 0);
                }
                previous = operands;
            }
        }
    }

    @Test
    public void answersFollowTheOperatorsWithTimesAndDivideFirst() {
        // Single operators: 9 - 4 = 5 and 12 / 4 = 3.
        assertEquals(5, EquationHelper.computeAnswer(1, list(2), list(9, 4)));
        assertEquals(3, EquationHelper.computeAnswer(2, list(4), list(12, 4)));
        // Two operators: 6 x 3 - 4 = 14, 8 / 2 + 5 = 9, and 9 - 4 + 3 = 8 from left to right.
        assertEquals(14, EquationHelper.computeAnswer(3, list(3, 2), list(6, 3, 4)));
        assertEquals(9, EquationHelper.computeAnswer(3, list(4, 1), list(8, 2, 5)));
        assertEquals(8, EquationHelper.computeAnswer(3, list(2, 1), list(9, 4, 3)));
        // 2 + 3 x 4 gives 14 rather than the left-to-right 20, so multiplication binds first.
        assertEquals(14, (int) EquationHelper.evaluate(2, 1, 3, 3, 4));
    }

    private static ArrayList<Integer> list(Integer... values) {
        // Wraps the values in a mutable ArrayList, the type these EquationHelper calls are given.
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void scoreIsSecondsPlusTenPerWrongAndOnlyALowerOneReplacesTodaysBest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 12.5 s and 2 wrong give 32.5: today's first score, above the stored all-time 5.0
        assertEquals(app.getString(R.string.todays_best_score_update), Games3Steps.resultTitle(
                MathResultActivity.class, 8, ResultBundle.createResultBundle(1, 12500L, 5, 3, 2)));
        // The first value follows today's score and the second the all-time best.
        assertArrayEquals(new float[] {32.5f, 5f}, Games3Steps.stored(8), 1e-4f);
        // 40 s and none wrong give 40.0: no record changes
        assertEquals(app.getString(R.string.games3_result_score_title), Games3Steps.resultTitle(
                MathResultActivity.class, 8, ResultBundle.createResultBundle(1, 40000L, 5, 5, 0)));
        assertArrayEquals(new float[] {32.5f, 5f}, Games3Steps.stored(8), 1e-4f);
        // 10 s and 1 wrong give 20.0: a new best of the day
        Games3Steps.resultTitle(MathResultActivity.class, 8, ResultBundle.createResultBundle(1, 10000L, 5, 4, 1));
        // 20.0 is below 32.5 and replaces today's score, while 5.0 stays the all-time best, since
        // a lower score is the better one here.
        assertArrayEquals(new float[] {20.0f, 5f}, Games3Steps.stored(8), 1e-4f);
        // Each of the three result screens grants 10 coins.
        assertEquals(30, CoinManager.getCoins(app));
    }
}
