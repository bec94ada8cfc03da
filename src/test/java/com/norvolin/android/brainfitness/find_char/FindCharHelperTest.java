/*
 * Checks FindCharHelper's rules without Android: the grid size and pair table chosen by
 * difficulty, random cell indexes inside the grid, and pair picking that skips rows already
 * played.
 */
package com.norvolin.android.brainfitness.find_char;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class FindCharHelperTest {

    @Test
    public void gridSizeAndPairTableFollowTheDifficulty() {
        assertEquals(25, FindCharHelper.getGridSize(1));
        assertEquals(25, FindCharHelper.getGridSize(2));
        assertEquals(36, FindCharHelper.getGridSize(3));
        assertSame(CharPairTable.pairsOne, CharPairTable.pairsFor(1));
        assertSame(CharPairTable.pairsTwo, CharPairTable.pairsFor(2));
        assertSame(CharPairTable.pairsTwo, CharPairTable.pairsFor(3));
        // A hundred draws for difficulty 3 must all land within its 36 cells.
        for (int i = 0; i < 100; i++) {
            int cell = FindCharHelper.pickIndex(3);
            assertTrue(cell >= 0 && cell < 36);
        }
    }

    @Test
    public void pickPairSkipsTheRowsAlreadyPlayed() {
        // Marks every row of pairsOne except row 7 as played, so pickPair has one row left and
        // must return it together with its index.
        ArrayList<Integer> played = new ArrayList<>();
        for (int i = 0; i < CharPairTable.pairsOne.length; i++) {
            if (i != 7) {
                played.add(i);
            }
        }
        CharPairTable pair = FindCharHelper.pickPair(1, played);
        assertEquals(7, pair.getIndex().intValue());
        assertEquals(CharPairTable.pairsOne[7][0], pair.getFirstChar());
        assertEquals(CharPairTable.pairsOne[7][1], pair.getSecondChar());
        // Every pairsTwo row holds two different characters, so the odd cell always differs from
        // the rest.
        for (String[] row : CharPairTable.pairsTwo) {
            assertNotEquals(row[0], row[1]);
        }
    }
}
