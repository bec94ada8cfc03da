/*
 * Follows a database failure to the screen. A directory sits at the database path, so
 * ScoreService.findScore throws AppException. Its message for the activity is passed to
 * DialogUtils.showErrorDialog. The dialog's header, body and button texts are compared with string
 * resources, and the button is shown to close it.
 */
package com.norvolin.android.brainfitness.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.norvolin.android.brainfitness.AppException;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.database.DatabaseHelper;
import com.norvolin.android.brainfitness.database.ScoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * Reads the text of a TextView in the dialog. The cast throws if the id belongs to another
     * kind of view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aDatabaseErrorReachesTheScreenAsAClosableMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A directory where the database file should be: the database cannot be opened.
        assertTrue(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME).mkdirs());
        try {
            new ScoreService(activity).findScore(1, 1, "2026-12-01");
            fail("no AppException");
        } catch (AppException e) {
            DialogUtils.showErrorDialog(activity, e.getErrorMessage(activity));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_title), text(dialog, R.id.header_text_view));
        // The body is the database-specific error string, so getErrorMessage picked the database
        // message for this failure.
        assertEquals(activity.getString(R.string.err_view_msg_db), text(dialog, R.id.body_text_view));
        assertEquals(activity.getString(R.string.close), text(dialog, R.id.ok_button));
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
