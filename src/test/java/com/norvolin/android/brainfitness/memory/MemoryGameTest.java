/*
 * Drives the memory game under Robolectric from the door screen through ten rounds, the mark
 * screen after each round and the result screen. It also checks the length rules, how buttons are
 * ranked by number, and how scores and coins are stored. Two clocks are at work: the main looper
 * is paused and advanced with idle, while the game's java.util.Timer threads run in real time and
 * are waited on with waitForTimer and waitUntil. Mark results either come from running the real
 * MarkActivity or are fed back with receiveResult for a request the game has started, so the game
 * moves on as if the mark screen had answered. Scores, best scores and coins are expected to start
 * empty in each test.
 */
package com.norvolin.android.brainfitness.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.database.BestScore;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.GraphArgsExtras;
import com.norvolin.android.brainfitness.graph.MemoryGraphActivity;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    /**
     * Built per test instance, so each test reads the application of its own run.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same pattern as the dates the game stores, so lookups by today's date find its rows.
     */
    private final String today = DateUtils.formatCurrentDate("yyyy-MM-dd");

    @Test
    public void playsFromTheDoorToASavedScoreAndTenCoins() throws Exception {
        // The tap counter is a singleton, so it is reset before this test counts the taps of its
        // screens.
        TapCounter.getInstance().reset();
        MemoryDoorActivity door = Robolectric.buildActivity(MemoryDoorActivity.class).setup().get();
        assertEquals("Memory", text(door, R.id.game_name_text_view));
        door.findViewById(R.id.normal_difficulity_button).performClick();
        // Tapping the normal button starts the game with difficulty 2 and closes the door screen.
        Intent gameIntent = shadowOf(door).getNextStartedActivity();
        assertEquals(MemoryActivity.class.getName(), gameIntent.getComponent().getClassName());
        assertEquals(Integer.valueOf(2), DifficultyBundle.getDifficulty(gameIntent.getExtras()));
        assertTrue(door.isFinishing());

        ActivityController<MemoryActivity> controller =
                Robolectric.buildActivity(MemoryActivity.class, gameIntent).setup();
        MemoryActivity game = controller.get();
        // Window focus and the loaded countdown sound are supplied by hand before the countdown is
        // expected to run.
        controller.windowFocusChanged(true);
        // soundController and soundPool are private, so they are read by reflection to reach the
        // pool's shadow.
        SoundPool pool = (SoundPool)field(field(game, "soundController"), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.countdown, true);
        idle(2800);  // 3, 2, 1, then the first round shows its numbers
        assertEquals("1 / 10", text(game, R.id.set_num_text_view));
        ArrayList<NumberPushButton> buttons = buttons(game);
        assertEquals(4, numbered(buttons).size());  // normal starts at 4 numbers
        // The numbers are hidden by a timer thread, so the test waits in real time instead of only
        // idling.
        waitUntil(() -> numbered(buttons).get(0).getText().length() == 0);  // input opens
        assertEquals("", numbered(buttons).get(0).getText().toString());

        // round 1: the four numbers in rising order
        for (NumberPushButton button : numbered(buttons)) {
            // Tapping the numbered buttons smallest first completes the round, so the mark screen
            // is asked for mark 1.
            tap(button);
        }
        runMark(game, 1);
        // Advances the looper far enough for round 2 to show its numbers.
        idle(1000 + 2800);
        assertEquals("1", text(game, R.id.right_set_num_text_view));
        assertEquals(5, numbered(buttons).size());  // one more after a right round
        waitUntil(() -> numbered(buttons).get(0).getText().length() == 0);

        // round 2: a button without a number is wrong at once
        NumberPushButton empty = null;
        for (NumberPushButton button : buttons) {
            // Five numbers on nine buttons always leave some buttons empty; the last empty one
            // found is used.
            if (button.getNumber() == null) empty = button;
        }
        tap(empty);
        idle(0);
        // A mistake plays the wrong sound and vibrates for 50 ms before the mark screen opens with
        // mark 2.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // The returned request is the one the remaining rounds answer.
        Intent markIntent = runMark(game, 2);
        for (NumberPushButton button : numbered(buttons)) {  // every number is shown again
            assertEquals(String.valueOf(button.getNumber()), button.getText().toString());
        }

        // rounds 3 to 10 end as mistakes through the same mark result
        for (int round = 3; round <= 10; round++) {
            // The looper is advanced until the round's set number shows, then a mark-2 result for
            // the same request ends it as a mistake without running the mark screen.
            idle(1500 + 2800);
            assertEquals(round + " / 10", text(game, R.id.set_num_text_view));
            shadowOf(game).receiveResult(markIntent, Activity.RESULT_OK,
                    new Intent().putExtras(MarkArgs.toBundle(2)));
        }
        // After the tenth round the game starts the result screen from a timer, so the test waits
        // for it.
        Intent resultIntent = awaitStartForResult(game);
        assertEquals(MemoryResultActivity.class.getName(),
                resultIntent.getComponent().getClassName());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.result));

        ActivityController<MemoryResultActivity> resultController =
                Robolectric.buildActivity(MemoryResultActivity.class, resultIntent).setup();
        MemoryResultActivity result = resultController.get();
        assertEquals("Result (Normal)", text(result, R.id.result_title_text_view));
        // Only round 1 was right and it held 4 numbers, so the score is 4. The mistakes brought
        // the length back to 4, normal's minimum, and kept it there.
        assertEquals("4", text(result, R.id.score_text_view));
        assertEquals("1", text(result, R.id.right_set_num_text_view));
        assertEquals("4", text(result, R.id.max_memorized_num_text_view));
        // No score was stored before, so this result is both today's best and the all-time best.
        assertEquals("New best score!", text(result, R.id.score_title_text_view));
        assertEquals(4f, new ScoreService(context).findScore(1, 2, today).getScore(), 0f);
        BestScore best = new BestScoreService(context).findBestScore(1, 2);
        assertEquals(4f, best.getScore(), 0f);
        assertEquals(today, best.getScoreDate());
        // The finished game grants ten coins, shown both in the toolbar and as the coins gained.
        assertEquals(10, CoinManager.getCoins(context));
        assertEquals("10", text(result, R.id.toolbar_coin_num_text));
        assertEquals("10", text(result, R.id.got_coin_num_text_view));
        // the result screen counted exactly one tap: one more makes the counter active
        assertFalse(TapCounter.getInstance().isActive());
        TapCounter.getInstance().increment();
        assertTrue(TapCounter.getInstance().isActive());
        result = resultController.recreate().get();  // a rotation: no more coins
        assertEquals(10, CoinManager.getCoins(context));

        // retry: a new game at the same difficulty
        result.findViewById(R.id.retry_button).performClick();
        // Retry closes the result screen with RESULT_OK, and its result intent is then delivered
        // to the waiting game by hand.
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        shadowOf(game).receiveResult(resultIntent, Activity.RESULT_OK,
                shadowOf(result).getResultIntent());
        assertFalse(game.isFinishing());
        // The game starts over at 0 / 10 and, after the countdown, shows normal's starting length
        // of 4 again.
        assertEquals("0 / 10", text(game, R.id.set_num_text_view));
        idle(2800);
        assertEquals(4, numbered(buttons(game)).size());
    }

    @Test
    public void theGameClosesWhenTheResultScreenIsLeftWithoutRetry() {
        Intent intent = new Intent(context, MemoryActivity.class)
                .putExtras(DifficultyBundle.createArgs(1));
        MemoryActivity game = Robolectric.buildActivity(MemoryActivity.class, intent).setup().get();
        game.showResult(0);
        // The result screen is started from a timer, so the test waits for it before cancelling.
        Intent resultIntent = awaitStartForResult(game);
        // A cancelled result with no data closes the game.
        shadowOf(game).receiveResult(resultIntent, Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void scoreSumsTheLengthsOfRightRoundsWhileTheLengthMovesWithinItsRange() {
        Intent intent = new Intent(context, MemoryActivity.class)
                .putExtras(DifficultyBundle.createArgs(1));
        MemoryActivity game = Robolectric.buildActivity(MemoryActivity.class, intent).setup().get();
        Intent markIntent = new Intent(game, MarkActivity.class);
        // easy: 3..5. R3 R4 R5 R5 W5 W4 W3 R3 R4 W5
        int[] marks = {1, 1, 1, 1, 2, 2, 2, 1, 1, 2};
        // lengths[i] is the length round i shows before its mark: a right mark adds one up to 5
        // and a wrong one removes one down to 3.
        int[] lengths = {3, 4, 5, 5, 5, 4, 3, 3, 4, 5};
        // Records the mark intent as started for a result, so the receiveResult calls below match
        // a pending request.
        game.startActivityForResult(markIntent, 1);
        game.startCountdown(3, 0);
        for (int i = 0; i < marks.length; i++) {
            // Each step advances the looper until the round shows, checks its length, then answers
            // it with the next mark.
            idle(1500 + 2800);
            assertEquals(lengths[i], numbered(buttons(game)).size());
            shadowOf(game).receiveResult(markIntent, Activity.RESULT_OK,
                    new Intent().putExtras(MarkArgs.toBundle(marks[i])));
        }
        Intent result = awaitStartForResult(game);
        // The right rounds held 3, 4, 5, 5, 3 and 4 numbers, 24 in all; wrong rounds add nothing.
        assertEquals(Integer.valueOf(3 + 4 + 5 + 5 + 3 + 4), GameResultBundle.getRightScore(result.getExtras()));
        assertEquals(Integer.valueOf(6), GameResultBundle.getRightSetNum(result.getExtras()));
        // The longest right round held 5 numbers.
        assertEquals(Integer.valueOf(5), GameResultBundle.getMaxMemorizedNum(result.getExtras()));
        assertEquals(Integer.valueOf(10), GameResultBundle.getTotalSetNum(result.getExtras()));
    }

    @Test
    public void roundsUseDistinctNumbersAndButtonsAndTapsCountOnlyOncePerButton() {
        Intent intent = new Intent(context, MemoryActivity.class)
                .putExtras(DifficultyBundle.createArgs(3));
        MemoryActivity game = Robolectric.buildActivity(MemoryActivity.class, intent).setup().get();
        ArrayList<NumberPushButton> buttons = buttons(game);
        for (int round = 0; round < 5; round++) {
            // Each restarted countdown gives a new round at hard's starting length of 5.
            game.startCountdown(3, 0);
            idle(2800);
            HashSet<Integer> numbers = new HashSet<>();
            for (NumberPushButton button : numbered(buttons)) {
                // Every number lies between 1 and 9 and is shown on its button while the round is
                // being memorized.
                assertTrue(button.getNumber() >= 1 && button.getNumber() <= 9);
                assertEquals(String.valueOf(button.getNumber()), button.getText().toString());
                numbers.add(button.getNumber());
            }
            // The set drops repeats, so five entries means five different numbers.
            assertEquals(5, numbers.size());  // hard starts at 5
        }
        // taps before the numbers hide are ignored
        tap(numbered(buttons).get(0));
        // The tap comes while the numbers are still shown, so it selects nothing.
        assertFalse(numbered(buttons).get(0).isSelected());
        waitForTimer(1500);  // the last round's timer has hidden the numbers
        NumberPushButton first = numbered(buttons).get(0);
        tap(first);
        tap(first);  // the second tap on a chosen button is no mistake
        // The chosen button stays selected and shows its number, and no mark has been requested
        // yet.
        assertTrue(first.isSelected());
        assertEquals(String.valueOf(first.getNumber()), first.getText().toString());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        tap(numbered(buttons).get(2));  // skipping the second smallest is wrong
        Intent mark = shadowOf(game).getNextStartedActivityForResult().intent;
        // The skipped number makes the game ask the mark screen for mark 2.
        assertEquals(Integer.valueOf(2), MarkArgs.getMarkType(mark.getExtras()));
    }

    @Test
    public void lengthsStayWithinEachDifficultyRange() {
        // The length rules are read from SoundEffects without any game screen.
        SoundEffects rules = new SoundEffects(context, null);
        // Each row is difficulty, shortest length and longest length: easy 3 to 5, normal 4 to 7,
        // hard 5 to 9.
        int[][] ranges = {{1, 3, 5}, {2, 4, 7}, {3, 5, 9}};
        for (int[] r : ranges) {
            assertEquals(r[1], rules.getMinLength(r[0]));
            assertEquals(r[2], rules.getMaxLength(r[0]));
            // A right round adds one below the top and stays at the top; a wrong round removes one
            // above the bottom and stays at the bottom.
            assertEquals(r[1] + 1, rules.adjustLength(r[0], r[1], true));
            assertEquals(r[2], rules.adjustLength(r[0], r[2], true));
            assertEquals(r[2] - 1, rules.adjustLength(r[0], r[2], false));
            assertEquals(r[1], rules.adjustLength(r[0], r[1], false));
        }
    }

    @Test
    public void theNthButtonIsCountedByRisingNumberWithEmptyButtonsLast() {
        ArrayList<NumberPushButton> buttons = new ArrayList<>();
        // Numbers 2, 5 and 7 rank first to third, and the button without a number ranks last.
        Integer[] numbers = {7, null, 2, 5};
        for (int i = 0; i < numbers.length; i++) {
            NumberPushButton button = new NumberPushButton(context);
            button.setup(i, numbers[i], false);
            buttons.add(button);
        }
        assertSame(buttons.get(2), NumberPushButton.getNthByNumber(buttons, 1));
        assertSame(buttons.get(3), NumberPushButton.getNthByNumber(buttons, 2));
        assertSame(buttons.get(0), NumberPushButton.getNthByNumber(buttons, 3));
        assertSame(buttons.get(1), NumberPushButton.getNthByNumber(buttons, 4));
        assertEquals(Integer.valueOf(7), buttons.get(0).getNumber());  // the list keeps its order
    }

    @Test
    public void onlyAStrictlyHigherScoreReplacesTodaysAndTheAllTimeBest() throws Exception {
        // Today's score is 10 and the all-time best is 20, from an earlier date.
        new ScoreService(context).saveScore(new Score(1, 1, 10f, today));
        new BestScoreService(context).saveBestScore(new BestScore(1, 1, 20f, "2020-01-01"));

        MemoryResultActivity result = showResult(1, 15);
        // 15 beats today's 10 but not the best of 20, so only today's record changes.
        assertEquals("New best score today!", text(result, R.id.score_title_text_view));
        assertEquals("15", text(result, R.id.score_text_view));
        assertEquals("20", text(result, R.id.best_score_text_view));
        assertEquals(15f, new ScoreService(context).findScore(1, 1, today).getScore(), 0f);

        result = showResult(1, 15);
        // A second 15 only equals today's score, so no record changes.
        assertEquals("Score", text(result, R.id.score_title_text_view));

        result = showResult(1, 21);
        // 21 beats 20, so the all-time best becomes 21, dated today.
        assertEquals("New best score!", text(result, R.id.score_title_text_view));
        assertEquals("21", text(result, R.id.best_score_text_view));
        BestScore best = new BestScoreService(context).findBestScore(1, 1);
        assertEquals(21f, best.getScore(), 0f);
        assertEquals(today, best.getScoreDate());
        // Three result screens at ten coins each.
        assertEquals(30, CoinManager.getCoins(context));
    }

    @Test
    public void resultOpensTheGraphWithThisScoreAndTheRouletteAfterAReward() {
        MemoryResultActivity result = showResult(3, 12);
        result.findViewById(R.id.roulette_button).performClick();
        Intent roulette = shadowOf(result).getNextStartedActivity();
        assertEquals(RouletteActivity.class.getName(), roulette.getComponent().getClassName());

        result.findViewById(R.id.score_graph_button).performClick();
        Intent graph = shadowOf(result).getNextStartedActivity();
        assertEquals(MemoryGraphActivity.class.getName(), graph.getComponent().getClassName());
        // The graph gets the difficulty and a Score holding this result's value for game 1.
        assertEquals(Integer.valueOf(3), GraphArgsExtras.getDifficultyId(graph.getExtras()));
        Score score = GraphArgsExtras.getCurrentScoreEntity(graph.getExtras());
        assertEquals(12f, score.getScore(), 0f);
        assertEquals(Integer.valueOf(1), score.getGameId());
        // Opening the graph also closes the result screen.
        assertTrue(result.isFinishing());
    }

    private MemoryResultActivity showResult(int difficulty, int score) {
        Intent intent = new Intent(context, MemoryResultActivity.class)
                .putExtras(GameResultBundle.createArgs(difficulty, 10, 3, 5, score));
        return Robolectric.buildActivity(MemoryResultActivity.class, intent).setup().get();
    }

    /** Runs the real mark screen for the pending request and hands its answer back. */
    private Intent runMark(MemoryActivity game, int expectedMark) {
        // Takes the next pending request from the game's queue, so each call uses up one started
        // mark.
        Intent markIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Integer.valueOf(expectedMark), MarkArgs.getMarkType(markIntent.getExtras()));
        MarkActivity mark = Robolectric.buildActivity(MarkActivity.class, markIntent).setup().get();
        // The mark screen finishes after a real-time delay, so this waits on the clock rather than
        // only idling.
        waitUntil(mark::isFinishing);
        shadowOf(game).receiveResult(markIntent, shadowOf(mark).getResultCode(),
                shadowOf(mark).getResultIntent());
        // Returned so the same request can be answered again later without running the mark
        // screen.
        return markIntent;
    }

    private static ArrayList<NumberPushButton> buttons(Activity activity) {
        ArrayList<NumberPushButton> buttons = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // The nine buttons are found by the tags "0" to "8"; the tests keep this list across
            // rounds and read the numbers from it afresh each time.
            buttons.add((NumberPushButton)activity.getWindow().getDecorView()
                    .findViewWithTag(String.valueOf(i)));
        }
        return buttons;
    }

    /** The buttons that hold a number, smallest number first. */
    private static ArrayList<NumberPushButton> numbered(ArrayList<NumberPushButton> buttons) {
        ArrayList<NumberPushButton> list = new ArrayList<>();
        for (int n = 1; n <= 9; n++) {
            // Scans all nine buttons for each number, so buttons without a number are left out and
            // a repeated number would appear twice.
            for (NumberPushButton button : buttons) {
                if (button.getNumber() != null && button.getNumber() == n) list.add(button);
            }
        }
        return list;
    }

    private static void tap(NumberPushButton button) {
        // Only ACTION_DOWN at (1, 1) is sent; the tests expect a button to react to the touch-down
        // alone.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs the tasks due by then; Timer
        // threads are not advanced by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets a java.util.Timer fire in real time, then runs what it posted. */
    private static void waitForTimer(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        // Runs everything the timer threads posted while the test slept.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen that a timer of the game starts for a result. */
    private static Intent awaitStartForResult(Activity game) {
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // earlier starts are forgotten; the game's timers post only while the test idles
        }
        // A one-element array lets the lambda keep the start it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls in real time until the game starts a screen for a result.
        waitUntil(() -> (started[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
        return started[0].intent;
    }

    /** Lets java.util.Timer threads fire in real time and runs what they post, until done. */
    private static void waitUntil(BooleanSupplier done) {
        // Gives up after about five seconds of 50 ms steps; the condition is checked after every
        // step, so at least once.
        long end = System.currentTimeMillis() + 5000;
        do {
            waitForTimer(50);
            if (done.getAsBoolean()) return;
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would not be found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
