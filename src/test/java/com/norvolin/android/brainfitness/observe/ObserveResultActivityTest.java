/*
 * Checks the ball game's result screen across three games in a row: the score shows as a whole
 * number, a higher score replaces the best, and the graph and roulette buttons open their screens.
 * Each screen is built from a result bundle, and the later checks rely on the score rows that the
 * earlier screens saved, so the order of the three show calls matters.
 */
package com.norvolin.android.brainfitness.observe;

import static com.norvolin.android.brainfitness.Games2Screens.started;
import static com.norvolin.android.brainfitness.Games2Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.ObserveGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObserveResultActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void higherIsBetterAndTheScoreShowsAsAWholeNumber() throws Exception {
        // The first result, 12 points with two right rounds, shows as "12" with no decimals.
        ObserveResultActivity first = show(2, 12f);
        assertEquals("12", text(first, R.id.score_text_view));
        assertEquals("2", text(first, R.id.right_set_num_text_view));

        // A lower score of 5 leaves the best at 12 and keeps the plain score title.
        ObserveResultActivity lower = show(1, 5f);
        assertEquals("12", text(lower, R.id.best_score_text_view));
        assertEquals(app.getString(R.string.games2_score), text(lower, R.id.score_title_text_view));

        // 35 beats 12, so the title turns to the best-score text, and both today's score and the
        // best score become 35.
        ObserveResultActivity higher = show(5, 35f);
        assertEquals(app.getString(R.string.best_score_update), text(higher, R.id.score_title_text_view));
        assertEquals(35f, new ScoreService(app).findScore(6, 1, DateUtils.formatCurrentDate("yyyy-MM-dd")).getScore(), 0f);
        assertEquals(35f, new BestScoreService(app).findBestScore(6, 1).getScore(), 0f);

        higher.findViewById(R.id.score_graph_button).performClick();
        // The graph intent must carry difficulty 1 and the score just saved.
        Intent graph = started(higher, ObserveGraphActivity.class, -1);
        assertEquals(1, DifficultyScoreExtras.getDifficultyId(graph.getExtras()).intValue());
        assertEquals(35f, DifficultyScoreExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 0f);

        lower.findViewById(R.id.roulette_button).performClick();
        // The roulette button works from a screen that didn't set a new best as well.
        started(lower, RouletteActivity.class, -1);
    }

    private ObserveResultActivity show(int right, float score) {
        Intent intent = new Intent(app, ObserveResultActivity.class)
                .putExtras(ResultBundles.buildResultBundle(1, 5, right, score));
        return Robolectric.buildActivity(ObserveResultActivity.class, intent).setup().get();
    }
}
