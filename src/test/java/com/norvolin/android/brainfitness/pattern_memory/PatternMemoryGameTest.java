/*
 * Plays the pattern game from start to finish at normal difficulty: after the countdown it records
 * the drawable of each cell on the current panel, and for each of 15 questions it compares that
 * panel with the last one to answer same or different, answering wrong on purpose only on question
 * 2. It then checks the right and wrong counts, the stored score of seconds plus 3 per wrong
 * answer, the coins, and that backing out of the result screen also finishes the game. A second
 * test checks that leaving during the countdown stops it.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import static com.norvolin.android.brainfitness.Games2Screens.idle;
import static com.norvolin.android.brainfitness.Games2Screens.waitForStart;
import static com.norvolin.android.brainfitness.Games2Screens.loadSounds;
import static com.norvolin.android.brainfitness.Games2Screens.showMark;
import static com.norvolin.android.brainfitness.Games2Screens.started;
import static com.norvolin.android.brainfitness.Games2Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PatternMemoryGameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aGameFromTheDoorSavesItsScoreAndAddsTenCoins() throws Exception {
        PatternMemoryDoorActivity door = Robolectric.buildActivity(PatternMemoryDoorActivity.class).setup().get();
        assertEquals(app.getString(R.string.pattern_memory_name), text(door, R.id.game_name_text_view));
        door.findViewById(R.id.normal_difficulity_button).performClick();
        assertTrue(door.isFinishing());
        ActivityController<PatternMemoryActivity> controller = Robolectric.buildActivity(
                PatternMemoryActivity.class, started(door, PatternMemoryActivity.class, -1)).setup();
        PatternMemoryActivity game = controller.get();
        loadSounds(controller, "soundPlayer");
        idle(3000);
        // Before question 1 the counter shows 0 / 15 while the first pattern is on screen, and it
        // is read as the starting point.
        assertEquals("0 / 15", text(game, R.id.set_num_text_view));
        String shown = pattern(game);
        idle(1000);

        for (int question = 1; question <= 15; question++) {
            // 400 ms lets the next panel show before the counter and cells are read.
            idle(400);
            assertEquals(question + " / 15", text(game, R.id.set_num_text_view));
            String next = pattern(game);
            boolean same = next.equals(shown);
            // The panel just read becomes the one the next question is compared with.
            shown = next;
            // The first answer is right, the second wrong, the others right.
            boolean answerSame = question == 2 ? !same : same;
            game.findViewById(answerSame ? R.id.same_button : R.id.different_button).performClick();
            Intent mark = started(game, MarkActivity.class, 1);
            // Only question 2 should get mark 2 (wrong); every other question gets 1.
            int expected = question == 2 ? 2 : 1;
            assertEquals(expected, MarkArgs.getMarkType(mark.getExtras()).intValue());
            // Only the first two questions show the mark screen itself, which covers one right and
            // one wrong mark; the rest return the mark result directly.
            if (question <= 2) {
                assertEquals(expected, showMark(game, mark));
            } else {
                shadowOf(game).receiveResult(mark, Activity.RESULT_OK, new Intent().putExtras(MarkArgs.toBundle(expected)));
            }
        }

        waitForStart(game);
        Intent result = started(game, PatternMemoryResultActivity.class, 2);
        Bundle extras = result.getExtras();
        // Fourteen right answers and one wrong match the script above.
        assertEquals(14, ResultArgs.getRightSets(extras).intValue());
        assertEquals(1, ResultArgs.getWrongSets(extras).intValue());
        PatternMemoryResultActivity resultScreen =
                Robolectric.buildActivity(PatternMemoryResultActivity.class, result).setup().get();

        // The score is the play time in seconds plus 3 for the single wrong answer, so 41 200 ms
        // gives 44.2.
        float score = ResultArgs.getProcessTime(extras) / 1000f + 3f;
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        assertEquals(score, new ScoreService(app).findScore(5, 2, today).getScore(), 0.001f);
        assertEquals(score, new BestScoreService(app).findBestScore(5, 2).getScore(), 0.001f);
        // With no earlier games in the fresh test data, one finished game gives exactly ten coins.
        assertEquals(10, CoinManager.getCoins(app));
        assertEquals("10", text(resultScreen, R.id.toolbar_coin_num_text));

        // Back on the result screen closes the game too.
        resultScreen.findViewById(R.id.toolbar_back_button_layout).performClick();
        assertTrue(resultScreen.isFinishing());
        // The result screen's code and data are handed back to the game, which must then finish as
        // well.
        shadowOf(game).receiveResult(result, shadowOf(resultScreen).getResultCode(), shadowOf(resultScreen).getResultIntent());
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() throws Exception {
        PatternMemoryDoorActivity door = Robolectric.buildActivity(PatternMemoryDoorActivity.class).setup().get();
        // The shared helper must report that no game steps are left after the door is left during
        // the countdown.
        assertFalse(Games3Steps.stepsLeftAfterLeavingTheCountdown(door, PatternMemoryActivity.class));
    }

    /** What the player sees on the current panel: the drawable of each cell. */
    private static String pattern(Activity game) {
        StringBuilder seen = new StringBuilder();
        // Reads the four cells whose ids end in _for_normal, so equal strings mean the player saw
        // the same pictures.
        for (int i = 0; i < 4; i++) {
            PatternMemoryPushButton cell = (PatternMemoryPushButton) game.findViewById(game.getResources()
                    .getIdentifier("current_push_button" + i + "_for_normal", "id", game.getPackageName()));
            seen.append(shadowOf(cell.getBackground()).getCreatedFromResId()).append(' ');
        }
        return seen.toString();
    }
}
