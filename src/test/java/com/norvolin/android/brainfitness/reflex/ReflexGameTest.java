/*
 * Tests the Reflex game: a full easy game from the door to its result, the touch rules of the
 * light buttons, how many lights come on as time runs out, the score and record rules of
 * ReflexResultActivity, and its onward buttons. The game's clock is a separate CountdownThread, so
 * the test mixes Robolectric's paused main looper (idle) with real sleeps (waitUntil). It reaches
 * private fields by reflection (field) to read counters and to move the clock's start time.
 * Helpers find lit and unlit buttons and dispatch single-finger or multi-finger touches at their
 * centres.
 */
package com.norvolin.android.brainfitness.reflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.BestScore;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.graph.ReflexGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReflexGameTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same yyyy-MM-dd key the score services store under.
     */
    private final String today = DateUtils.formatCurrentDate("yyyy-MM-dd");

    @Test
    public void playsFromTheDoorToASavedScoreAndTenCoins() throws Exception {
        ReflexDoorActivity door = Robolectric.buildActivity(ReflexDoorActivity.class).setup().get();
        assertEquals("Reflex", text(door, R.id.game_name_text_view));
        // The easy button must start ReflexActivity with difficulty 1 and close the door.
        door.findViewById(R.id.easy_difficulity_button).performClick();
        Intent gameIntent = shadowOf(door).getNextStartedActivity();
        assertEquals(ReflexActivity.class.getName(), gameIntent.getComponent().getClassName());
        assertEquals(Integer.valueOf(1), DifficultyArgs.getDifficulty(gameIntent.getExtras()));
        assertTrue(door.isFinishing());

        ActivityController<ReflexActivity> controller =
                Robolectric.buildActivity(ReflexActivity.class, gameIntent).setup();
        ReflexActivity game = controller.get();
        controller.windowFocusChanged(true);
        // The SoundPool sits inside the private soundPlayer field; its shadow is needed to mark
        // sounds loaded and to ask which ones were played.
        SoundPool pool = (SoundPool)field(field(game, "soundPlayer"), "soundPool");
        // Reports the countdown sound as loaded, so the countdown that follows can play it.
        shadowOf(pool).notifyResourceLoaded(R.raw.countdown, true);
        idle(2800);  // 3, 2, 1, then the clock starts
        // The clock ticks in real time on its own thread, so looper idling alone cannot reach the
        // first "30"; waitUntil sleeps and drains what the thread posts.
        waitUntil(() -> text(game, R.id.remain_time_text_view).equals("30"));
        assertEquals(1, lit(game).size());  // easy at full time: one light

        // An unlit button first, which plays the wrong sound; then the lit one, which plays the
        // click and counts right.
        touch(game, unlit(game).get(0));
        touch(game, lit(game).get(0));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        waitUntil(() -> text(game, R.id.wrong_num_text_view).equals("1"));  // the next tick shows it
        assertEquals("1", text(game, R.id.right_num_text_view));
        assertEquals("1", text(game, R.id.wrong_num_text_view));

        // 30 s on the game's own clock: move its start back instead of waiting
        CountdownThread clock = (CountdownThread)field(game, "timer");
        // While holding the clock's pauseLock, startTime is moved 30 000 ms back, so on its next
        // check the clock finds the whole 30 s gone and ends.
        synchronized (field(clock, "pauseLock")) {
            Field start = CountdownThread.class.getDeclaredField("startTime");
            start.setAccessible(true);
            start.setLong(clock, start.getLong(clock) - 30 * 1000);
        }
        // Waits up to 2 s for the clock thread to end, then runs what it posted to the main
        // looper, including the start of the result screen.
        clock.join(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The result screen is started for a result, which is how the retry below reaches the
        // game.
        Intent resultIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(ReflexResultActivity.class.getName(),
                resultIntent.getComponent().getClassName());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.result));

        ReflexResultActivity result =
                Robolectric.buildActivity(ReflexResultActivity.class, resultIntent).setup().recreate().get();
        assertEquals("Result (Easy)", text(result, R.id.result_title_text_view));
        assertEquals("2", text(result, R.id.score_text_view));  // 3 x 1 - 1
        assertEquals("1 right (+3)", text(result, R.id.right_num_text_view));
        assertEquals("1 wrong (-1)", text(result, R.id.wrong_num_text_view));
        // Game 2, difficulty 1, under today's date.
        assertEquals(2f, new ScoreService(context).findScore(2, 1, today).getScore(), 0f);
        assertEquals(2f, new BestScoreService(context).findBestScore(2, 1).getScore(), 0f);
        assertEquals(10, CoinManager.getCoins(context));
        assertEquals("10", text(result, R.id.toolbar_coin_num_text));

        result.findViewById(R.id.retry_button).performClick();
        // Hands the retry result back to the game, as the system would after the result screen
        // closes.
        shadowOf(game).receiveResult(resultIntent, shadowOf(result).getResultCode(),
                shadowOf(result).getResultIntent());
        assertFalse(game.isFinishing());
        // The retry resets the counters and runs a fresh 2.8 s countdown.
        assertEquals("0", text(game, R.id.right_num_text_view));
        idle(2800);
        assertTrue(field(game, "timer") != null);  // a new clock runs
        // Ends the new clock thread so it does not run past the test.
        game.stopTimer();
    }

    @Test
    public void touchesHitLitButtonsWithinTheMarginOnlyWhilePlaying() throws Exception {
        Intent intent = new Intent(context, ReflexActivity.class)
                .putExtras(DifficultyArgs.newArgs(3));
        // Hard, difficulty 3, started directly without the door.
        ReflexActivity game = Robolectric.buildActivity(ReflexActivity.class, intent).setup().get();
        // Runs only what is already due, without advancing the looper clock.
        idle(0);
        // Starts a round directly, skipping the countdown.
        game.startRound();
        ArrayList<LightPushButton> lit = lit(game);
        assertEquals(3, lit.size());  // hard at full time: three lights

        // While a countdown runs, touches are not scored.
        game.runCountdown(3, 0);
        touch(game, unlit(game).get(0));  // ignored while counting down
        assertEquals(0, count(game, "wrongCount"));
        game.startRound();
        // the countdown's overlay is left showing here; hidden as when the countdown ends
        game.findViewById(R.id.count_down_layout).setVisibility(View.GONE);
        lit = lit(game);
        // Keeps this round's indices to check that the next round avoids them.
        ArrayList<Integer> previous = indices(game, lit);

        // The margin in pixels: a touch up to this far outside a lit button still hits it.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.reflex_push_button_margin_dp);
        Rect r = new Rect();
        lit.get(0).getGlobalVisibleRect(r);
        // corner plus margin still hits (bottom right: a neighbour there has a higher index)
        touch(game, r.right + margin, r.bottom + margin);
        assertEquals(1, count(game, "rightCount"));
        touch(game, r.right + margin, r.bottom + margin);  // a pressed button counts no more
        assertEquals(1, count(game, "rightCount"));
        assertEquals(0, count(game, "wrongCount"));
        // A fresh unlit button counts wrong.
        touch(game, unlit(game).get(0));
        assertEquals(1, count(game, "wrongCount"));

        // three fingers, one after another, the first resting on an unlit button: it counts
        // once, both lit buttons count, and the round is then cleared
        Rect a = new Rect(), b = new Rect(), c = new Rect();
        unlit(game).get(0).getGlobalVisibleRect(a);
        lit.get(1).getGlobalVisibleRect(b);
        lit.get(2).getGlobalVisibleRect(c);
        // Each call adds one finger while the earlier ones stay down. The unlit button under the
        // first finger adds one wrong (1 to 2), and the two lit buttons each add one right (1 to
        // 3).
        fingersDown(game, a);
        fingersDown(game, a, b);
        fingersDown(game, a, b, c);
        assertEquals(3, count(game, "rightCount"));
        assertEquals(2, count(game, "wrongCount"));
        touch(game, unlit(game).get(0));  // cleared: nothing counts until the next step
        assertEquals(2, count(game, "wrongCount"));

        game.startRound();  // the next lights avoid the last ones
        for (Integer index : indices(game, lit(game))) {
            assertFalse(previous.contains(index));
        }
        // One pixel past the margin above and to the left of the first button, so no button can be
        // nearer.
        buttons(game).get(0).getGlobalVisibleRect(r);
        touch(game, r.left - margin - 1, r.top - margin - 1);  // beyond the margin: no button
        // Neither count moves.
        assertEquals(3, count(game, "rightCount"));
        assertEquals(2, count(game, "wrongCount"));
    }

    @Test
    public void moreLightsComeOnAsTimeRunsOut() {
        // lightCountFor(level, total, remaining) gives the number of lights at a moment of the
        // game.
        SoundFeedback rules = new SoundFeedback(context, null);
        long[] remain = {30, 27, 22, 11, 10};
        // Level n shows n lights at 30 of 30 s, n+1 at 27 and 22 s, n+2 at 11 s and n+3 at 10 s;
        // hard at full time gives 3.
        int[][] expected = {{1, 2, 2, 3, 4}, {2, 3, 3, 4, 5}, {3, 4, 4, 5, 6}};
        for (int level = 1; level <= 3; level++) {
            for (int i = 0; i < remain.length; i++) {
                assertEquals(expected[level - 1][i], rules.lightCountFor(level, 30, remain[i]));
            }
            // The delay between steps is 1250 ms at every level.
            assertEquals(1250, rules.getStepDelay(level));
        }
    }

    @Test
    public void scoreIsThreePerRightLessOnePerWrongNeverBelowZeroAndTiesKeepTheBest()
            throws Exception {
        // Seeds today's score and the best, both 0, with the best under an older date.
        new ScoreService(context).saveScore(new Score(2, 2, 0f, today));
        new BestScoreService(context).saveBestScore(new BestScore(2, 2, 0f, "2020-01-01"));
        // 2 right and 9 wrong give 6 - 9 = -3, which is raised to 0; that only ties the stored 0,
        // so the title stays "Score" and the best keeps its old date.
        ReflexResultActivity result = showResult(2, 9);
        assertEquals("0", text(result, R.id.score_text_view));
        assertEquals("9 wrong (-9)", text(result, R.id.wrong_num_text_view));
        assertEquals("Score", text(result, R.id.score_title_text_view));
        assertEquals("2020-01-01", new BestScoreService(context).findBestScore(2, 2).getScoreDate());

        // 5 right and 1 wrong give 15 - 1 = 14, which beats 0; today's score and the best both
        // become 14, dated today.
        result = showResult(5, 1);
        assertEquals("14", text(result, R.id.score_text_view));
        assertEquals("New best score!", text(result, R.id.score_title_text_view));
        assertEquals("14", text(result, R.id.best_score_text_view));
        assertEquals(14f, new ScoreService(context).findScore(2, 2, today).getScore(), 0f);
        assertEquals(today, new BestScoreService(context).findBestScore(2, 2).getScoreDate());
    }

    @Test
    public void resultOpensTheGraphWithThisScoreAndTheRouletteAfterAReward() {
        // 4 right and 2 wrong score 3 × 4 - 2 = 10.
        ReflexResultActivity result = showResult(4, 2);
        result.findViewById(R.id.roulette_button).performClick();
        Intent roulette = shadowOf(result).getNextStartedActivity();
        assertEquals(RouletteActivity.class.getName(), roulette.getComponent().getClassName());

        // The graph must carry difficulty 2 and a Score for game 2 holding this 10.
        result.findViewById(R.id.score_graph_button).performClick();
        Intent graph = shadowOf(result).getNextStartedActivity();
        assertEquals(ReflexGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals(Integer.valueOf(2), DifficultyScoreExtras.getDifficultyId(graph.getExtras()));
        Score score = DifficultyScoreExtras.getCurrentScoreEntity(graph.getExtras());
        assertEquals(10f, score.getScore(), 0f);
        assertEquals(Integer.valueOf(2), score.getGameId());
        // Opening the graph also closes the result screen.
        assertTrue(result.isFinishing());
    }

    private ReflexResultActivity showResult(int right, int wrong) {
        Intent intent = new Intent(context, ReflexResultActivity.class)
                .putExtras(ResultArgs.newArgs(2, right, wrong));
        return Robolectric.buildActivity(ReflexResultActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<LightPushButton> buttons(ReflexActivity game) {
        // The private lightButtons list; its order gives the indices compared across rounds.
        return (ArrayList<LightPushButton>)field(game, "lightButtons");
    }

    private static ArrayList<LightPushButton> lit(ReflexActivity game) {
        ArrayList<LightPushButton> list = new ArrayList<>();
        for (LightPushButton button : buttons(game)) {
            if (button.isLighted()) list.add(button);
        }
        return list;
    }

    private static ArrayList<LightPushButton> unlit(ReflexActivity game) {
        ArrayList<LightPushButton> list = new ArrayList<>();
        for (LightPushButton button : buttons(game)) {
            // Pressed (selected) buttons are left out too, so a touch aimed here meets a button
            // that is neither lit nor already pressed.
            if (!button.isLighted() && !button.isSelected()) list.add(button);
        }
        return list;
    }

    private static ArrayList<Integer> indices(ReflexActivity game, ArrayList<LightPushButton> some) {
        ArrayList<Integer> list = new ArrayList<>();
        // Positions in lightButtons, comparable from one round to the next.
        for (LightPushButton button : some) list.add(buttons(game).indexOf(button));
        return list;
    }

    private static int count(ReflexActivity game, String name) {
        // field() returns an int field boxed as Integer, which the cast unboxes.
        return (Integer)field(game, name);
    }

    private static void touch(ReflexActivity game, LightPushButton button) {
        Rect r = new Rect();
        button.getGlobalVisibleRect(r);
        // Touches the centre of the button's visible rectangle on screen.
        touch(game, r.centerX(), r.centerY());
    }

    private static void touch(ReflexActivity game, int x, int y) {
        // A single ACTION_DOWN at time zero; no UP follows, so every call is a new press.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The last finger comes down while the ones before it stay down. */
    private static void fingersDown(ReflexActivity game, Rect... at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[at.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
        // One pointer per rectangle, with ids 0..n-1 in order, each at its rectangle's centre.
        for (int i = 0; i < at.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i].centerX();
            coords[i].y = at[i].centerY();
        }
        // The first finger is ACTION_DOWN; a later one is ACTION_POINTER_DOWN with the new
        // pointer's index shifted into the index bits, so three fingers give POINTER_DOWN for
        // index 2. The ternary binds looser than |, so the index is added only in the second
        // branch.
        int action = at.length == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN
                | ((at.length - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Pointer count n; meta and button state 0, precision 1 in x and y, and device, edge
        // flags, source and flags all 0.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.length, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the clock thread tick in real time and runs what it posts, until done. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // A 5 s real-time limit; the condition is first checked after one 50 ms sleep and a drain
        // of the looper.
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, so inherited fields are not
            // found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so callers need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
