/*
 * Two-button confirmation dialog in the CustomDialog style: the constructor only stores the header
 * text, message, optional button labels and listeners, and onCreate inflates ok_cancel_dialog and
 * binds them to its views. Button taps are routed through two private click listeners that forward
 * to the caller's DialogInterface listeners.
 */
package com.norvolin.android.brainfitness.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;

public class ConfirmDialog extends Dialog {
    private String title = null;
    private Spannable message = null;
    /**
     * okText and cancelText are string resource ids; null keeps the label defined in the layout.
     */
    private Integer okText = null;
    private Integer cancelText = null;
    private DialogInterface.OnClickListener okListener = null;
    private DialogInterface.OnClickListener cancelListener = null;

    // OKボタンとキャンセルボタンが表示されるダイアログ
    public ConfirmDialog(Context context, final String title, final Spannable message, Integer okText, 
            Integer cancelText, final DialogInterface.OnClickListener okListener,
            final DialogInterface.OnClickListener cancelListener) {
        super(context, R.style.CustomDialog);
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects it
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ok_cancel_dialog);
        TextView headerTextView = (TextView)findViewById(R.id.header_text_view);
        headerTextView.setText(title);
        TextView bodyTextView = (TextView)findViewById(R.id.body_text_view);
        bodyTextView.setText(message);

        Button okButton = (Button)findViewById(R.id.ok_button);
        okButton.setOnClickListener(okClickListener);
        if (okText != null) {
            okButton.setText(okText.intValue());
        }
        
        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);
        if (cancelText != null) {
            cancelButton.setText(cancelText.intValue());
        }
    }
    
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (okListener != null) {
                // Both buttons pass 0 as which, so one listener shared by both cannot tell them
                // apart by it. OK never dismisses here, so its listener must call dismiss, and
                // with no listener the dialog stays open.
                okListener.onClick(ConfirmDialog.this, 0);
            }
        }
    };
    
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cancelListener != null) {
                cancelListener.onClick(ConfirmDialog.this, 0);
            } else {
                // Without a cancel listener, Cancel simply closes the dialog; a supplied listener
                // replaces that and must dismiss itself.
                ConfirmDialog.this.dismiss();
            }
        }
    };
}
