/*
 * Plays the ball game from start to finish: it picks normal on the door screen, then plays five
 * rounds, each waiting for the balls to stop, finding the ball left in the box by its position and
 * tapping a button of that colour, wrong on purpose in round 2, and it closes on the result screen
 * with the stored score, best score and coins. The Games2Screens helpers advance the main looper,
 * fetch the intents an activity started, load sounds and show mark screens, so every step depends
 * on the clock advancing between them. A second test times the waits between ball pairs to show
 * they don't hold the main thread.
 */
package com.norvolin.android.brainfitness.observe;

import static com.norvolin.android.brainfitness.Games2Screens.idle;
import static com.norvolin.android.brainfitness.Games2Screens.waitForStart;
import static com.norvolin.android.brainfitness.Games2Screens.loadSounds;
import static com.norvolin.android.brainfitness.Games2Screens.showMark;
import static com.norvolin.android.brainfitness.Games2Screens.started;
import static com.norvolin.android.brainfitness.Games2Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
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

@RunWith(RobolectricTestRunner.class)
public class ObserveGameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aGameFromTheDoorSavesItsScoreAndAddsTenCoins() throws Exception {
        ObserveDoorActivity door = Robolectric.buildActivity(ObserveDoorActivity.class).setup().get();
        assertEquals(app.getString(R.string.observe_name), text(door, R.id.game_name_text_view));
        // Clicking normal must finish the door, and the game is then built from the intent the
        // door started.
        door.findViewById(R.id.normal_difficulity_button).performClick();
        assertTrue(door.isFinishing());
        ActivityController<ObserveActivity> controller = Robolectric.buildActivity(
                ObserveActivity.class, started(door, ObserveActivity.class, -1)).setup();
        ObserveActivity game = controller.get();
        // Pending tasks run first, sounds are loaded, and 3000 ms pass so the countdown ends
        // before round 1 is read.
        idle(0);
        loadSounds(controller, "sounds");
        idle(3000);

        for (int round = 1; round <= 5; round++) {
            assertEquals(round + " / 5", text(game, R.id.set_num_text_view));
            View first = button(game, 0);
            // The first button stays selected while the balls move, so the test polls every 500 ms
            // and gives up after 120 s.
            for (int waited = 0; first.isSelected(); waited += 500) {
                assertTrue("the balls never stopped", waited < 120000);
                idle(500);
            }
            String left = colour(ballLeftInTheBox(game));
            // Only round 2 is answered wrong, giving one wrong mark and four right ones.
            boolean answerRight = round != 2;
            View tapped = null;
            for (int i = 0; i < 4; i++) {
                // Takes the last button whose colour match equals answerRight, meaning the
                // matching button or, in round 2, any button that doesn't match.
                if (colour(button(game, i)).equals(left) == answerRight) {
                    tapped = button(game, i);
                }
            }
            assertNotNull(tapped);
            // The answer buttons are driven by a touch-down event rather than performClick.
            tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            Intent mark = started(game, MarkActivity.class, 1);
            // Mark type 1 means right and 2 means wrong.
            int expected = answerRight ? 1 : 2;
            assertEquals(expected, MarkArgs.getMarkType(mark.getExtras()).intValue());
            // Only rounds 1 and 2 show the mark screen itself, which covers one right and one
            // wrong mark; later rounds return the mark result directly.
            if (round <= 2) {
                assertEquals(expected, showMark(game, mark));
            } else {
                shadowOf(game).receiveResult(mark, Activity.RESULT_OK, new Intent().putExtras(MarkArgs.toBundle(expected)));
            }
            // The box opens on the ball that was left in it.
            assertEquals(left, colour(game.findViewById(R.id.box_button)));
            // Waits 4300 ms for the next round to begin, except after round 5, where waitForStart
            // takes over.
            idle(round < 5 ? 4300 : 0);
        }
        assertEquals("4", text(game, R.id.right_set_num_text_view));

        waitForStart(game);
        Intent result = started(game, ObserveResultActivity.class, 2);
        // Right answers in rounds 1, 3, 4 and 5 score round + 4 each.
        assertEquals(29f, ResultBundles.getScore(result.getExtras()), 0f);
        ObserveResultActivity resultScreen = Robolectric.buildActivity(ObserveResultActivity.class, result).setup().get();
        assertEquals("29", text(resultScreen, R.id.score_text_view));
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // The same 29 must be stored as today's score and as the best score at difficulty 2.
        assertEquals(29f, new ScoreService(app).findScore(6, 2, today).getScore(), 0f);
        assertEquals(29f, new BestScoreService(app).findBestScore(6, 2).getScore(), 0f);
        // With no earlier games in the fresh test data, one finished game gives exactly ten coins.
        assertEquals(10, CoinManager.getCoins(app));
        assertEquals("10", text(resultScreen, R.id.toolbar_coin_num_text));
    }

    @Test
    public void theWaitBeforeTheNextPairOfBallsDoesNotHoldTheScreen() throws Exception {
        // Starts the game at difficulty 1 straight from an intent, skipping the door screen.
        ActivityController<ObserveActivity> controller = Robolectric.buildActivity(ObserveActivity.class,
                new Intent(app, ObserveActivity.class).putExtras(DifficultyBundles.toBundle(1))).setup();
        idle(0);
        loadSounds(controller, "sounds");
        idle(3000);
        // Round 2's first pair rolls; pairs 2 to 4 are started as each end would start them. Each
        // waits 300 ms first, and the main thread must not be held for those 900 ms.
        controller.get().nextRound();
        long start = System.nanoTime();
        for (int pair = 2; pair <= 4; pair++) {
            controller.get().showNextBall();
        }
        // 600 000 000 ns is 0.6 s, less than the 900 ms that three blocking 300 ms waits would
        // take.
        assertTrue(System.nanoTime() - start < 600_000_000L);
    }

    private static View button(Activity game, int i) {
        // The four answer buttons are found by the names push_button0 to push_button3.
        return game.findViewById(game.getResources().getIdentifier("push_button" + i, "id", game.getPackageName()));
    }

    /** The one ball that rolled into the middle of the box and did not roll out. */
    private static View ballLeftInTheBox(Activity game) {
        ViewGroup balls = game.findViewById(R.id.movable_ball_layout);
        // A ball that stopped in the middle sits at (layout width − ball size) / 2, so a 1000 px
        // layout with a 100 px ball puts it at 450.
        float middle = (balls.getWidth() - game.getResources().getDimension(R.dimen.observe_movable_ball_dp)) / 2f;
        View left = null;
        for (int i = 0; i < balls.getChildCount(); i++) {
            // Each child of the ball layout wraps the ball as its first child, and the ball's
            // translationX gives its place.
            View ball = ((ViewGroup) balls.getChildAt(i)).getChildAt(0);
            if (Math.abs(ball.getTranslationX() - middle) < 1f) {
                // Within 1 px of the middle counts, and a second ball found there fails the test,
                // so exactly one ball must be left.
                assertEquals(null, left);
                left = ball;
            }
        }
        assertNotNull(left);
        return left;
    }

    /** The colour word the view's picture is named with (blue_ball, blue_metal_button, blue_metal_box). */
    private static String colour(View view) {
        int picture = shadowOf(view.getBackground()).getCreatedFromResId();
        // Reads the background's resource name through the Robolectric shadow and keeps the part
        // before the first underscore.
        return view.getResources().getResourceEntryName(picture).split("_")[0];
    }
}
