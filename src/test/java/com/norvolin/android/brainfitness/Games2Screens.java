/*
 * Static helpers for Robolectric tests of game screens. They advance the main looper's clock and
 * poll real time while the app's timer threads post back. They also read text views, check the
 * next started activity, report a sound as loaded, and run a MarkActivity so its result is fed
 * back to the game. loadSounds needs the game controller already built, because it reads the
 * game's player field by reflection.
 */
package com.norvolin.android.brainfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** What the phone does around the Plus, Pattern memory and Observe screens in their tests. */
public final class Games2Screens {

    private Games2Screens() {
    }

    /** Runs what the main looper has due within the next millis. */
    public static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task due by then; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's java.util.Timer threads fire and runs what they post until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time and then runs what the timer threads posted. The
        // assert fails the test once 10000 ms of sleeping has passed, which is about 500 rounds.
        for (long waited = 0; !done.getAsBoolean(); waited += 20) {
            assertTrue("timed out", waited < 10000);
            Thread.sleep(20);
            idle(0);
        }
    }

    /** Waits for the app's timer to start the next screen. */
    public static void waitForStart(Activity from) throws InterruptedException {
        // peek leaves the record in place so that started can take it afterwards.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // no view has that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the app started: checks its class and request code and returns its intent. */
    public static Intent started(Activity from, Class<? extends Activity> type, int requestCode) {
        // getNext takes the record off the list, so a second call sees the following start, or
        // null, and null fails at started.intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Gives the game its window focus and reports its first sound loaded, which starts the countdown. */
    public static void loadSounds(ActivityController<? extends Activity> game, String playerField) throws Exception {
        game.windowFocusChanged(true);
        // getDeclaredField finds no inherited fields, so playerField must be declared on the
        // activity's own class and soundPool on the player's class.
        Object player = field(game.get(), playerField);
        // Only the countdown sound is reported, and always as loaded successfully.
        shadowOf((SoundPool) field(player, "soundPool")).notifyResourceLoaded(R.raw.countdown, true);
    }

    /** Runs the real mark screen the game started and hands its result back; returns its mark type. */
    public static int showMark(Activity game, Intent markIntent) throws InterruptedException {
        MarkActivity mark = Robolectric.buildActivity(MarkActivity.class, markIntent).setup().get();
        // MarkActivity finishes on its own timer, so real time has to pass while the looper is
        // polled.
        waitFor(mark::isFinishing);
        ShadowActivity shadow = shadowOf(mark);
        // The mark screen's own result code and intent are handed back, as the system would do
        // when returning to the game.
        shadowOf(game).receiveResult(markIntent, shadow.getResultCode(), shadow.getResultIntent());
        return MarkArgs.getMarkType(shadow.getResultIntent().getExtras());
    }

    private static Object field(Object holder, String name) throws Exception {
        Field field = holder.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(holder);
    }
}
