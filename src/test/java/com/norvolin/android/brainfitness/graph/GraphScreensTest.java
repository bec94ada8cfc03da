/*
 * Graph screens are driven through checkFamily, a shared routine whose parameters differ per
 * family. Each test passes the screen class, the bundle builder that screen reads, the game id,
 * the expected title and the expected left-axis range. checkFamily saves rows through
 * ScoreService, opens the screen with this play's score, checks the month's chart and its x-axis,
 * then clicks the month arrows and checks how the data sets, the no-scores text and the next arrow
 * change.
 */
package com.norvolin.android.brainfitness.graph;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One test per graph-screen family (screens built on the same template). Each saves scores of
 * difficulty 2 on the first and last day of this month and of two months ago, plus rows that must
 * not show (another difficulty, another game), opens the screen as a result screen does (with
 * this play's score), then pages back two months and forward again.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

    /**
     * Lets each family's static buildArgs be passed as a method reference, even though the
     * families keep their bundles in different extras classes.
     */
    interface Args {
        Bundle build(Integer difficulty, Score score);
    }

    /**
     * Gives the first or last day of the month monthOffset months from now. For example, (0, true)
     * in a 30-day month gives day 30 of this month.
     */
    private static String day(int monthOffset, boolean last) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthOffset);
        c.set(Calendar.DAY_OF_MONTH, last ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * axisMin and axisMax are the left-axis limits expected for the saved 7, 9 and this play's 8.
     */
    private static void checkFamily(Class<? extends Activity> screen, Args args, int gameId, String title,
            float axisMin, float axisMax) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScoreService scores = new ScoreService(context);
        // The two rows for the current month land on day 1 and on the last day, so the best line's
        // x values are 1 and the month length.
        scores.saveScore(new Score(gameId, 2, 7f, day(0, false)));
        scores.saveScore(new Score(gameId, 2, 9f, day(0, true)));
        scores.saveScore(new Score(gameId, 2, 5f, day(-2, false)));
        // A difficulty-3 row of 50 would stretch the y axis if the screen did not filter by
        // difficulty.
        scores.saveScore(new Score(gameId, 3, 50f, day(0, false)));
        // gameId % 11 + 1 always names a different game for the ids used here: 1 → 2, 3 → 4, 7 →
        // 8, 8 → 9.
        scores.saveScore(new Score(gameId % 11 + 1, 2, 60f, day(0, false)));
        Calendar today = Calendar.getInstance();
        // This play's score of 8 is dated today, so it falls in the month shown first.
        Score played = new Score(gameId, 2, 8f, new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));

        // The screen is opened through the family's builder with difficulty 2 and the played
        // score, as a result screen would open it.
        Activity activity = Robolectric.buildActivity(screen,
                new Intent(context, screen).putExtras(args.build(2, played))).setup().get();
        LineChart chart = activity.findViewById(R.id.line_chart);
        View prev = activity.findViewById(R.id.prev_month_image_view);
        View next = activity.findViewById(R.id.next_month_image_view);
        View notFound = activity.findViewById(R.id.score_not_found_text_view);

        assertEquals(title, ((TextView) activity.findViewById(R.id.graph_title_text_view)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy/MM").format(today.getTime()),
                ((TextView) activity.findViewById(R.id.header_date_text_view)).getText().toString());
        LineData data = chart.getData();
        // Data set 0 is the saved scores per day and data set 1 is this play's single point.
        assertEquals(2, data.getDataSetCount());
        ILineDataSet best = data.getDataSets().get(0);
        assertEquals(2, best.getEntryCount());
        // An entry's x is its day of the month and its y is the score.
        assertEquals(1f, best.getEntryForIndex(0).getX(), 0f);
        assertEquals(7f, best.getEntryForIndex(0).getY(), 0f);
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), best.getEntryForIndex(1).getX(), 0f);
        assertEquals(9f, best.getEntryForIndex(1).getY(), 0f);
        ILineDataSet thisTime = data.getDataSets().get(1);
        assertEquals(1, thisTime.getEntryCount());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), thisTime.getEntryForIndex(0).getX(), 0f);
        assertEquals(8f, thisTime.getEntryForIndex(0).getY(), 0f);
        // The x axis always spans day 1 to the month's last day.
        assertEquals(1f, chart.getXAxis().getAxisMinimum(), 0f);
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), chart.getXAxis().getAxisMaximum(), 0f);
        assertEquals(axisMin, chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(axisMax, chart.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(View.INVISIBLE, notFound.getVisibility());
        // The current month has no month after it, so the next arrow is hidden.
        assertEquals(View.INVISIBLE, next.getVisibility());

        // last month: no scores, so the no-scores text and only the placeholder entry
        prev.performClick();
        data = chart.getData();
        assertEquals(1, data.getDataSetCount());
        assertEquals(1, data.getDataSets().get(0).getEntryCount());
        // The placeholder entry sits at x = -1.
        assertEquals(-1f, data.getDataSets().get(0).getEntryForIndex(0).getX(), 0f);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        // From a past month the next arrow is shown again.
        assertEquals(View.VISIBLE, next.getVisibility());

        prev.performClick();
        // Two months back, the day-1 row of 5 is the first entry.
        assertEquals(5f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(View.INVISIBLE, notFound.getVisibility());

        next.performClick();
        next.performClick();
        // Back in the current month, this play's data set appears again next to the saved scores.
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    // scores 7 and 9 with this play's 8: a step-2 axis gives 6..10, a step-10 axis 0..20

    @Test
    public void memoryAndObserveFamily() throws Exception {
        // The Memory family uses the wider axis, 0..20, for the same scores.
        checkFamily(MemoryGraphActivity.class, GraphArgsExtras::buildArgs, 1, "Memory (Normal)", 0f, 20f);
    }

    @Test
    public void arrowAndFindCharFamily() throws Exception {
        checkFamily(ArrowGraphActivity.class, DifficultyScoreExtras::buildArgs, 7, "Arrow (Normal)", 6f, 10f);
    }

    @Test
    public void focusScreen() throws Exception {
        checkFamily(FocusGraphActivity.class, DifficultyScoreExtras::buildArgs, 3, "Focus (Normal)", 6f, 10f);
    }

    @Test
    public void judgeColorAndMathFamily() throws Exception {
        checkFamily(MathGraphActivity.class, ScoreBundleExtras::buildArgs, 8, "Math (Normal)", 6f, 10f);
    }

    @Test
    public void plusAndPatternMemoryFamily() throws Exception {
        checkFamily(PlusGraphActivity.class, GameArgsExtras::buildArgs, 4, "Plus (Normal)", 6f, 10f);
    }

    @Test
    public void reflexAndQuickSortFamily() throws Exception {
        checkFamily(ReflexGraphActivity.class, DifficultyScoreExtras::buildArgs, 2, "Reflex (Normal)", 0f, 20f);
    }
}
