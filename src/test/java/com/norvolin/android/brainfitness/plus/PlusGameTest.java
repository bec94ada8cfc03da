/*
 * Plays the plus game from start to finish on easy: each of ten rounds shows a target and nine
 * number buttons, and the test answers right once by tapping a pair that adds up to the target,
 * answers wrong once by tapping numbers past it, and passes every other round. It then checks the
 * right, wrong and pass counts, the stored score, the coins and the shared TapCounter, and shows
 * that retry on the result screen starts the game again from round 1. The marks array steers which
 * kind of answer each round gets, and a second test checks that leaving during the countdown stops
 * it.
 */
package com.norvolin.android.brainfitness.plus;

import static com.norvolin.android.brainfitness.Games2Screens.idle;
import static com.norvolin.android.brainfitness.Games2Screens.waitForStart;
import static com.norvolin.android.brainfitness.Games2Screens.loadSounds;
import static com.norvolin.android.brainfitness.Games2Screens.showMark;
import static com.norvolin.android.brainfitness.Games2Screens.started;
import static com.norvolin.android.brainfitness.Games2Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlusGameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aGameFromTheDoorSavesItsScoreAndAddsTenCoins() throws Exception {
        PlusDoorActivity door = Robolectric.buildActivity(PlusDoorActivity.class).setup().get();
        assertEquals(app.getString(R.string.plus_name), text(door, R.id.game_name_text_view));
        door.findViewById(R.id.easy_difficulity_button).performClick();
        assertTrue(door.isFinishing());
        ActivityController<PlusActivity> controller =
                Robolectric.buildActivity(PlusActivity.class, started(door, PlusActivity.class, -1)).setup();
        PlusActivity game = controller.get();
        loadSounds(controller, "soundPlayer");
        idle(3000);

        // Counts the marks received by type: 1 right, 2 wrong, 3 pass; index 0 is unused.
        int[] marks = new int[4];
        for (int round = 1; round <= 10; round++) {
            assertEquals(round + " / 10", text(game, R.id.set_num_text_view));
            int target = Integer.parseInt(text(game, R.id.question_value_button));
            ArrayList<PlusPushButton> buttons = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                buttons.add((PlusPushButton) game.findViewById(game.getResources().getIdentifier(
                        "push_button" + i, "id", app.getPackageName())));
            }
            // The first round is answered right; later rounds try a wrong answer until one works,
            // and 0 from tapOver or from a finished script means pass.
            int expected = marks[1] == 0 ? tapPair(buttons, target) : marks[2] == 0 ? tapOver(buttons, target) : 0;
            if (expected == 0) {
                game.findViewById(R.id.pass_button).performClick();
                expected = 3;
            }
            Intent mark = started(game, MarkActivity.class, 1);
            assertEquals(expected, MarkArgs.getMarkType(mark.getExtras()).intValue());
            // The mark screen is shown only for the first right and first wrong mark; passes and
            // repeats return the mark result directly, and the postfix ++ counts the mark after
            // the check.
            if (marks[expected]++ == 0 && expected != 3) {
                assertEquals(expected, showMark(game, mark));
            } else {
                shadowOf(game).receiveResult(mark, Activity.RESULT_OK, new Intent().putExtras(MarkArgs.toBundle(expected)));
            }
        }
        // Confirms that tapOver found a way past the target in some round.
        assertEquals(1, marks[1]);
        assertEquals(1, marks[2]);

        waitForStart(game);
        Intent result = started(game, PlusResultActivity.class, 2);
        Bundle extras = result.getExtras();
        assertEquals(1, ResultExtras.getRightSetNum(extras).intValue());
        assertEquals(1, ResultExtras.getWrongSetNum(extras).intValue());
        assertEquals(8, ResultExtras.getPassSetNum(extras).intValue());
        // The shared TapCounter is reset and given one tap before the result screen is built, and
        // must still be active afterwards.
        TapCounter.getInstance().reset();
        TapCounter.getInstance().increment();
        PlusResultActivity resultScreen = Robolectric.buildActivity(PlusResultActivity.class, result).setup().get();

        // Play time in seconds plus 7.5 for each of the nine rounds not answered right, so 40 s of
        // play gives 107.5.
        float score = ResultExtras.getProcessTime(extras) / 1000f + 7.5f * 9;
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        assertEquals(score, new ScoreService(app).findScore(4, 1, today).getScore(), 0.001f);
        assertEquals(score, new BestScoreService(app).findBestScore(4, 1).getScore(), 0.001f);
        assertEquals(10, CoinManager.getCoins(app));
        assertEquals("10", text(resultScreen, R.id.toolbar_coin_num_text));
        assertTrue(TapCounter.getInstance().isActive());

        // Retry hands the result back and the game counts down to round 1 again.
        resultScreen.findViewById(R.id.retry_button).performClick();
        assertTrue(resultScreen.isFinishing());
        shadowOf(game).receiveResult(result, shadowOf(resultScreen).getResultCode(), shadowOf(resultScreen).getResultIntent());
        idle(3000);
        assertFalse(game.isFinishing());
        assertEquals("1 / 10", text(game, R.id.set_num_text_view));
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() throws Exception {
        PlusDoorActivity door = Robolectric.buildActivity(PlusDoorActivity.class).setup().get();
        // The shared helper must report that no game steps are left after the door is left during
        // the countdown.
        assertFalse(Games3Steps.stepsLeftAfterLeavingTheCountdown(door, PlusActivity.class));
    }

    /** Taps the two buttons that add up to the target: a right answer. */
    private static int tapPair(ArrayList<PlusPushButton> buttons, int target) {
        // Tries every pair i < j of the nine buttons and taps the first pair whose sum hits the
        // target; a round with no such pair fails the test.
        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j < 9; j++) {
                if (buttons.get(i).getNum() + buttons.get(j).getNum() == target) {
                    tap(buttons.get(i));
                    tap(buttons.get(j));
                    return 1;
                }
            }
        }
        throw new AssertionError("no pair adds up to " + target);
    }

    /** Taps buttons, the largest first, until their sum goes over the target: a wrong answer. */
    private static int tapOver(ArrayList<PlusPushButton> buttons, int target) {
        ArrayList<PlusPushButton> order = new ArrayList<>(buttons);
        // Sorts a copy of the buttons from largest number to smallest so the sum passes the target
        // in few taps.
        Collections.sort(order, (a, b) -> b.getNum() - a.getNum());
        ArrayList<PlusPushButton> chosen = new ArrayList<>();
        int sum = 0;
        for (PlusPushButton button : order) {
            // A number is taken while the sum hasn't passed the target and adding it wouldn't land
            // exactly on it: for target 10 with 9, 6 and 1, it takes 9 then 6 for 15 and skips 1.
            if (sum <= target && sum + button.getNum() != target) {
                chosen.add(button);
                sum += button.getNum();
            }
        }
        // If the sum never passes the target, nothing is tapped and the caller passes instead.
        if (sum <= target) {
            return 0;
        }
        for (PlusPushButton button : chosen) {
            tap(button);
        }
        return 2;
    }

    private static void tap(PlusPushButton button) {
        // Each tap is one touch-down event at 0, 0, the same way the ball game's buttons are
        // pressed.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
