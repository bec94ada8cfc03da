/*
 * Builds a MessageDialog from the error title resource, the message wrapped in a SpannableString
 * and a close button, then shows it. The button's listener only dismisses the dialog.
 */
package com.norvolin.android.brainfitness.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;

import com.norvolin.android.brainfitness.R;

/**
 * Shows an error message (AppException.getErrorMessage) in the project's MessageDialog and returns
 * at once, so the caller goes on drawing its screen.
 */
public class DialogUtils {

    public static void showErrorDialog(Context context, String message) {
        new MessageDialog(context, 1, context.getString(R.string.error_title), new SpannableString(message),
                R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing is all the close button does; nothing is reported back to the
                        // code that showed the dialog.
                        dialog.dismiss();
                    }
                }).show();
    }
}
