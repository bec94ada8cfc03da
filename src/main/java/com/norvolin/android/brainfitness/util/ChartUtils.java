/*
 * Turns dated scores into MPAndroidChart entries for one month, with the day of the month as x and
 * the score as y, and computes Y-axis bounds from them. Each axis method takes the month's entries
 * plus an optional extra entry and finds their min and max. It then sets the step to one fifth of
 * the spread, falling back to 2 or 10, pads by half a step and snaps to a multiple of the step.
 * Score dates are parsed with DateUtils as yyyy-MM-dd.
 */
package com.norvolin.android.brainfitness.util;

import com.github.mikephil.charting.data.Entry;
import com.norvolin.android.brainfitness.database.Score;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The helper class to process the MPAndroidChart chart entries
 * (I know the code here is terrible...)
 */
public class ChartUtils {

    public static float getDefaultScale(Calendar calendar) {
        // Ignores the calendar and always returns 1.0.
        return 1.0f;
    }

    // create a chart entry for a specific day
    public static Entry createEntry(Calendar ca, Score score) {
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH) + 1;

        // get values
        if (score != null) {
            String dateStr = score.getScoreDate();
            Float value = score.getScore();
            Calendar calendar = DateUtils.parseDate(dateStr, "yyyy-MM-dd");
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            if ((y == year) && (m == month)) {
                return new Entry(d, value, null, null);
            }
        }
        return null;
    }

    // create chart entries for the scores that fall in the month of the calendar
    public static ArrayList<Entry> createMonthEntries(Calendar ca, ArrayList<Score> scores) {
        ArrayList<Entry> values = new ArrayList<>();

        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH) + 1;
        int days = DateUtils.getDaysInMonth(ca);

        // Keeps only the scores in ca's month, in list order. Two scores on the same day give two
        // entries with the same x.
        for (int i = 0; i < scores.size(); i++) {
            Score score = scores.get(i);

            String dateStr = score.getScoreDate();
            Float value = score.getScore();

            Calendar calendar = DateUtils.parseDate(dateStr, "yyyy-MM-dd");
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);

            if ((y == year) && (m == month)) {
                values.add(new Entry(d, value, null, null));
            }
        }
        return values;
    }

    public static float getMonthMaxDays(Calendar ca) {
        // Returns the month's day count as a float, for example 29 for February of a leap year. It
        // fits the x-axis maximum because x is the day.
        return DateUtils.getDaysInMonth(ca);
    }

    public static float getAxisMinStep10(ArrayList<Entry> values, Entry ent) {
        float min = minValue(values, ent);
        float max = maxValue(values, ent);
        // The integer division truncates, so any spread under 5 gives step 0 and falls back to 10.
        // A spread of 50 gives a step of 10.
        int step = (int)((max - min) / 5.0f);
        if (step <= 0) {
            // default step is 10 (100, 110, 120, 130, 140, ...)
            step = 10;
        }

        // default is 0
        float axisMin = 0;
        // Empty values give 0 even when ent is set. For scores from 120 to 170, the step is 10,
        // axisMin is 115, the offset is 5 and the result is 110.
        if (values.size() != 0) {
            // if values are not empty
            axisMin = min - step * 0.5f;
            int offset = (int) (axisMin % step);
            axisMin = axisMin - offset;
            // the min value should not be below 0
            if (axisMin < 0) {
                axisMin = 0;
            }
        }
        return axisMin;
    }

    public static float getAxisMinStep2(ArrayList<Entry> values, Entry ent) {
        float min = minValue(values, ent);
        float max = maxValue(values, ent);
        int step = (int)((max - min) / 5.0f);
        if (step <= 0) {
            // default step is 2
            step = 2;
        }

        // default is 0
        float axisMin = 0;
        if (values.size() != 0) {
            // if values are not empty
            axisMin = min - step * 0.5f;
            // For scores from 10 to 20, the step is 2 and 10 - 1 = 9. The offset is 1, so the
            // result is 8.
            int offset = (int) (axisMin % step);
            axisMin = axisMin - offset;
            // the min value should not be below 0
            if (axisMin < 0) {
                axisMin = 0;
            }
        }
        return axisMin;
    }

    public static float maxValue(ArrayList<Entry> values, Entry ent) {
        // Starts at 0, so the result is 0 when no value is positive.
        float max = 0;
        for (int i = 0; i < values.size(); i++) {
            float value = values.get(i).getY();
            if (value > max) {
                max = value;
            }
        }
        if ((ent != null) && (ent.getY() > max)) {
            max = ent.getY();
        }
        return max;
    }

    public static float minValue(ArrayList<Entry> values, Entry ent) {
        // Starts at 1e8 as a sentinel, so empty values with a null ent return 1e8.
        float min = 1e8f;
        for (int i = 0; i < values.size(); i++) {
            float value = values.get(i).getY();
            if (value < min) {
                min =  value;
            }
        }
        if ((ent != null) && (ent.getY() < min)) {
            min = ent.getY();
        }
        return min;
    }

    public static float getAxisMaxStep2(ArrayList<Entry> values, Entry ent) {
        float max = 0;
        float min = minValue(values, ent);
        max = maxValue(values, ent);
        // step must be equal or larger than 1
        int step = (int)((max - min) / 5.0f);
        if (step <= 0) {
            step = 2;
        }

        // Falls back to 100 when there are no values or the max is 0.
        if ((values.size() == 0) || (max == 0)) {
            max = 100;
        } else {
            max = max + step * 0.5f;
            int units = (int) (max / step);
            // The offset is truncated to an int, so only a remainder of at least 1 rounds up. With
            // step 2, a max of 20 becomes 21 and then 22, while a max of 19 becomes 20, has offset
            // 0 and stays 20.
            int offset = (int) (max % step);
            if (offset > 0) {
                units++;
                max = units * step;
            }
        }

        return max;
    }

    public static float getAxisMaxStep10(ArrayList<Entry> values, Entry ent) {
        float max = 0;
        float min = minValue(values, ent);
        max = maxValue(values, ent);
        // step must be equal or larger than 1
        int step = (int)((max - min) / 5.0f);
        if (step <= 0) {
            step = 10;
        }

        if ((values.size() == 0) || (max == 0)) {
            max = 100;
        } else {
            // For scores from 120 to 170, 175 rounds up to 180. For scores from 115 to 165, the
            // padded 170 has offset 0 and stays 170.
            max = max + step * 0.5f;
            int units = (int) (max / step);
            int offset = (int) (max % step);
            if (offset > 0) {
                units++;
                max = units * step;
            }
        }

        return max;
    }
}
