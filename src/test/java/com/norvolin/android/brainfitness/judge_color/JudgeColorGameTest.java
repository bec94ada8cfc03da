/*
 * Robolectric tests of Judge Color from the door screen through ten rounds to the result screen,
 * plus the result screen's scoring, stored records and onward buttons. The full-game test feeds
 * each round's MarkActivity result back to the game by hand. For the first two rounds it runs
 * MarkActivity for real, which finishes from a timer thread, so waitUntil polls with real sleeps.
 * Score rows are looked up under game id 10 and today's yyyy-MM-dd date. The field helper reads
 * private members such as soundPlayer.soundPool by name.
 */
package com.norvolin.android.brainfitness.judge_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.DifficultyEntityExtras;
import com.norvolin.android.brainfitness.graph.JudgeColorGraphActivity;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JudgeColorGameTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Matches the date key the result screen writes its score rows under.
     */
    private final String today = DateUtils.formatCurrentDate("yyyy-MM-dd");

    @Test
    public void leavingDuringTheCountdownStopsIt() throws Exception {
        JudgeColorDoorActivity door = Robolectric.buildActivity(JudgeColorDoorActivity.class).setup().get();
        // The countdown must leave no steps behind once the user has left the screen.
        assertFalse(Games3Steps.stepsLeftAfterLeavingTheCountdown(door, JudgeColorActivity.class));
    }

    @Test
    public void easyGameFromDoorToSavedScoreWithOneRightAndOneWrongAnswer() throws Exception {
        JudgeColorDoorActivity door = Robolectric.buildActivity(JudgeColorDoorActivity.class).setup().get();
        assertEquals("Judge Color", text(door, R.id.game_name_text_view));
        // The easy button finishes the door screen and starts the game.
        door.findViewById(R.id.easy_difficulity_button).performClick();
        assertTrue(door.isFinishing());
        Intent start = shadowOf(door).getNextStartedActivity();
        assertEquals(JudgeColorActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<JudgeColorActivity> controller = Robolectric.buildActivity(JudgeColorActivity.class, start).setup();
        JudgeColorActivity game = controller.get();
        // The game gets window focus before the countdown is checked.
        controller.windowFocusChanged(true);
        SoundPool pool = (SoundPool) field(field(game, "soundPlayer"), "soundPool");
        // The shadow pool is told the countdown sound has loaded. After 2.8 s of looper time the
        // countdown layout is gone.
        shadowOf(pool).notifyResourceLoaded(R.raw.countdown, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals(View.GONE, game.findViewById(R.id.count_down_layout).getVisibility());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        JudgeColorQuestionButton question = game.findViewById(R.id.question_button);
        for (int round = 1; round <= JudgeColorActivity.ROUND_COUNT; round++) {
            assertEquals(round + " / 10", text(game, R.id.set_num_text_view));
            // Easy shows two choices: one names the question's ink, the other does not.
            boolean right = round != 2;
            JudgeColorPushButton tapped = null;
            for (int id : new int[] {R.id.push_button0, R.id.push_button1}) {
                JudgeColorPushButton choice = game.findViewById(id);
                // The chosen button is the one whose match result equals the answer wanted for
                // this round.
                if (ColorSequence.matches(question, choice) == right) {
                    tapped = choice;
                }
            }
            // A single ACTION_DOWN is enough to answer.
            tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ShadowActivity.IntentForResult mark = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(1, mark.requestCode);
            // Each answer opens MarkActivity for request code 1, with mark type 1 for right and 2
            // for wrong.
            assertEquals(right ? 1 : 2, MarkArgs.getMarkType(mark.intent.getExtras()).intValue());
            // Later rounds skip the mark screen and return its input extras as its result.
            Intent markResult = new Intent().putExtras(mark.intent.getExtras());
            if (round <= 2) {
                shadowOf(Looper.getMainLooper()).idle();
                // Vibration lasts 30 ms for a right answer and 50 ms for a wrong one.
                assertEquals(right ? 30 : 50, shadowOf(vibrator).getMilliseconds());
                MarkActivity markScreen = Robolectric.buildActivity(MarkActivity.class, mark.intent).setup().get();
                waitUntil(markScreen::isFinishing);
                assertTrue(markScreen.isFinishing());
                markResult = shadowOf(markScreen).getResultIntent();
            }
            // Handing the mark result back is what moves the game to the next round.
            shadowOf(game).receiveResult(mark.intent, Activity.RESULT_OK, markResult);
        }

        // The result screen opens under request code 2 once the last round's result has been
        // handled.
        waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult().requestCode == 2);
        ShadowActivity.IntentForResult result = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(2, result.requestCode);
        Bundle extras = result.intent.getExtras();
        assertEquals(1, ResultExtras.unpackDifficultyId(extras).intValue());
        assertEquals(9, ResultExtras.unpackRightSetNum(extras).intValue());
        assertEquals(1, ResultExtras.unpackWrongSetNum(extras).intValue());
        // Expected score: seconds plus 5 per wrong answer.
        float expected = ResultExtras.unpackProcessTime(extras) / 1000f + 5f;

        // One tap is counted before the result screen opens, so the counter can be checked as
        // still active afterwards.
        TapCounter.getInstance().reset();
        TapCounter.getInstance().increment();
        int coins = CoinManager.getCoins(app);
        JudgeColorResultActivity screen = Robolectric.buildActivity(JudgeColorResultActivity.class, result.intent).setup().get();
        // Showing the result adds 10 coins.
        assertEquals(coins + 10, CoinManager.getCoins(app));
        assertTrue(TapCounter.getInstance().isActive());
        assertEquals(expected, new ScoreService(app).findScore(10, 1, today).getScore(), 0.0001f);
        assertEquals(expected, new BestScoreService(app).findBestScore(10, 1).getScore(), 0.0001f);
        // The wrong line shows the count together with its 5-second penalty.
        assertEquals("Wrong: 1 (+5.0 sec)", text(screen, R.id.wrong_num_text_view));

        // Retry hands the run back and the game starts again from the countdown.
        screen.findViewById(R.id.retry_button).performClick();
        // Retry finishes the result screen. Its result then resets the game to "0 / 10" until the
        // countdown ends.
        assertTrue(screen.isFinishing());
        shadowOf(game).receiveResult(result.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("0 / 10", text(game, R.id.set_num_text_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals("1 / 10", text(game, R.id.set_num_text_view));
    }

    @Test
    public void resultScoresSecondsPlusFivePerWrongAndKeepsTheLowestRecords() throws Exception {
        // 12.5 s plus 2 × 5 = 22.5, the first record, so it is the new best.
        JudgeColorResultActivity first = result(2, 12500, 2);
        assertEquals("22.500 sec", text(first, R.id.score_text_view));
        assertEquals(app.getString(R.string.best_score_update), text(first, R.id.score_title_text_view));
        assertEquals(22.5f, new ScoreService(app).findScore(10, 2, today).getScore(), 0.0001f);

        // 30 s with no wrong answers is worse than 22.5: the plain score title shows, and both
        // stored records stay at 22.5.
        JudgeColorResultActivity worse = result(2, 30000, 0);
        assertEquals(app.getString(R.string.games4_label_score), text(worse, R.id.score_title_text_view));
        assertEquals("22.500 sec", text(worse, R.id.best_score_text_view));
        assertEquals(22.5f, new ScoreService(app).findScore(10, 2, today).getScore(), 0.0001f);
        assertEquals(22.5f, new BestScoreService(app).findBestScore(10, 2).getScore(), 0.0001f);

        // 10 s beats both records, so today's row and the best both drop to 10.
        result(2, 10000, 0);
        assertEquals(10f, new ScoreService(app).findScore(10, 2, today).getScore(), 0.0001f);
        assertEquals(10f, new BestScoreService(app).findBestScore(10, 2).getScore(), 0.0001f);
        // Records are per difficulty, so difficulty 1 has no best.
        assertNull(new BestScoreService(app).findBestScore(10, 1));
    }

    @Test
    public void resultOpensTheGraphWithTheRunAndTheRouletteAfterTheRewardedVideo() {
        // 8 s plus 1 × 5 gives the 13 expected in the graph extras.
        JudgeColorResultActivity screen = result(3, 8000, 1);
        // In the test run, the roulette click starts RouletteActivity.
        screen.findViewById(R.id.roulette_button).performClick();
        Intent roulette = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouletteActivity.class.getName(), roulette.getComponent().getClassName());

        screen.findViewById(R.id.score_graph_button).performClick();
        Intent graph = shadowOf(screen).getNextStartedActivity();
        assertEquals(JudgeColorGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals(3, DifficultyEntityExtras.getDifficultyId(graph.getExtras()).intValue());
        assertEquals(13f, DifficultyEntityExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 0.0001f);
        // Opening the graph finishes the result screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a result bundle with the given difficulty and time, 10 as the third argument, 10 -
     * wrong right sets and the wrong count.
     */
    private JudgeColorResultActivity result(int difficulty, long millis, int wrong) {
        Intent intent = new Intent(app, JudgeColorResultActivity.class)
                .putExtras(ResultExtras.packResult(difficulty, millis, 10, 10 - wrong, wrong));
        return Robolectric.buildActivity(JudgeColorResultActivity.class, intent).setup().get();
    }

    /** Lets real time pass for the app's java.util.Timer threads and runs what they post. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 × 50 ms, about 10 s, and returns silently on timeout; callers assert
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
