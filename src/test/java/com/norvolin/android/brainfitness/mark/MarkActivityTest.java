/*
 * Starts the mark screen under Robolectric with a mark type packed by MarkArgs. It checks which
 * drawable the screen shows and that the toolbar and ad layouts are hidden. It then checks that
 * the screen later finishes with RESULT_OK and hands the same mark type back in its result extras.
 */
package com.norvolin.android.brainfitness.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.norvolin.android.brainfitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MarkActivityTest {

    /**
     * setup() runs create, start and resume, so the image is already set when this returns.
     */
    private static MarkActivity start(int markType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkActivity.class);
        intent.putExtras(MarkArgs.toBundle(markType));
        return Robolectric.buildActivity(MarkActivity.class, intent).setup().get();
    }

    private static int shownMark(MarkActivity activity) {
        ImageView mark = activity.findViewById(R.id.mark_image_view);
        // The shadow records the resource id the drawable was created from, which is compared with
        // R.drawable ids.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheMarkAndReturnsItAfter600ms() throws Exception {
        MarkActivity activity = start(2);
        assertEquals(R.drawable.batsu, shownMark(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());

        // Idling runs everything already due on the paused main looper; the screen must still be
        // open afterwards, so its delay is not a plain looper post.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Sleeps in real time well past 600 ms; the second idle then runs what the delay posted,
        // and the screen finishes.
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Integer.valueOf(2), MarkArgs.getMarkType(shadow.getResultIntent().getExtras()));
    }

    @Test
    public void rightAndPassHaveTheirOwnMarks() {
        assertEquals(R.drawable.maru, shownMark(start(1)));
        assertEquals(R.drawable.pass, shownMark(start(3)));
    }
}
