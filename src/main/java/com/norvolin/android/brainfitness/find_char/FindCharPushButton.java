/*
 * A grid button that records whether it holds the odd character and whether the player touched it,
 * and that picks its background from a type code and one of these flags.
 */
package com.norvolin.android.brainfitness.find_char;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.norvolin.android.brainfitness.R;

public class FindCharPushButton extends AppCompatButton {

    /**
     * Set through setContent; loadRound sets it only on the button at the picked index.
     */
    private boolean abnormal = false;
    private boolean selected = false;

    public FindCharPushButton(Context context) {
        super(context);
    }

    public FindCharPushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Type 1 gives gray whatever the flags are. Any other type gives yellow when the chosen flag
     * is set and blue when it is not, so type 3 on a normal button gives blue.
     */
    public void updateBackground(int type) {
        int bgId = R.drawable.blue_panel_button;
        if (type == 1) {
            bgId = R.drawable.blue_gray_panel_button;
        }
        else {
            // Type 2 highlights the touched button, any other type highlights the abnormal one
            boolean highlighted = false;
            if (type == 2) {
                highlighted = isSelect();
            }
            else {
                highlighted = isAbnormal();
            }
            if (highlighted) {
                bgId = R.drawable.yellow_panel_button;
            }
        }
        setBackgroundResource(bgId);
    }

    /**
     * Sets the text and both flags together, so a reused button keeps no state from an earlier
     * round.
     */
    public void setContent(String text, boolean abnormal, boolean selected) {
        setText(text);
        setAbnormal(abnormal);
        setSelect(selected);
    }

    // Getters

    public boolean isAbnormal() {
        return abnormal;
    }

    public boolean isSelect() {
        return selected;
    }

    // Setters

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }
}
