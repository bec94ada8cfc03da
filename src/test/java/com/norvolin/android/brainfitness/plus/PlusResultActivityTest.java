/*
 * Drives PlusResultActivity with packed results and checks its score texts, the records it writes
 * under game 4 at difficulty 2, and where its buttons lead. Each show call builds a fresh activity
 * on the same test database, so the three results in one test build on each other. The first sets
 * the best, a worse one leaves it alone, and a better one replaces it. Lower scores are better.
 */
package com.norvolin.android.brainfitness.plus;

import static com.norvolin.android.brainfitness.Games2Screens.started;
import static com.norvolin.android.brainfitness.Games2Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.GameArgsExtras;
import com.norvolin.android.brainfitness.graph.PlusGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlusResultActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void scoreIsSecondsPlusSevenAndAHalfPerWrongOrPassAndLowerIsBetter() throws Exception {
        // 42.3 s with 2 wrong and 1 pass gives 42.3 + 3 × 7.5 = 64.8.
        PlusResultActivity first = show(42300, 2, 1);
        assertEquals("64.800 sec", text(first, R.id.score_text_view));
        assertEquals("3 (+22.5 sec)", text(first, R.id.wrong_and_pass_num_text_view));
        assertEquals("42.300 sec", text(first, R.id.process_time_text_view));
        // It is the first score saved, so the title shows the best-score update string.
        assertEquals(app.getString(R.string.best_score_update), text(first, R.id.score_title_text_view));

        // 70 s with no misses scores 70.0, which is above 64.8, so the best shown and today's
        // stored score both stay 64.8.
        PlusResultActivity worse = show(70000, 0, 0);
        assertEquals("64.800 sec", text(worse, R.id.best_score_text_view));
        assertEquals(64.8f, savedToday(), 0.001f);

        // 30 s and one wrong give 30 + 7.5 = 37.5, which is lower, so it replaces both today's
        // score and the all-time best.
        PlusResultActivity better = show(30000, 1, 0);
        assertEquals("37.500 sec", text(better, R.id.best_score_text_view));
        assertEquals(37.5f, savedToday(), 0.001f);
        assertEquals(37.5f, new BestScoreService(app).findBestScore(4, 2).getScore(), 0.001f);

        better.findViewById(R.id.score_graph_button).performClick();
        // The graph screen must receive the difficulty and the score just shown.
        Intent graph = started(better, PlusGraphActivity.class, -1);
        assertEquals(2, GameArgsExtras.getDifficulty(graph.getExtras()).intValue());
        assertEquals(37.5f, GameArgsExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 0.001f);
        // Opening the graph also closes the result screen.
        assertTrue(better.isFinishing());

        // The older activity is still usable; its roulette button opens RouletteActivity.
        worse.findViewById(R.id.roulette_button).performClick();
        started(worse, RouletteActivity.class, -1);
    }

    /**
     * Ten sets in all; the right count is what is left after wrong and pass, so show(42300, 2, 1)
     * packs 7 right.
     */
    private PlusResultActivity show(long millis, int wrong, int pass) {
        Intent intent = new Intent(app, PlusResultActivity.class)
                .putExtras(ResultExtras.packResult(2, millis, 10, 10 - wrong - pass, wrong, pass));
        return Robolectric.buildActivity(PlusResultActivity.class, intent).setup().get();
    }

    private float savedToday() throws Exception {
        // Today's date in yyyy-MM-dd form picks the entry saved by the screen just shown.
        return new ScoreService(app).findScore(4, 2, DateUtils.formatCurrentDate("yyyy-MM-dd")).getScore();
    }
}
