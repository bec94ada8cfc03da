/*
 * Checks the pattern game's generation rules: grid size and number of lit cells by difficulty and
 * round, random lit flags and colour sequences, choosing a new colour for a cell, deciding whether
 * the next pattern stays the same, and comparing two panels. Most helpers work on plain lists;
 * only the panel comparison needs real PatternMemoryPushButton views, which is why Robolectric
 * runs it. Random helpers are called many times so that a rare wrong draw would show up.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PatternGeneratorTest {

    @Test
    public void cellsAndLitCellsGrowWithDifficultyAndRound() {
        // The grid side is 3, 4 and 5 for difficulties 1 to 3.
        assertEquals(3, PatternGenerator.gridSizeFor(1));
        assertEquals(4, PatternGenerator.gridSizeFor(2));
        assertEquals(5, PatternGenerator.gridSizeFor(3));
        // {difficulty, round, lit cells}: rounds 0-4, 5-9 and 10-15.
        int[][] table = {{1, 0, 1}, {1, 4, 1}, {1, 5, 2}, {1, 10, 3}, {2, 3, 2}, {2, 9, 3}, {2, 15, 4},
                {3, 0, 3}, {3, 5, 4}, {3, 12, 5}};
        // The rows fit lit = difficulty + band, where band is 0, 1 or 2 for rounds 0–4, 5–9 and
        // 10–15, so difficulty 2 at round 9 gives 3.
        for (int[] row : table) {
            assertEquals(Arrays.toString(row), row[2], PatternGenerator.litCellCount(row[0], row[1]));
        }
    }

    @Test
    public void aFreshPatternLightsExactlyTheAskedCellsInDistinctColours() {
        for (int lit = 1; lit <= 5; lit++) {
            // For five cells, exactly lit of the flags must be true, for every lit count from 1 to
            // 5.
            ArrayList<Boolean> flags = PatternGenerator.randomFlags(5, lit);
            assertEquals(5, flags.size());
            int count = 0;
            for (boolean flag : flags) {
                count += flag ? 1 : 0;
            }
            assertEquals(lit, count);
        }
        ArrayList<Integer> colours = PatternGenerator.generateSequence(4);
        // Four colours come out as some order of 1 to 4, with none repeated.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), new HashSet<>(colours));
        // Asking for a fifth colour still gives an entry of colorIds.
        assertTrue(PatternGenerator.colorIds.contains(PatternGenerator.generateSequence(5).get(4)));
    }

    @Test
    public void aRecolouredCellTakesAnUnusedColourOrAnyButTheMaskedOne() {
        for (int i = 0; i < 100; i++) {
            // When 4 is the only unused colour it is always chosen; when all four are used, any
            // colour but the masked one is allowed.
            assertEquals(4, PatternGenerator.pickUnused(new ArrayList<>(Arrays.asList(1, 2, 3)), 1));
            assertNotEquals(2, PatternGenerator.pickUnused(new ArrayList<>(Arrays.asList(1, 2, 3, 4)), 2));
        }
    }

    @Test
    public void twoEqualAnswersInARowForceTheOtherOne() {
        // answerTypes holds 1 (same) and 2 (different) from round 1 on; round r looks at r-3 and r-2.
        for (int i = 0; i < 50; i++) {
            // Two "same" answers in a row must force a change, and two "different" answers must
            // force the pattern to stay, on every one of 50 tries.
            assertFalse(PatternGenerator.keepsPattern(new ArrayList<>(Arrays.asList(1, 1)), 3));
            assertTrue(PatternGenerator.keepsPattern(new ArrayList<>(Arrays.asList(2, 2)), 3));
        }
        HashSet<Boolean> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(PatternGenerator.keepsPattern(new ArrayList<>(Arrays.asList(1, 2)), 3));
        }
        // After mixed answers the choice is random, so 200 draws must give both outcomes.
        assertEquals(2, seen.size());
    }

    @Test
    public void patternsAreTheSameWhenTheLitCellsAndTheirColoursMatch() {
        ArrayList<PatternMemoryPushButton> prev = cells(new int[]{1, 2, 4}, new boolean[]{true, false, true});
        // An unlit cell's colour is ignored, so 2 against 3 in the middle cell still counts as the
        // same pattern.
        assertTrue(PatternGenerator.sameButtonStates(prev,
                cells(new int[]{1, 3, 4}, new boolean[]{true, false, true})));
        // A different colour on a lit cell, or a different set of lit cells, makes the patterns
        // differ.
        assertFalse(PatternGenerator.sameButtonStates(prev,
                cells(new int[]{1, 2, 3}, new boolean[]{true, false, true})));
        assertFalse(PatternGenerator.sameButtonStates(prev,
                cells(new int[]{1, 2, 4}, new boolean[]{true, true, false})));
    }

    private static ArrayList<PatternMemoryPushButton> cells(int[] colours, boolean[] lit) {
        ArrayList<PatternMemoryPushButton> cells = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            PatternMemoryPushButton cell = new PatternMemoryPushButton(RuntimeEnvironment.getApplication());
            // Each cell gets its colour and lit flag through setState before it is compared.
            cell.setState(colours[i], lit[i]);
            cells.add(cell);
        }
        return cells;
    }
}
