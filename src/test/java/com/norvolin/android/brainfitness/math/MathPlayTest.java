/*
 * Plays the easy math game through its real screens. The door screen picks the difficulty, then
 * each of five questions is read from the views, solved and typed on the ten-key. The result
 * screen is then checked against the saved score, the best score, the coin count and the graph it
 * opens. The helpers read the puzzle back from view ids built from the row number and from
 * drawable ids, so the test works for whatever operands the game draws. Games3Steps carries the
 * steps shared with the other games for the door, countdown, mark and result screens.
 */
package com.norvolin.android.brainfitness.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.MathGraphActivity;
import com.norvolin.android.brainfitness.graph.ScoreBundleExtras;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MathPlayTest {

    /**
     * Row 1 holds the value of A + A and row 2 the value of A op B; the text is parsed as an int,
     * so a non-numeric text throws.
     */
    private static int clue(MathActivity game, int row) {
        return Integer.parseInt(((TextView) game.findViewById(id(game, "equation_answer_" + row + "_for_easy")))
                .getText().toString());
    }

    /**
     * Maps the operator image to a code: add 1, subtract 2, multiply 3, and any other drawable 4.
     */
    private static int operator(MathActivity game, int row) {
        ImageView view = game.findViewById(id(game, "equation_operator_" + row + "_1_for_easy"));
        int drawable = shadowOf(view.getDrawable()).getCreatedFromResId();
        return drawable == R.drawable.math_add ? 1 : drawable == R.drawable.math_sub ? 2
                : drawable == R.drawable.math_mul ? 3 : 4;
    }

    private static int id(MathActivity game, String name) {
        // Ids are looked up by name because the names are built at run time; getIdentifier gives 0
        // for an unknown name, and the view lookup then finds nothing.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Taps the ten-key: digits and C. */
    private static void type(MathActivity game, String keys) {
        // Each character names a key: "9" taps ten_key_9 and "C" taps ten_key_c.
        for (char key : keys.toCharArray()) {
            game.findViewById(id(game, "ten_key_" + Character.toLowerCase(key))).performClick();
        }
    }

    /** Works the easy puzzle out as a player does: A + A, then A op B, give A op B. */
    private static int solve(MathActivity game) {
        int a = clue(game, 1) / 2;
        int second = clue(game, 2);
        int op = operator(game, 2);
        // Solves row 2 for B. Example: row 1 shows 8, so A is 4; row 2 subtracts and shows 1, so B
        // is 4 - 1 = 3.
        int b = op == 1 ? second - a : op == 2 ? a - second : op == 3 ? second / a : a / second;
        op = operator(game, 3);
        // Row 3 asks A op B; with A 4, B 3 and a multiply, the answer is 12.
        return op == 1 ? a + b : op == 2 ? a - b : op == 3 ? a * b : a / b;
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() throws Exception {
        MathDoorActivity door = Robolectric.buildActivity(MathDoorActivity.class).setup().get();
        assertFalse(Games3Steps.stepsLeftAfterLeavingTheCountdown(door, MathActivity.class));
    }

    @Test
    public void easyGameFromTheDoorToASavedScoreAndTenCoins() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MathDoorActivity door = Robolectric.buildActivity(MathDoorActivity.class).setup().get();
        assertEquals(app.getString(R.string.math_name),
                ((TextView) door.findViewById(R.id.game_name_text_view)).getText().toString());
        MathActivity game = Games3Steps.startFromDoor(door, R.id.easy_difficulity_button, MathActivity.class);
        Games3Steps.loadSoundsAndCountDown(game);
        EditText typed = game.findViewById(R.id.my_answer_edit_text);
        TextView shownAnswer = game.findViewById(id(game, "last_answer_text_view_for_easy"));

        for (int question = 1; question <= 5; question++) {
            assertEquals(question + " / 5", ((TextView) game.findViewById(R.id.set_num_text_view)).getText().toString());
            assertEquals(View.VISIBLE, game.findViewById(id(game, "equation_layout_for_easy")).getVisibility());
            // questions 1-3 ask + or -, 4-5 x or /
            int op = operator(game, 3);
            // Codes 1 and 2 are add and subtract, and 3 and 4 are multiply and the other operator.
            assertTrue(question <= 3 ? op <= 2 : op >= 3);
            int answer = solve(game);
            // a slip, cleared with C
            type(game, "9");
            assertEquals("9", typed.getText().toString());
            type(game, "C");
            assertEquals("", typed.getText().toString());
            // the second answer is wrong
            type(game, String.valueOf(question == 2 ? answer + 1 : answer));
            game.findViewById(R.id.ten_key_ok).performClick();
            // the right answer is shown in place of the "?"
            assertEquals(String.valueOf(answer), shownAnswer.getText().toString());
            // The mark type is 2 for the missed question and 1 for the others.
            assertEquals(question == 2 ? 2 : 1, Games3Steps.answerThroughMark(game, question <= 2));
        }
        Intent resultIntent = Games3Steps.resultIntent(game);
        // One wrong and four right answers make up the five questions.
        assertEquals(1, ResultBundle.getWrongSetNum(resultIntent.getExtras()).intValue());
        assertEquals(4, ResultBundle.getRightSetNum(resultIntent.getExtras()).intValue());
        long millis = ResultBundle.getProcessTime(resultIntent.getExtras());
        // The time is not fixed by the test, so only its sign is checked; the expected score below
        // is derived from it.
        assertTrue(millis > 0);

        ActivityController<MathResultActivity> shown = Robolectric.buildActivity(MathResultActivity.class, resultIntent).setup();
        // recreated on a configuration change: the ten coins are not granted again
        MathResultActivity result = shown.recreate().get();
        // score: seconds + 10 for the wrong answer, saved under game 8
        float score = millis / 1000f + 10f;
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Example: 23.4 s with one wrong answer gives 33.4, read back for today and as the best.
        assertEquals(score, new ScoreService(app).findScore(8, 1, today).getScore(), 1e-3);
        assertEquals(score, new BestScoreService(app).findBestScore(8, 1).getScore(), 1e-3);
        // The ten coins are granted once, even though the result screen was created twice.
        assertEquals(10, CoinManager.getCoins(app));
        assertEquals("10", ((TextView) result.findViewById(R.id.toolbar_coin_num_text)).getText().toString());

        // The graph screen opened from the result receives the same score that was saved.
        Intent graph = Games3Steps.useResultButtons(result, game, resultIntent, MathGraphActivity.class);
        assertEquals(score, ScoreBundleExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 1e-3);
    }
}
