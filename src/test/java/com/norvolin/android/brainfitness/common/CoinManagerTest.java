/*
 * Checks that CoinManager keeps one coin balance in the app's preferences, adding fixed and
 * arbitrary amounts and taking away a hundred at a time.
 */
package com.norvolin.android.brainfitness.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinManagerTest {

    @Test
    public void coinsAreAddedAndTakenInThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, CoinManager.getCoins(context));
        CoinManager.addTenCoins(context);
        CoinManager.addThirtyCoins(context);
        CoinManager.addCoins(context, 80);
        // 10 + 30 + 80 = 120, starting from the empty balance of a fresh Robolectric application.
        assertEquals(120, CoinManager.getCoins(context));
        CoinManager.subtractHundredCoins(context);
        // 120 − 100 = 20.
        assertEquals(20, CoinManager.getCoins(context));
        // No floor at zero: the callers check the balance before they subtract.
        CoinManager.subtractHundredCoins(context);
        assertEquals(-80, CoinManager.getCoins(context));
    }
}
