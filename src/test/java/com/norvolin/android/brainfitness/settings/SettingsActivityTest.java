/*
 * Opens SettingsActivity after storing vibration off and 70 coins. It checks that the switches
 * show the stored state and the toolbar shows the balance. It then checks that clicking each
 * switch writes the flipped value back through AppPrefs, and that the back button finishes the
 * activity. Sound is never set here, so the checked sound switch reflects AppPrefs' default.
 */
package com.norvolin.android.brainfitness.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;
import com.norvolin.android.brainfitness.common.CoinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesShowAndStoreThePreferencesAndBackLeaves() {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setVibrationEnabled(context, false);
        CoinManager.addCoins(context, 70);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch sound = activity.findViewById(R.id.sound_switch);
        Switch vibration = activity.findViewById(R.id.vibration_switch);
        assertTrue(sound.isChecked());
        assertFalse(vibration.isChecked());
        assertEquals("70", ((TextView) activity.findViewById(R.id.toolbar_coin_num_text)).getText().toString());

        // performClick on a Switch toggles it before its listeners run, so each click inverts the
        // starting state asserted above.
        sound.performClick();
        vibration.performClick();
        assertFalse(AppPrefs.isSoundOn(context));
        assertTrue(AppPrefs.isVibrationOn(context));

        activity.findViewById(R.id.toolbar_back_button_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
