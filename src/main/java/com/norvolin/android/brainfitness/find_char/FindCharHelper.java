/*
 * Maps a difficulty id to a grid size, finds views through generated resource names, and makes
 * random choices of a character pair and a grid cell. Every method is static and no state is kept.
 * The pair choice draws from the table for the given difficulty and skips row indexes the caller
 * has already used.
 */
package com.norvolin.android.brainfitness.find_char;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Locale;

public class FindCharHelper {
    public static int getGridSize(int difficultyId) {
        // Ids 1 and 2 give 25 cells; any other id, such as 3, gives 36.
        if (difficultyId == 1 || difficultyId == 2) {
            return 5 * 5;
        } else {
            return 6 * 6;
        }
    }

    public static LinearLayout getButtonPanelLayout(AppCompatActivity activity, int difficultyId) {
        String difficultyKey = BrainFitnessCommon.getDifficultyKey(difficultyId);
        // Builds a name like button_panel_layout_for_<key>. The layout must define an id with that
        // name for the view to be found and cast.
        String resourceIdStr = String.format(Locale.US, "button_panel_layout_for_%s", difficultyKey);
        int resourceId = BrainFitnessCommon.getResourceId(activity.getApplicationContext(), activity.getPackageName(), resourceIdStr);
        return (LinearLayout) activity.findViewById(resourceId);
    }

    public static FindCharPushButton getPushButton(AppCompatActivity activity, int difficultyId, int cellIndex) {
        String difficultyKey = BrainFitnessCommon.getDifficultyKey(difficultyId);
        // For example, cellIndex 7 looks up push_button7_for_<key>; an id must exist for every cell
        // index.
        String resourceIdStr = String.format(Locale.US, "push_button%d_for_%s", cellIndex, difficultyKey);
        int resourceId = BrainFitnessCommon.getResourceId(activity.getApplicationContext(),
                activity.getPackageName(),
                resourceIdStr);
        return (FindCharPushButton) activity.findViewById(resourceId);
    }

    public static CharPairTable pickPair(int difficultyId, ArrayList<Integer> excludeArr) {
        String[][] charPairTable = CharPairTable.pairsFor(difficultyId);
        // The last valid row index is passed as the upper bound. excludeArr holds row indexes, not
        // characters.
        int index = RandomUtil.randomExcluding(0, charPairTable.length - 1, excludeArr);
        String[] charPairArr = charPairTable[index];
        return new CharPairTable(index, charPairArr[0], charPairArr[1]);
    }

    public static int pickIndex(int difficultyId) {
        int gridSize = getGridSize(difficultyId);
        // The cell range is 0 to gridSize - 1, for example 0 to 35 for a 36-cell grid. It is
        // chosen independently of pickPair.
        return RandomUtil.randomInt(0, gridSize - 1);
    }
}
