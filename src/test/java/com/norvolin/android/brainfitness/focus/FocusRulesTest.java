/*
 * Robolectric tests of the Focus game's rules. They cover how balls are laid out for each
 * difficulty, how balls move and bounce off walls and each other, whether sound and vibration
 * follow the settings, how a pause is handled, and how the result screen scores, stores and
 * forwards a run. Several tests read private fields of BallRenderer, FocusFeedback and
 * FocusActivity through ReflectionHelpers by name, so renaming those fields breaks them.
 * Game-level tests rely on FocusGameTest helpers to start a game, run the main looper and wait for
 * the GL thread. Result tests skip play and build FocusResultActivity straight from FocusArgs
 * through showResult.
 */
package com.norvolin.android.brainfitness.focus;

import static com.norvolin.android.brainfitness.focus.FocusGameTest.GL;
import static com.norvolin.android.brainfitness.focus.FocusGameTest.idle;
import static com.norvolin.android.brainfitness.focus.FocusGameTest.startGame;
import static com.norvolin.android.brainfitness.focus.FocusGameTest.text;
import static com.norvolin.android.brainfitness.focus.FocusGameTest.waitForGlThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;
import com.norvolin.android.brainfitness.database.BestScore;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.FocusGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FocusRulesTest {
    /**
     * One application context shared by the preferences, services, renderer and intents in every
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void twelveBallsFillTheGridWithTheDifficultysColoursNumbersAndSpeeds() {
        // Expectations indexed by difficulty - 1: colour count, lowest number, highest number and
        // base speed. Difficulty 2, for example, expects two colours, numbers 10..99 and a speed
        // from 0.0025 up to 0.0035.
        int[] colours = {4, 2, 1};
        int[] lowest = {1, 10, 10};
        int[] highest = {9, 99, 99};
        float[] speeds = {0.002f, 0.0025f, 0.003f};
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            // The renderer is built with a null first argument and prepareGame is called directly,
            // so the layout is checked without any GL surface.
            BallRenderer renderer = new BallRenderer(null, new FocusFeedback(context, null), difficulty);
            renderer.prepareGame();
            ArrayList<Ball> balls = ReflectionHelpers.getField(renderer, "balls");
            assertEquals(12, balls.size());
            // After prepareGame the first ball in the list is already the current target.
            assertEquals(balls.get(0), ReflectionHelpers.getField(renderer, "currentBall"));
            Set<String> kinds = new HashSet<>();
            Set<Long> cells = new HashSet<>();
            // Sized 5 so colours 1..4 index it directly; slot 0 stays unused.
            int[] perColour = new int[5];
            for (Ball b : balls) {
                assertTrue(b.getColor() >= 1 && b.getColor() <= colours[difficulty - 1]);
                perColour[b.getColor()]++;
                assertTrue(b.getNumber() >= lowest[difficulty - 1] && b.getNumber() <= highest[difficulty - 1]);
                kinds.add(b.getColor() + "/" + b.getNumber());
                // Cell centres x -2/3, 0, 2/3 and y -0.75 .. 0.75 by 0.5, each jittered by at most 0.09.
                long column = Math.round((b.getX() + 2 / 3f) * 1.5f);
                // Maps each centre back to its grid cell: x = 2/3 gives column (4/3)·1.5 = 2, and
                // y = 0.25 gives row 1.0·2 = 2.
                long row = Math.round((b.getY() + 0.75f) * 2);
                // The 0.0901 bound is the 0.09 jitter plus a little float slack.
                assertTrue(Math.abs(b.getX() - (column * 2 / 3f - 2 / 3f)) <= 0.0901f);
                assertTrue(Math.abs(b.getY() - (row * 0.5f - 0.75f)) <= 0.0901f);
                // Row is at most 3, so column·10 + row is a unique key for each of the 12 cells.
                cells.add(column * 10 + row);
                float speed = (float) Math.hypot(b.getVelocity().x, b.getVelocity().y);
                // Speed must lie between the base and the base + 0.001; at difficulty 3 that is
                // 0.003..0.004, with 1e-6 of tolerance at both ends.
                assertTrue(speed >= speeds[difficulty - 1] - 1e-6f && speed <= speeds[difficulty - 1] + 0.001f + 1e-6f);
            }
            assertEquals("no two balls of a colour share a number", 12, kinds.size());
            assertEquals("one ball per cell of the 3 x 4 grid", 12, cells.size());
            for (int c = 1; c <= colours[difficulty - 1]; c++) {
                // Twelve balls split evenly: four colours give 3 each, two give 6, one gives 12.
                assertEquals(12 / colours[difficulty - 1], perColour[c]);
            }
        }
    }

    @Test
    public void ballsMoveByTheirSpeedPerTenMillisAndTurnOnlyAtAWallTheyMoveTowards() {
        // Arguments used here: colour 1, number 5, position (0.5, 0.2), radius 0.18, direction 0
        // degrees and speed 0.002. The other tests show that 270 degrees points down and 180
        // points left.
        Ball ball = new Ball(1, 5, 0.5f, 0.2f, 0.18f, 1f, 1f, 1f, 0, 0.002f);
        // 20 ms is two 10 ms steps, so x moves from 0.5 to 0.5 + 2·0.002 = 0.504 and y stays put.
        ball.move(20);
        assertEquals(0.504f, ball.getX(), 1e-6f);
        assertEquals(0.2f, ball.getY(), 1e-6f);

        // Nearer the right wall (x = 1) than its radius and moving right: it turns.
        Ball right = new Ball(1, 5, 0.9f, 0f, 0.18f, 1f, 1f, 1f, 0, 0.002f);
        // A 2 × 2 world puts the walls at ±1. Here x 0.9 plus radius 0.18 reaches 1.08, past the
        // right wall.
        right.bounceOffWalls(2f, 2f);
        assertEquals(-0.002f, right.getVelocity().x, 1e-6f);
        // Moving away from the wall it touches: no turn.
        right.bounceOffWalls(2f, 2f);
        assertEquals(-0.002f, right.getVelocity().x, 1e-6f);
        // The bottom wall (y = -1) turns a ball moving down; a ball in the middle keeps going.
        Ball bottom = new Ball(1, 5, 0f, -0.85f, 0.18f, 1f, 1f, 1f, 270, 0.002f);
        // y -0.85 minus radius 0.18 reaches -1.03, past the bottom wall, so the downward velocity
        // becomes +0.002.
        bottom.bounceOffWalls(2f, 2f);
        assertEquals(0.002f, bottom.getVelocity().y, 1e-6f);
        Ball middle = new Ball(1, 5, 0f, 0f, 0.18f, 1f, 1f, 1f, 45, 0.002f);
        middle.bounceOffWalls(2f, 2f);
        // At the centre no wall is within reach, so the 45-degree y component 0.002·sin 45° is
        // unchanged.
        assertEquals(0.002f * (float) Math.sin(Math.PI / 4), middle.getVelocity().y, 1e-6f);
    }

    @Test
    public void overlappingBallsMovingTogetherMirrorTheirVelocityOnTheLineBetweenThem() {
        // b is 0.3 to the right of a (radii 0.18 + 0.18): a moves up-right at 45 degrees.
        Ball a = new Ball(1, 1, 0f, 0f, 0.18f, 1f, 1f, 1f, 45, 0.002f);
        // Centres 0.3 apart are less than the 0.36 sum of the radii. b moves left, toward a.
        Ball b = new Ball(2, 2, 0.3f, 0f, 0.18f, 1f, 1f, 1f, 180, 0.002f);
        float vy = a.getVelocity().y;
        // a's x component, +0.002·cos 45°, points at b and is negated; the y part is tangential
        // and kept.
        a.collideWith(b);
        // Only the part along the normal (x) turns: the full reflection, not a partial one.
        assertEquals(-0.002f * (float) Math.cos(Math.PI / 4), a.getVelocity().x, 1e-6f);
        assertEquals(vy, a.getVelocity().y, 1e-6f);
        // b's -0.002 also points at a, so it flips to +0.002.
        b.collideWith(a);
        assertEquals(0.002f, b.getVelocity().x, 1e-6f);
        // Now they move apart: nothing changes any more.
        a.collideWith(b);
        assertEquals(-0.002f * (float) Math.cos(Math.PI / 4), a.getVelocity().x, 1e-6f);
        // Apart (0.5 > 0.36): no collision.
        Ball far = new Ball(3, 3, -0.5f, 0f, 0.18f, 1f, 1f, 1f, 180, 0.002f);
        // A distance of 0.5 exceeds 0.36, so a keeps the velocity it already had.
        a.collideWith(far);
        assertEquals(-0.002f * (float) Math.cos(Math.PI / 4), a.getVelocity().x, 1e-6f);
    }

    @Test
    public void soundsAndVibrationFollowTheSettings() {
        // Both settings are switched off before the feedback object exists, so its play and
        // vibrate calls must see them off.
        AppPrefs.setSoundEnabled(context, false);
        AppPrefs.setVibrationEnabled(context, false);
        FocusFeedback feedback = new FocusFeedback(context, null);
        // loadSounds creates the soundPool that is read back below.
        feedback.loadSounds();
        feedback.playWrong();
        feedback.playClick();
        feedback.playResult();
        // Runs anything the play calls posted to the main looper before the shadows are inspected.
        idle(Duration.ZERO);
        SoundPool pool = ReflectionHelpers.getField(feedback, "soundPool");
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.result));
        // The shadow vibrator reporting 0 ms means nothing vibrated.
        assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void tapsCountOnlyInPlayAndAPauseIsLeftOutOfTheTime() throws Exception {
        // The game is started at difficulty 2 through the DifficultyArgs bundle.
        Intent play = new Intent(context, FocusActivity.class).putExtras(DifficultyArgs.toBundle(2));
        ActivityController<FocusActivity> controller = startGame(play);
        FocusActivity activity = controller.get();
        BallRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        GameSurfaceView view = FocusGameTest.gameView(activity);

        // A tap on empty space (a corner) counts wrong.
        renderer.onTouch(-renderer.getWorldWidth() / 2, renderer.getWorldHeight() / 2);
        // A corner lies outside every jittered grid cell, so the tap hits no ball and raises the
        // wrong count once the looper has run.
        idle(Duration.ZERO);
        assertEquals("1", text(activity, R.id.wrong_num_text_view));

        // Paused for a second: the clock leaves it out, and taps do nothing meanwhile.
        controller.pause();
        // Waits until the pause has reached the GL thread, so the taps below arrive in the paused
        // state.
        waitForGlThread(view);
        Ball target = ReflectionHelpers.getField(renderer, "currentBall");
        renderer.onTouch(target.getX(), target.getY());
        renderer.onTouch(-renderer.getWorldWidth() / 2, renderer.getWorldHeight() / 2);
        // Twelve balls remain, so the tap on the current target was ignored, and the count below
        // shows the corner tap was not counted either.
        assertEquals(12, ((ArrayList<?>) ReflectionHelpers.getField(renderer, "balls")).size());
        // Real time passes, because the game clock measures wall time while the test wants the
        // pause excluded.
        Thread.sleep(1000);
        controller.resume();
        waitForGlThread(view);
        // Drawing a frame after the resume pushes the current elapsed time to the time text view.
        renderer.onDrawFrame(GL);
        idle(Duration.ZERO);
        assertEquals("1", text(activity, R.id.wrong_num_text_view));
        // Over a second of wall time has passed, yet the shown time stays under 1.0 because the
        // paused span is subtracted.
        assertTrue(Float.parseFloat(text(activity, R.id.process_time_text_view)) < 1.0f);
    }

    @Test
    public void theLowerScoreIsKeptAsTodaysAndTheAllTimeBest() throws Exception {
        // The score rows are keyed by the date in the same yyyy-MM-dd form the app writes.
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        ScoreService scores = new ScoreService(context);
        BestScoreService bests = new BestScoreService(context);
        // Focus scores sit under game id 3: today's row is 5.0 and the all-time best is 3.0 from
        // an earlier date.
        scores.saveScore(new Score(3, 2, 5.0f, today));
        bests.saveBestScore(new BestScore(3, 2, 3.0f, "2020-01-01"));

        // 4 s, no mistakes: a better day, not a better best.
        FocusResultActivity result = showResult(2, 4000, 0);
        // 4.0 beats today's 5.0 but not the best 3.0, so the title is "today's best" and the shown
        // best stays 3.000.
        assertEquals(context.getString(R.string.todays_best_score_update), text(result, R.id.score_title_text_view));
        assertEquals("3.000 sec", text(result, R.id.best_score_text_view));
        assertEquals(4.0f, scores.findScore(3, 2, today).getScore(), 1e-4f);

        // 3 s + 3 x 0.5 = 4.5: worse than both, nothing changes.
        result = showResult(2, 3000, 3);
        // The score is milliseconds / 1000 plus 0.5 per wrong tap.
        assertEquals("4.500 sec", text(result, R.id.score_text_view));
        assertEquals(context.getString(R.string.focus_result_score_title), text(result, R.id.score_title_text_view));
        assertEquals(4.0f, scores.findScore(3, 2, today).getScore(), 1e-4f);
        assertEquals(3.0f, bests.findBestScore(3, 2).getScore(), 1e-4f);

        // 2 s + 1 x 0.5 = 2.5: the new all-time best, dated today.
        result = showResult(2, 2000, 1);
        // 2.5 is below the old best of 3.0, so the title switches to the all-time-best update.
        assertEquals(context.getString(R.string.best_score_update), text(result, R.id.score_title_text_view));
        assertEquals(2.5f, bests.findBestScore(3, 2).getScore(), 1e-4f);
        // The new best takes today's date in place of the earlier one.
        assertEquals(today, bests.findBestScore(3, 2).getScoreDate());
        assertEquals(2.5f, scores.findScore(3, 2, today).getScore(), 1e-4f);
    }

    @Test
    public void resultOpensTheGraphWithTheScoreAndTheRouletteAfterTheRewardedVideo() throws Exception {
        // 12.345 s plus 2 × 0.5 gives the 13.345 expected in the graph extras.
        FocusResultActivity result = showResult(3, 12345, 2);
        // In the test run, the roulette click starts RouletteActivity.
        result.findViewById(R.id.roulette_button).performClick();
        Intent roulette = shadowOf(result).getNextStartedActivity();
        assertEquals(RouletteActivity.class.getName(), roulette.getComponent().getClassName());

        result.findViewById(R.id.score_graph_button).performClick();
        Intent graph = shadowOf(result).getNextStartedActivity();
        assertEquals(FocusGraphActivity.class.getName(), graph.getComponent().getClassName());
        // The graph screen reads the difficulty under the key "difficulty_id".
        assertEquals(3, graph.getExtras().get("difficulty_id"));
        assertEquals(13.345f, DifficultyScoreExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 1e-4f);
        // Opening the graph also finishes the result screen.
        assertTrue(result.isFinishing());
    }

    /**
     * Builds the result screen from the same FocusArgs bundle a finished game passes, with the
     * elapsed milliseconds and the wrong-tap count.
     */
    private FocusResultActivity showResult(int difficulty, long ms, int wrong) {
        Intent intent = new Intent(context, FocusResultActivity.class)
                .putExtras(FocusArgs.newArgs(difficulty, ms, wrong));
        return Robolectric.buildActivity(FocusResultActivity.class, intent).setup().get();
    }
}
