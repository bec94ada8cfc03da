/*
 * Checks that ElapsedTimer counts only time between start and stop, advancing time on
 * Robolectric's main looper, and that a running timer survives a Parcel round trip.
 */
package net.nend.android.internal.utilities.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElapsedTimerTest {

    /**
     * Advances Robolectric's clock, including SystemClock, by exactly this many milliseconds.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void addsUpRunningTimeAcrossStartsAndStopsAndParcelsIt() {
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        pass(150);
        assertTrue(timer.isRunning());
        timer.stop();
        pass(1000);
        // A second stop adds nothing: the 1000 ms idled while stopped are not counted, so the
        // total stays 150.
        timer.stop();
        assertFalse(timer.isRunning());
        assertEquals(150, timer.getElapsedTime());

        timer.start();
        pass(50);
        Parcel parcel = Parcel.obtain();
        timer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ElapsedTimer copy = ElapsedTimer.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isRunning());
        copy.stop();
        // 150 from the first run plus 50 before parcelling: the copy kept both its total and its
        // running state.
        assertEquals(200, copy.getElapsedTime());
        assertEquals(3, ElapsedTimer.CREATOR.newArray(3).length);
    }
}
