/*
 * Robolectric tests play the arrow game from end to end: the door screen, the countdown, ten swipe
 * sets, the result screen with its saved scores and coins, and then the graph. wayToSwipe finds
 * the required direction by reading the first arrow's drawable, numbered 1 left, 2 right, 3 up and
 * 4 down, and swipe sends a matching touch gesture. The shared Games3Steps helpers handle the
 * door, the countdown, the answer marks and the result buttons.
 */
package com.norvolin.android.brainfitness.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.ArrowGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ArrowPlayTest {

    /**
     * Both tables are in the order left, right, up, down, so indexOf turns a drawable into a
     * direction from 1 to 4.
     */
    private static final int[] BLUE = {R.drawable.arrow_ball_blue_left, R.drawable.arrow_ball_blue_right,
            R.drawable.arrow_ball_blue_up, R.drawable.arrow_ball_blue_down};
    private static final int[] YELLOW = {R.drawable.arrow_ball_yellow_left, R.drawable.arrow_ball_yellow_right,
            R.drawable.arrow_ball_yellow_up, R.drawable.arrow_ball_yellow_down};

    /**
     * The index is 1-based so that 0 can mean "not in the table".
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The way to swipe, as a player reads the board: blue by the arrows' heads, yellow by their travel. */
    private static int wayToSwipe(ViewGroup board) {
        // Each board child wraps one arrow view, and the first arrow is enough to read the
        // direction.
        View arrow = ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        int drawable = shadowOf(arrow.getBackground()).getCreatedFromResId();
        if (indexOf(BLUE, drawable) > 0) {
            return indexOf(BLUE, drawable);
        }
        // A yellow arrow's direction comes from its motion: translations are sampled after 200 ms
        // and again 100 ms later.
        assertTrue(indexOf(YELLOW, drawable) > 0);
        Games3Steps.idle(200);
        float[] before = new float[2 * board.getChildCount()];
        for (int i = 0; i < board.getChildCount(); i++) {
            View a = ((ViewGroup) board.getChildAt(i)).getChildAt(0);
            before[2 * i] = a.getTranslationX();
            before[2 * i + 1] = a.getTranslationY();
        }
        Games3Steps.idle(100);
        float dx = 0;
        float dy = 0;
        for (int i = 0; i < board.getChildCount(); i++) {
            View a = ((ViewGroup) board.getChildAt(i)).getChildAt(0);
            // signum gives each arrow one vote per axis however far it moved.
            dx += Math.signum(a.getTranslationX() - before[2 * i]);
            dy += Math.signum(a.getTranslationY() - before[2 * i + 1]);
        }
        // The axis with more votes wins. For example, dx = -4 and dy = 0 gives 1, which is left.
        return Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 1 : 2) : (dy < 0 ? 3 : 4);
    }

    /** A quick swipe that starts on an arrow of the board. */
    private static void swipe(Activity game, ViewGroup board, int way) {
        // The gesture starts at the centre of the first arrow.
        View arrow = ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        int[] at = new int[2];
        arrow.getLocationInWindow(at);
        float x = at[0] + arrow.getWidth() / 2f;
        float y = at[1] + arrow.getHeight() / 2f;
        // 120 px along one axis, spread over three steps.
        float dx = way == 1 ? -120 : way == 2 ? 120 : 0;
        float dy = way == 3 ? -120 : way == 4 ? 120 : 0;
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 3; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart: down at step 0, moves at steps 1 and 2, and up at step 3
            // after the full 120 px, which makes a quick swipe.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * step, action, x + dx * step / 3, y + dy * step / 3, 0);
            game.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() throws Exception {
        ArrowDoorActivity door = Robolectric.buildActivity(ArrowDoorActivity.class).setup().get();
        // False means no step was left after leaving, so the countdown stopped.
        assertFalse(Games3Steps.stepsLeftAfterLeavingTheCountdown(door, ArrowActivity.class));
    }

    @Test
    public void easyGameFromTheDoorToASavedScoreAndTenCoins() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrowDoorActivity door = Robolectric.buildActivity(ArrowDoorActivity.class).setup().get();
        assertEquals(app.getString(R.string.arrow_name),
                ((TextView) door.findViewById(R.id.game_name_text_view)).getText().toString());
        ArrowActivity game = Games3Steps.startFromDoor(door, R.id.easy_difficulity_button, ArrowActivity.class);
        // the arrows loop for ever: frames must come only as the clock is advanced
        ShadowChoreographer.setPaused(true);
        Games3Steps.loadSoundsAndCountDown(game);
        ViewGroup board = game.findViewById(R.id.movable_ball_layout);

        int wrong = 0;
        for (int set = 1; set <= 10; set++) {
            assertEquals(set + " / 10", ((TextView) game.findViewById(R.id.set_num_text_view)).getText().toString());
            int way = wayToSwipe(board);
            // the second swipe goes the opposite way: the one wrong answer
            swipe(game, board, set == 2 ? (way % 2 == 1 ? way + 1 : way - 1) : way);
            int mark = Games3Steps.answerThroughMark(game, set <= 2);
            // Mark 2 is the wrong answer and comes only on set 2; every other set gets mark 1.
            assertEquals(set == 2 ? 2 : 1, mark);
            wrong += mark == 2 ? 1 : 0;
        }
        Intent resultIntent = Games3Steps.resultIntent(game);
        // Easy is difficulty 1; there are 9 right sets and 1 wrong.
        assertEquals(1, ResultBundles.getDifficultyId(resultIntent.getExtras()).intValue());
        assertEquals(9, ResultBundles.getRightSetNum(resultIntent.getExtras()).intValue());
        assertEquals(1, ResultBundles.getWrongSetNum(resultIntent.getExtras()).intValue());
        long millis = ResultBundles.getProcessTime(resultIntent.getExtras());
        assertTrue(millis > 0);

        ArrowResultActivity result = Robolectric.buildActivity(ArrowResultActivity.class, resultIntent).setup().get();
        // score: seconds + 3 per wrong swipe, saved as today's and the all-time best under game 7
        float score = millis / 1000f + 3f * wrong;
        // Today's date in the format the score is stored under.
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // For example, 20.5 s with one wrong swipe gives 23.5, checked within 1e-3.
        assertEquals(score, new ScoreService(app).findScore(7, 1, today).getScore(), 1e-3);
        assertEquals(score, new BestScoreService(app).findBestScore(7, 1).getScore(), 1e-3);
        // Starting from zero coins, one finished game gives 10.
        assertEquals(10, CoinManager.getCoins(app));
        assertEquals(app.getString(R.string.best_score_update),
                ((TextView) result.findViewById(R.id.score_title_text_view)).getText().toString());

        // Returns the graph intent, which carries the current score.
        Intent graph = Games3Steps.useResultButtons(result, game, resultIntent, ArrowGraphActivity.class);
        assertEquals(score, DifficultyScoreExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 1e-3);
        assertEquals(app.getString(R.string.difficulty_easy),
                ((TextView) game.findViewById(R.id.difficulty_text_view)).getText().toString());
    }
}
