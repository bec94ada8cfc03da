/*
 * Plays the Focus game end to end under Robolectric, with a real GLSurfaceView thread but no
 * drawing. startGame builds the game screen, plays the surface callbacks itself with a no-op GL10
 * and runs the countdown. tap turns a ball's world position into a view touch, and waitForGlThread
 * blocks until the GL thread has run everything queued before it. The test taps one wrong ball and
 * then all twelve right ones. It then checks the result passed to the result screen, the saved
 * scores and coins, and a retry that restarts the countdown.
 */
package com.norvolin.android.brainfitness.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays Focus from the door to the saved score. No GL thread draws under Robolectric, so the test
 * plays its part: surface callbacks and frames with a GL10 that does nothing. The GLSurfaceView's
 * own thread still runs the queued game events (prepareGame, reset, onTouch).
 */
@RunWith(RobolectricTestRunner.class)
public class FocusGameTest {
    /**
     * Answers every GL call with the default for its return type. Primitive return types need 0,
     * false or 0f, because a proxy returning null for them throws a NullPointerException on
     * unboxing.
     */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
            });
    /**
     * The surface size given to the view and the renderer, and the frame into which tap maps world
     * coordinates.
     */
    static final int VIEW_W = 480;
    static final int VIEW_H = 800;

    @Test
    public void playsFromTheDoorToASavedScoreAndTenCoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity door = Robolectric.buildActivity(FocusDoorActivity.class).setup().get();
        door.findViewById(R.id.easy_difficulity_button).performClick();
        assertTrue(door.isFinishing());
        Intent play = shadowOf(door).getNextStartedActivity();
        assertEquals(FocusActivity.class.getName(), play.getComponent().getClassName());

        FocusActivity activity = startGame(play).get();
        BallRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        GameSurfaceView view = gameView(activity);
        TextView question = activity.findViewById(R.id.question_button);
        ArrayList<Ball> balls = ReflectionHelpers.getField(renderer, "balls");
        // Easy difficulty sets 12 balls, and the question button starts on the first ball's
        // number.
        assertEquals(12, balls.size());
        assertEquals(String.valueOf(balls.get(0).getNumber()), question.getText().toString());

        // The game clock is the wall clock: let time pass, then a frame takes the time.
        Thread.sleep(300);
        renderer.onDrawFrame(GL);
        idle(Duration.ZERO);
        // The on-screen time is in seconds; multiplying by 1000 and rounding gives the ms value
        // later compared with the process time sent to the result screen.
        long shown = Math.round(Double.parseDouble(text(activity, R.id.process_time_text_view)) * 1000);
        // At least the 300 ms slept; the 60 s bound rules out values far beyond this short run.
        assertTrue(shown >= 300 && shown < 60000);

        // A wrong tap: the centre of a ball of another kind (the balls do not overlap at the start).
        Ball other = null;
        // The question shows the first ball, so a ball of another kind is always a wrong tap; the
        // loop keeps the last such ball.
        for (Ball b : balls) {
            if (!b.isSameKind(balls.get(0))) {
                other = b;
            }
        }
        tap(view, renderer, other);
        assertEquals("1", text(activity, R.id.wrong_num_text_view));
        // A wrong tap removes no ball.
        assertEquals(12, balls.size());
        // Sound and vibration are on by default.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundPlayer"), "soundPool");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
        // The vibrator shadow reports the most recent duration: 50 ms for the wrong tap here, and
        // 30 ms after the right taps below.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        // Right taps: the ball the question button shows, until none is left.
        for (int left = 12; left > 0; left--) {
            // currentBall is read again each round because each right tap moves it on to the next
            // ball.
            Ball target = ReflectionHelpers.getField(renderer, "currentBall");
            assertEquals(String.valueOf(target.getNumber()), question.getText().toString());
            tap(view, renderer, target);
            balls = ReflectionHelpers.getField(renderer, "balls");
            assertEquals(left - 1, balls.size());
        }
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.result));
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        // Request code 1 marks the result screen, whose extras carry the shown time and the one
        // wrong tap.
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, result.requestCode);
        assertEquals(shown, FocusArgs.getProcessTime(result.intent.getExtras()));
        assertEquals(Integer.valueOf(1), FocusArgs.getWrongNum(result.intent.getExtras()));

        // The result screen: the seconds + 0.5 x 1 wrong, saved as today's and the all-time best.
        float score = shown / 1000f + 0.5f;
        FocusResultActivity resultActivity =
                Robolectric.buildActivity(FocusResultActivity.class, result.intent).setup().get();
        assertEquals(String.format(Locale.US, "%.3f sec", score), text(resultActivity, R.id.score_text_view));
        assertEquals("1 (+0.5 sec)", text(resultActivity, R.id.wrong_num_text_view));
        // Nothing was stored before, so the first score is also the all-time best and the title
        // says so.
        assertEquals(context.getString(R.string.best_score_update), text(resultActivity, R.id.score_title_text_view));
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Focus saves under game id 3, and easy is difficulty 1.
        assertEquals(score, new ScoreService(context).findScore(3, 1, today).getScore(), 0.0001f);
        assertEquals(score, new BestScoreService(context).findBestScore(3, 1).getScore(), 0.0001f);
        // The balance starts from zero in a fresh Robolectric app, so 10 is this one result's
        // reward, which the toolbar also shows.
        assertEquals(10, CoinManager.getCoins(context));
        assertEquals("10", text(resultActivity, R.id.toolbar_coin_num_text));

        // Retry: the game screen counts down again at the same difficulty with 12 new balls.
        resultActivity.findViewById(R.id.retry_button).performClick();
        assertTrue(resultActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(resultActivity).getResultCode());
        // The retry result has to be handed back to the game screen by hand.
        shadowOf(activity).receiveResult(result.intent, Activity.RESULT_OK, shadowOf(resultActivity).getResultIntent());
        // The GL thread first runs the reset queued by the retry, and 3000 ms of looper time then
        // cover the countdown. A second wait lets the queued prepareGame finish before what it
        // posted is idled.
        waitForGlThread(view);
        idle(Duration.ofMillis(3000));
        waitForGlThread(view);
        idle(Duration.ZERO);
        balls = ReflectionHelpers.getField(renderer, "balls");
        assertEquals(12, balls.size());
        // Easy difficulty keeps ball numbers at 9 or below.
        assertTrue("easy numbers", balls.get(0).getNumber() <= 9);
        assertEquals(String.valueOf(balls.get(0).getNumber()), question.getText().toString());
        assertEquals("0", text(activity, R.id.wrong_num_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.count_down_layout).getVisibility());
    }

    /** Starts the game screen as a sound load does, plays the surface callbacks, runs the countdown. */
    static ActivityController<FocusActivity> startGame(Intent intent) throws Exception {
        ActivityController<FocusActivity> controller = Robolectric.buildActivity(FocusActivity.class, intent).setup();
        FocusActivity activity = controller.get();
        // setup() has run create, start and resume; window focus then lets the game start once its
        // sound is ready.
        controller.windowFocusChanged(true);
        GameSurfaceView view = gameView(activity);
        // Lets whatever the view queued during creation run before the renderer is given the
        // surface.
        waitForGlThread(view);
        BallRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        renderer.onSurfaceCreated(GL, null);
        // No real surface exists to report a size, so the view and the renderer are both told 480
        // × 800.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, VIEW_W, VIEW_H);
        renderer.onSurfaceChanged(GL, VIEW_W, VIEW_H);
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundPlayer"), "soundPool");
        // Reporting the countdown sound as loaded starts the countdown, and 2700 ms of looper time
        // run it to the end.
        shadowOf(pool).notifyResourceLoaded(R.raw.countdown, true);
        idle(Duration.ofMillis(2700));
        // The end of the countdown queues prepareGame on the GL thread. Waiting for it and then
        // idling lets the balls and the question appear before the test reads them.
        waitForGlThread(view);
        idle(Duration.ZERO);
        return controller;
    }

    static GameSurfaceView gameView(Activity activity) {
        // The GL view is the first child of board_layout.
        return (GameSurfaceView) ((ViewGroup) activity.findViewById(R.id.board_layout)).getChildAt(0);
    }

    /** A touch at the ball's centre, in view pixels (y down), then the queued onTouch and its posts. */
    static void tap(GameSurfaceView view, BallRenderer renderer, Ball ball) throws Exception {
        float w = renderer.getWorldWidth();
        float h = renderer.getWorldHeight();
        // World coordinates are centred: a ball at x = 0 maps to 240, and one at x = w/2 maps to
        // the right edge, 480.
        float x = (ball.getX() + w / 2) / w * VIEW_W;
        // Y is flipped because view y grows downward: y = h/2 maps to 0 at the top, and y = 0 maps
        // to 400.
        float y = (h / 2 - ball.getY()) / h * VIEW_H;
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the view queues the touch for the GL thread, hence the wait
        // that follows.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        waitForGlThread(view);
        idle(Duration.ZERO);
    }

    /** Events run in order on the GL thread, so when this one runs all earlier ones have. */
    static void waitForGlThread(GameSurfaceView view) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        view.queueEvent(latch::countDown);
        // Fails the test if the GL thread has not reached the marker within 5 s.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
