/*
 * Checks GameLockTimer, which reads a per-game expiry time from AppPrefs. isUnlocked is false for
 * games 1–8 and true for games 9–11 until lockGame stores an expiry two hours ahead. After that it
 * is false until less than a second remains. A freshly built timer reads the stored expiries, so
 * it sees what an earlier one wrote.
 */
package com.norvolin.android.brainfitness.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameLockTimerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyThePaidDoorsNeedCoinsUntilTheyAreOpened() {
        GameLockTimer timer = new GameLockTimer(context);
        for (int id = 1; id <= 8; id++) {
            assertFalse("game " + id, timer.isUnlocked(id));
        }
        for (int id = 9; id <= 11; id++) {
            assertTrue("game " + id, timer.isUnlocked(id));
        }
    }

    @Test
    public void lockGameOpensTheDoorForTwoHoursAndIsStored() {
        GameLockTimer timer = new GameLockTimer(context);
        long before = System.currentTimeMillis();
        timer.lockGame(10);
        assertFalse(timer.isUnlocked(10));
        assertTrue(timer.isUnlocked(9));
        long remaining = timer.getRemainingSeconds(10);
        // 7200 s is two hours; the lower bound of 7190 leaves ten seconds for the time spent
        // between lockGame and the read.
        assertTrue(String.valueOf(remaining), remaining > 7190 && remaining <= 7200);
        long stored = AppPrefs.getGameExpiry(context, 10);
        // The stored value is an absolute wall-clock time in ms, bracketed by the clock readings
        // before and after the call, each plus 7,200,000.
        assertTrue(stored >= before + 7200000L && stored <= System.currentTimeMillis() + 7200000L);
        // A new timer (a restarted Top screen) reads the same state back.
        assertFalse(new GameLockTimer(context).isUnlocked(10));
    }

    @Test
    public void anExpiredWindowNeedsCoinsAgain() {
        AppPrefs.setGameExpiry(context, 11, System.currentTimeMillis() + 2500L);
        GameLockTimer open = new GameLockTimer(context);
        assertFalse(open.isUnlocked(11));
        // 2500 ms left reads as 2 whole seconds, so the remainder is truncated rather than
        // rounded.
        assertEquals(2, open.getRemainingSeconds(11));
        // Under a second left already counts as expired.
        AppPrefs.setGameExpiry(context, 11, System.currentTimeMillis() + 900L);
        assertTrue(new GameLockTimer(context).isUnlocked(11));
        AppPrefs.setGameExpiry(context, 11, System.currentTimeMillis() - 60000L);
        assertTrue(new GameLockTimer(context).isUnlocked(11));
    }
}
