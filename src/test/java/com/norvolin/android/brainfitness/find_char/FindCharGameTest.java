/*
 * Drives the Find Char game under Robolectric from its door screen through the countdown, three
 * rounds of taps, the mark screens and the result screen. It checks the counts, coins and saved
 * scores that come out. The game uses both the main looper and java.util.Timer threads, so the
 * test mixes virtual time (idleFor) with real sleeps (waitUntil). Screens pass work through
 * startActivityForResult: mark screens are replayed into the game with receiveResult, and the
 * result screen arrives with request code 2. Private fields are read by reflection so the
 * SoundPool can be given the load event that starts the countdown.
 */
package com.norvolin.android.brainfitness.find_char;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.FindCharGraphActivity;
import com.norvolin.android.brainfitness.graph.ScoreEntityExtras;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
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
public class FindCharGameTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Scores saved during the test are looked up under today's date in this format.
     */
    private final String today = DateUtils.formatCurrentDate("yyyy-MM-dd");

    @Test
    public void leavingDuringTheCountdownStopsIt() throws Exception {
        FindCharDoorActivity door = Robolectric.buildActivity(FindCharDoorActivity.class).setup().get();
        assertFalse(Games3Steps.stepsLeftAfterLeavingTheCountdown(door, FindCharActivity.class));
    }

    @Test
    public void easyGameFromDoorToSavedScoreWithOneRightAndOneWrongAnswer() throws Exception {
        FindCharDoorActivity door = Robolectric.buildActivity(FindCharDoorActivity.class).setup().get();
        assertEquals("Find Char", text(door, R.id.game_name_text_view));
        // The easy button finishes the door and starts the game screen; that intent is used below
        // to build the game.
        door.findViewById(R.id.easy_difficulity_button).performClick();
        assertTrue(door.isFinishing());
        Intent start = shadowOf(door).getNextStartedActivity();
        assertEquals(FindCharActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<FindCharActivity> controller = Robolectric.buildActivity(FindCharActivity.class, start).setup();
        FindCharActivity game = controller.get();
        assertEquals(View.VISIBLE, game.findViewById(R.id.button_panel_layout_for_easy).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.button_panel_layout_for_hard).getVisibility());
        // Window focus, the countdown sound reported as loaded and 2800 ms of looper time together
        // let the countdown finish before the first round.
        controller.windowFocusChanged(true);
        SoundPool pool = (SoundPool) field(field(game, "soundPlayer"), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.countdown, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));

        for (int round = 1; round <= 3; round++) {
            assertEquals(round + " / 3", text(game, R.id.set_num_text_view));
            FindCharPushButton odd = null;
            FindCharPushButton plain = null;
            // Scans the 25 cells of the easy grid: odd holds the abnormal cell and plain the last
            // normal one, and their texts must differ.
            for (int i = 0; i < 25; i++) {
                FindCharPushButton cell = FindCharHelper.getPushButton(game, 1, i);
                if (cell.isAbnormal()) {
                    odd = cell;
                } else {
                    plain = cell;
                }
            }
            assertNotEquals(odd.getText().toString(), plain.getText().toString());
            // Only round 2 is tapped wrongly, which gives 2 right and 1 wrong at the end.
            boolean right = round != 2;
            FindCharPushButton tapped = right ? odd : plain;
            // A bare ACTION_DOWN at (1, 1) in the cell's own coordinates registers the tap and
            // turns the cell yellow.
            tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(R.drawable.yellow_panel_button, shadowOf(tapped.getBackground()).getCreatedFromResId());
            ShadowActivity.IntentForResult mark = shadowOf(game).getNextStartedActivityForResult();
            // The mark screen gets type 1 for a right tap and 2 for a wrong one.
            assertEquals(right ? 1 : 2, MarkArgs.getMarkType(mark.intent.getExtras()).intValue());
            MarkActivity markScreen = Robolectric.buildActivity(MarkActivity.class, mark.intent).setup().get();
            // MarkActivity finishes itself on a timer, so real time has to pass before its result
            // can be handed back to the game.
            waitUntil(markScreen::isFinishing);
            shadowOf(game).receiveResult(mark.intent, Activity.RESULT_OK, shadowOf(markScreen).getResultIntent());
            if (!right) {
                // The right cell is shown for a second, the tapped one turns back to blue.
                assertEquals(R.drawable.yellow_panel_button, shadowOf(odd.getBackground()).getCreatedFromResId());
                assertEquals(R.drawable.blue_panel_button, shadowOf(plain.getBackground()).getCreatedFromResId());
            }
            // After a wrong tap the right cell stays shown for a second, so the next round needs
            // 1010 ms of looper time; 10 ms is enough after a right tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(right ? 10 : 1010));
        }

        // Request code 2 marks the start of the result screen, as opposed to the mark screens
        // started earlier.
        waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult().requestCode == 2);
        ShadowActivity.IntentForResult result = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(2, result.requestCode);
        Bundle extras = result.intent.getExtras();
        assertEquals(2, ResultExtras.getRightSetNum(extras).intValue());
        assertEquals(1, ResultExtras.getWrongSetNum(extras).intValue());
        // Expected score: the process time in seconds plus 10 for the single wrong round.
        float expected = ResultExtras.getProcessTime(extras) / 1000f + 10f;

        int coins = CoinManager.getCoins(app);
        // Creating the result screen pays 10 coins, checked against the balance read just before,
        // and saves the score for game 11 at difficulty 1.
        FindCharResultActivity screen = Robolectric.buildActivity(FindCharResultActivity.class, result.intent).setup().get();
        assertEquals(coins + 10, CoinManager.getCoins(app));
        assertEquals(expected, new ScoreService(app).findScore(11, 1, today).getScore(), 0.0001f);
        assertEquals(expected, new BestScoreService(app).findBestScore(11, 1).getScore(), 0.0001f);
        assertEquals("Wrong: 1 (+10.0 sec)", text(screen, R.id.wrong_num_text_view));

        screen.findViewById(R.id.toolbar_back_button_layout).performClick();
        // Handing RESULT_CANCELED back, as the back button leaves it, makes the game screen
        // finish.
        shadowOf(game).receiveResult(result.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(game.isFinishing());
    }

    @Test
    public void resultScoresSecondsPlusTenPerWrongAndOpensTheGraphWithIt() throws Exception {
        Intent intent = new Intent(app, FindCharResultActivity.class)
                .putExtras(ResultExtras.newBundle(3, 12345, 3, 1, 2));
        FindCharResultActivity screen = Robolectric.buildActivity(FindCharResultActivity.class, intent).setup().get();
        assertEquals("32.345 sec", text(screen, R.id.score_text_view));
        assertEquals(32.345f, new BestScoreService(app).findBestScore(11, 3).getScore(), 0.0001f);

        screen.findViewById(R.id.score_graph_button).performClick();
        Intent graph = shadowOf(screen).getNextStartedActivity();
        assertEquals(FindCharGraphActivity.class.getName(), graph.getComponent().getClassName());
        // The graph intent carries the score just shown as the current entity.
        assertEquals(32.345f, ScoreEntityExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 0.0001f);
    }

    /** Lets real time pass for the app's java.util.Timer threads and runs what they post. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Tries up to 200 times at 50 ms each, about ten seconds, then returns quietly; the
        // assertion that follows then fails instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field by reflection, looking only in the object's own class and not its
     * superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
