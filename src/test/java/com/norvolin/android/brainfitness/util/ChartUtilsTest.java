/*
 * Pins down ChartUtils' arithmetic. It covers y-axis bounds from a month's entries plus an
 * optional this-time entry, and the default range when there is no usable data. It also covers
 * turning dated Score rows into entries whose x is the day of the calendar's month, and the x-axis
 * span. The fixed calendar is February 2024, a leap month, so day 29 exists.
 */
package com.norvolin.android.brainfitness.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.github.mikephil.charting.data.Entry;
import com.norvolin.android.brainfitness.database.Score;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ChartUtilsTest {

    /**
     * Each value becomes an entry at x = 1, 2, 3 and so on; the bound tests depend only on the y
     * values.
     */
    private static ArrayList<Entry> ys(float... values) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new Entry(i + 1, values[i], null, null));
        }
        return entries;
    }

    private static Entry y(float value) {
        return new Entry(1, value, null, null);
    }

    private static Calendar february2024() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so the calendar holds only the set date and the
        // results do not depend on when the test runs.
        c.clear();
        c.set(2024, Calendar.FEBRUARY, 10);
        return c;
    }

    @Test
    public void axisBoundsPadHalfAStepAndRoundOutToTheStep() {
        // step = a fifth of the range: 100..150 gives step 10
        assertEquals(90f, ChartUtils.getAxisMinStep10(ys(100, 150), null), 0f);
        // 100..150 has a range of 50 and a step of 10. The max is 150 + 5 = 155, rounded up to
        // 160; the min is 100 - 5 = 95, rounded down to 90.
        assertEquals(160f, ChartUtils.getAxisMaxStep10(ys(100, 150), null), 0f);
        assertEquals(90f, ChartUtils.getAxisMinStep2(ys(100, 150), null), 0f);
        assertEquals(160f, ChartUtils.getAxisMaxStep2(ys(100, 150), null), 0f);
        // a range under 5 falls back to the method's own step
        assertEquals(6f, ChartUtils.getAxisMinStep2(ys(7, 9), null), 0f);
        assertEquals(10f, ChartUtils.getAxisMaxStep2(ys(7, 9), null), 0f);
        assertEquals(0f, ChartUtils.getAxisMinStep10(ys(7, 9), null), 0f);
        assertEquals(20f, ChartUtils.getAxisMaxStep10(ys(7, 9), null), 0f);
        // a max already on the step stays; a min's fraction under one unit is kept
        assertEquals(4f, ChartUtils.getAxisMaxStep2(ys(2, 3), null), 0f);
        // 7.5 - 1 = 6.5. The whole part 6 is already on the step, and the .5 is expected to
        // survive.
        assertEquals(6.5f, ChartUtils.getAxisMinStep2(ys(7.5f, 9), null), 0f);
    }

    @Test
    public void thisTimeEntryWidensTheBoundsAndTheMinimumStopsAtZero() {
        // 10 with this time's 40: step 6, so 7 -> 6 and 43 -> 48
        assertEquals(6f, ChartUtils.getAxisMinStep10(ys(10), y(40)), 0f);
        assertEquals(48f, ChartUtils.getAxisMaxStep10(ys(10), y(40)), 0f);
        // 3..60: step 11, 3 - 5.5 = -2.5 -> -0.5 -> 0
        assertEquals(0f, ChartUtils.getAxisMinStep2(ys(3, 60), null), 0f);
    }

    @Test
    public void noScoresOrAllZeroGiveTheDefaultRange() {
        // With no month entries, the this-time value of 500 does not count and the bounds fall
        // back to 0..100.
        assertEquals(0f, ChartUtils.getAxisMinStep10(ys(), y(500)), 0f);
        assertEquals(100f, ChartUtils.getAxisMaxStep10(ys(), y(500)), 0f);
        assertEquals(0f, ChartUtils.getAxisMinStep2(ys(), null), 0f);
        assertEquals(100f, ChartUtils.getAxisMaxStep2(ys(), null), 0f);
        // Values that are all zero are treated like no data for the maximum.
        assertEquals(100f, ChartUtils.getAxisMaxStep2(ys(0, 0), null), 0f);
        // An empty list's minimum comes back as 1e8. The maximum of -3 and -1 comes back as 0, so
        // the maximum never falls below zero.
        assertEquals(1e8f, ChartUtils.minValue(ys(), null), 0f);
        assertEquals(0f, ChartUtils.maxValue(ys(-3, -1), null), 0f);
    }

    @Test
    public void entriesAreTheScoresOfTheCalendarsMonthByDay() {
        ArrayList<Score> scores = new ArrayList<>(Arrays.asList(
                new Score(1, 1, 12f, "2024-01-31"),
                new Score(1, 1, 30f, "2024-02-01"),
                new Score(1, 1, 45.5f, "2024-02-29"),
                new Score(1, 1, 8f, "2024-03-01")));
        // January 31 and March 1 fall outside the calendar's month and are dropped; each kept
        // entry's x is its day of the month.
        ArrayList<Entry> entries = ChartUtils.createMonthEntries(february2024(), scores);
        assertEquals(2, entries.size());
        assertEquals(1f, entries.get(0).getX(), 0f);
        assertEquals(30f, entries.get(0).getY(), 0f);
        assertEquals(29f, entries.get(1).getX(), 0f);
        assertEquals(45.5f, entries.get(1).getY(), 0f);

        Entry thisTime = ChartUtils.createEntry(february2024(), new Score(1, 1, 20f, "2024-02-14"));
        assertEquals(14f, thisTime.getX(), 0f);
        assertEquals(20f, thisTime.getY(), 0f);
        // The same day and month in another year gives no entry, so the year is compared as well
        // as the month. A null score also gives null.
        assertNull(ChartUtils.createEntry(february2024(), new Score(1, 1, 20f, "2023-02-14")));
        assertNull(ChartUtils.createEntry(february2024(), null));
    }

    @Test
    public void xAxisRunsFromDayOneToTheMonthsLastDay() {
        assertEquals(1f, ChartUtils.getDefaultScale(february2024()), 0f);
        assertEquals(29f, ChartUtils.getMonthMaxDays(february2024()), 0f);
    }
}
