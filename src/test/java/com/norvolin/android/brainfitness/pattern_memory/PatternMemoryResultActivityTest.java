/*
 * Checks the pattern game's result screen across three games in a row: the score is seconds plus 3
 * per wrong answer shown with three decimals, a lower score replaces the best, and the graph and
 * roulette buttons open their screens. The later checks rely on the scores saved by the earlier
 * screens, so the order of the show calls matters.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import static com.norvolin.android.brainfitness.Games2Screens.started;
import static com.norvolin.android.brainfitness.Games2Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.graph.PatternMemoryGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternMemoryResultActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void scoreIsSecondsPlusThreePerWrongAnswerAndLowerIsBetter() throws Exception {
        // 12.5 s plus 2 wrong answers × 3 s gives 18.5, shown as "18.500 sec", with the penalty
        // shown beside the wrong count.
        PatternMemoryResultActivity first = show(12500, 2);
        assertEquals("18.500 sec", text(first, R.id.score_text_view));
        assertEquals("2 (+6.0 sec)", text(first, R.id.wrong_num_text_view));

        // 20 s with no wrong answers is worse than 18.5, so the best stays and the title stays
        // plain.
        PatternMemoryResultActivity worse = show(20000, 0);
        assertEquals("18.500 sec", text(worse, R.id.best_score_text_view));
        assertEquals(app.getString(R.string.games2_score), text(worse, R.id.score_title_text_view));

        // 9 s plus 3 gives 12, which beats 18.5 and becomes the stored best.
        PatternMemoryResultActivity better = show(9000, 1);
        assertEquals(app.getString(R.string.best_score_update), text(better, R.id.score_title_text_view));
        assertEquals(12f, new BestScoreService(app).findBestScore(5, 3).getScore(), 0.001f);

        better.findViewById(R.id.score_graph_button).performClick();
        Intent graph = started(better, PatternMemoryGraphActivity.class, -1);
        // The graph intent carries difficulty 3 and the score of 12 just saved.
        assertEquals(3, DifficultyScoreExtras.getDifficultyId(graph.getExtras()).intValue());
        assertEquals(12f, DifficultyScoreExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 0.001f);

        worse.findViewById(R.id.roulette_button).performClick();
        started(worse, RouletteActivity.class, -1);
    }

    private PatternMemoryResultActivity show(long millis, int wrong) {
        Intent intent = new Intent(app, PatternMemoryResultActivity.class)
                .putExtras(ResultArgs.packResult(3, millis, 15, 15 - wrong, wrong));
        return Robolectric.buildActivity(PatternMemoryResultActivity.class, intent).setup().get();
    }
}
