/*
 * Single-button message dialog in the CustomDialog style: the constructor stores the alignment,
 * header, message, optional label and listener, and onCreate picks a centred or left-aligned
 * layout and binds them.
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

public class MessageDialog extends Dialog {
    private Integer alignment = null;
    private String title = null;
    private Spannable message = null;
    /**
     * String resource id for the button label; null keeps the layout's own text.
     */
    private Integer okText = null;
    private DialogInterface.OnClickListener okListener = null;

    // OKボタンのみが表示されるダイアログ
    public MessageDialog(Context context, final Integer alignment, final String title,
            final Spannable message, Integer okText, final DialogInterface.OnClickListener okListener) {
        super(context, R.style.CustomDialog);
        this.alignment = alignment;
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.okListener = okListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // alignment が 1 の場合は中央寄せ、それ以外は左寄せのレイアウト
        int layoutId = alignment.intValue() == 1 ? R.layout.ok_dialog_align_center : R.layout.ok_dialog_align_left;
        setContentView(layoutId);
        TextView headerTextView = (TextView)findViewById(R.id.header_text_view);
        headerTextView.setText(title);
        TextView bodyTextView = (TextView)findViewById(R.id.body_text_view);
        bodyTextView.setText(message);
        
        Button okButton = (Button)findViewById(R.id.ok_button);
        okButton.setOnClickListener(okClickListener);
        if (okText != null) {
            okButton.setText(okText.intValue());
        }
    }
    
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (okListener != null) {
                // The which argument is always 0. OK does not dismiss the dialog by itself, so the
                // listener has to, and with a null listener the tap does nothing.
                okListener.onClick(MessageDialog.this, 0);
            }
        }
    };
}
