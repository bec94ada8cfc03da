/*
 * Drives RouletteActivity under Robolectric. The spin test seeds five coins with CoinManager,
 * clicks start and runs the main looper past the spin. It then checks that the stored balance, the
 * toolbar count and the result dialog all agree with the prize WheelMath gives for the wheel's
 * final rotation. The second test leaves through the toolbar back button without spinning.
 */
package com.norvolin.android.brainfitness.roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RouletteActivityTest {

    @Test
    public void startSpinsTheWheelAndThePrizeIsAddedAndShown() {
        Context context = RuntimeEnvironment.getApplication();
        CoinManager.addCoins(context, 5);
        RouletteActivity activity = Robolectric.buildActivity(RouletteActivity.class).setup().get();
        View start = activity.findViewById(R.id.start_button);
        View close = activity.findViewById(R.id.close_button);
        assertEquals(View.GONE, close.getVisibility());

        start.performClick();
        // The main looper is paused under Robolectric, so queued and timed work from the click
        // runs only when it is advanced. Seven seconds covers the whole spin; the rotation,
        // balance and dialog are read only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        // The prize is the one of the sector the wheel stopped in.
        float angle = activity.findViewById(R.id.roulette_circle_image_view).getRotation();
        // At least 1800 degrees is five full turns, the lower end of the target range that
        // WheelMathTest checks for pickTargetAngle.
        assertTrue(String.valueOf(angle), angle >= 1800f);
        int prize = WheelMath.prizeFor(angle);
        assertEquals(5 + prize, CoinManager.getCoins(context));
        assertEquals(String.valueOf(5 + prize),
                ((TextView) activity.findViewById(R.id.toolbar_coin_num_text)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.body_text_view)).getText().toString();
        // The leading space keeps a prize of 20 from matching inside a longer number such as "120
        // coins".
        assertTrue(message, message.contains(" " + prize + " coins"));
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        dialog.findViewById(R.id.ok_button).performClick();
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesWithoutASpin() {
        RouletteActivity activity = Robolectric.buildActivity(RouletteActivity.class).setup().get();
        activity.findViewById(R.id.toolbar_back_button_layout).performClick();
        assertTrue(activity.isFinishing());
        // No coins were seeded in this test, so a zero balance shows that leaving added no prize.
        // Robolectric gives each test a fresh application and its stored values.
        assertEquals(0, CoinManager.getCoins(RuntimeEnvironment.getApplication()));
    }
}
