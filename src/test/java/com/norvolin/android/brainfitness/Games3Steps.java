/*
 * Static steps for the games3 play tests, all on Robolectric's main looper. They start a game from
 * its door's difficulty button, report its sounds loaded and count down. They also answer through
 * the mark screen, reach and use the result screen, and read stored scores through the database
 * services. Each started activity is taken with next, which clears it from both of
 * ShadowActivity's lists, so every assertion sees the start it expects. Time passes in two ways:
 * idle advances the looper clock, while waitFor sleeps real time for java.util.Timer threads.
 */
package com.norvolin.android.brainfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvolin.android.brainfitness.database.BestScore;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Steps the games3 play tests share: door to game, sounds loaded, answers through the mark screen.
 */
public class Games3Steps {

    /** Taps a difficulty on the door and starts the game screen the door asked for. */
    public static <T extends Activity> T startFromDoor(Activity door, int buttonId, Class<T> game) {
        // The click only records the start in the door's shadow. No game activity exists until
        // this helper builds one from the same intent.
        door.findViewById(buttonId).performClick();
        Intent intent = next(door).intent;
        assertEquals(game.getName(), intent.getComponent().getClassName());
        // The door must have finished itself as part of the click.
        assertTrue(door.isFinishing());
        ActivityController<T> controller = Robolectric.buildActivity(game, intent).setup();
        // Window focus is given as a phone would give it once the screen shows; the sounds are
        // still unloaded at this point.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** Reports the game's sounds loaded, which starts the countdown, and lets it run to the first question. */
    public static void loadSoundsAndCountDown(Activity game) throws Exception {
        loadSounds(game);
        countDown(game);
    }

    /**
     * Opens an easy game from its door, leaves it (destroyed) one second into its countdown and
     * tells whether the game's handler still holds steps to run.
     */
    public static boolean stepsLeftAfterLeavingTheCountdown(Activity door, Class<? extends Activity> game) throws Exception {
        // The difficulty is always easy here.
        door.findViewById(R.id.easy_difficulity_button).performClick();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(game, next(door).intent).setup();
        controller.windowFocusChanged(true);
        loadSounds(controller.get());
        // One second of looper time, which is past the first 900 ms countdown step.
        idle(1000);
        // The screen goes through the whole lifecycle down to onDestroy before its handler is
        // inspected.
        controller.pause().stop().destroy();
        // The field must be declared on the game class itself and hold an android.os.Handler.
        // hasMessagesOrCallbacks is true while anything is still queued on it.
        Field handler = game.getDeclaredField("handler");
        handler.setAccessible(true);
        return ((Handler) handler.get(controller.get())).hasMessagesOrCallbacks();
    }

    private static void loadSounds(Activity game) throws Exception {
        // Scans every field the game class declares for an object whose class is in the game's own
        // package, then scans every SoundPool field of that object. Only fields declared directly
        // on those classes are seen.
        for (Field holder : game.getClass().getDeclaredFields()) {
            holder.setAccessible(true);
            Object player = holder.get(game);
            // Skips nulls and any object from another package, such as views, strings and boxed
            // numbers.
            if (player == null || !player.getClass().getPackage().equals(game.getClass().getPackage())) {
                continue;
            }
            for (Field f : player.getClass().getDeclaredFields()) {
                if (f.getType() == SoundPool.class) {
                    f.setAccessible(true);
                    // Only R.raw.countdown is reported as loaded, and in every pool found.
                    shadowOf((SoundPool) f.get(player)).notifyResourceLoaded(R.raw.countdown, true);
                }
            }
        }
    }

    /** Lets the countdown (3, 2, 1 at 900 ms steps) run to the first question, "1 / N". */
    public static void countDown(Activity game) {
        TextView setNum = game.findViewById(R.id.set_num_text_view);
        // At most 60 steps of 100 ms, six seconds of looper time, while the counter still reads "0
        // /". Three steps of 900 ms need about 2.7 s.
        for (int i = 0; i < 60 && setNum.getText().toString().startsWith("0 /"); i++) {
            idle(100);
        }
        assertTrue(setNum.getText().toString().startsWith("1 /"));
        // The countdown layout must be gone by the first question.
        assertEquals(View.GONE, game.findViewById(R.id.count_down_layout).getVisibility());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the mark screen the game opened and hands its reply back; with realMark the mark screen
     * itself runs its 600 ms and replies, otherwise its reply (the same mark type) is handed back.
     * Returns the mark type.
     */
    public static int answerThroughMark(Activity game, boolean realMark) throws Exception {
        ShadowActivity.IntentForResult request = next(game);
        assertEquals(MarkActivity.class.getName(), request.intent.getComponent().getClassName());
        // Request code 1 belongs to the mark screen; resultIntent expects 2 for the result screen.
        assertEquals(1, request.requestCode);
        Intent reply;
        if (realMark) {
            MarkActivity mark = Robolectric.buildActivity(MarkActivity.class, request.intent).setup().get();
            // The mark screen replies on a timer thread rather than on the looper, so this polls
            // with real time.
            waitFor(mark::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());
            reply = shadowOf(mark).getResultIntent();
        } else {
            // Without the real screen, the reply is rebuilt from the request's mark type, so the
            // game gets back the same mark type it sent.
            reply = new Intent().putExtras(MarkArgs.toBundle(MarkArgs.getMarkType(request.intent.getExtras())));
        }
        // RESULT_OK is passed in both branches; in the real branch the screen's own code was just
        // checked to be RESULT_OK.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, reply);
        return MarkArgs.getMarkType(reply.getExtras());
    }

    /** Lets real time pass for the screens' java.util.Timer threads, which post to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep, about 5 s, each followed by 10 ms of looper
        // time. The final assert fails the test if done still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity started (the record is shared by all activities), taken off both lists. */
    public static ShadowActivity.IntentForResult next(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Waits for the result timer and returns the result screen's intent (request 2). */
    public static Intent resultIntent(Activity game) throws Exception {
        ShadowActivity shadow = shadowOf(game);
        // Peeking leaves the record for next to take on the following line.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = next(game);
        assertEquals(2, request.requestCode);
        return request.intent;
    }

    /**
     * The result screen's buttons: roulette plays the rewarded video and then opens the roulette,
     * graph opens the given graph screen (its intent is returned), retry has the game count down
     * again from the first set.
     */
    public static Intent useResultButtons(Activity result, Activity game, Intent resultIntent, Class<?> graph) {
        // Each button's start is taken with next before the following click, so each assert reads
        // the intent of the button just pressed.
        result.findViewById(R.id.roulette_button).performClick();
        assertEquals(RouletteActivity.class.getName(), next(result).intent.getComponent().getClassName());
        result.findViewById(R.id.score_graph_button).performClick();
        Intent graphIntent = next(result).intent;
        assertEquals(graph.getName(), graphIntent.getComponent().getClassName());
        result.findViewById(R.id.retry_button).performClick();
        // Retry finishes the result screen with RESULT_OK, and that result is then handed to the
        // game by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        shadowOf(game).receiveResult(resultIntent, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        // Right after retry the counter reads "0 /" again, before the countdown has run.
        assertTrue(((TextView) game.findViewById(R.id.set_num_text_view)).getText().toString().startsWith("0 /"));
        countDown(game);
        return graphIntent;
    }

    /**
     * Opens a result screen for a run with an all-time best of 5.0 already stored for the game and
     * difficulty 1, and returns the screen's score title.
     */
    public static String resultTitle(Class<? extends Activity> screen, int gameId, Bundle run) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The best of 5f at difficulty 1 is stored only when none exists yet, so later calls keep
        // whatever best is already there.
        if (new BestScoreService(app).findBestScore(gameId, 1) == null) {
            new BestScoreService(app).saveBestScore(new BestScore(gameId, 1, 5f, "2000-01-01"));
        }
        // The run bundle becomes the result screen's whole set of intent extras.
        Activity result = Robolectric.buildActivity(screen, new Intent().putExtras(run)).setup().get();
        return ((TextView) result.findViewById(R.id.score_title_text_view)).getText().toString();
    }

    /** Today's score and the all-time best stored for the game at difficulty 1. */
    public static float[] stored(int gameId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Today's score is looked up under the current date, in the same yyyy-MM-dd form used for
        // stored scores.
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Index 0 is today's score and index 1 the all-time best, both at difficulty 1.
        return new float[] {new ScoreService(app).findScore(gameId, 1, today).getScore(),
                new BestScoreService(app).findBestScore(gameId, 1).getScore()};
    }
}
