/*
 * Push button view that holds a colour id and a lit flag and draws itself from them. The setters
 * only store state, and refresh draws what is stored. turnOff draws the dark style without
 * clearing the flag, so a button can hold a pattern it does not show, which the game uses for the
 * remembered panel.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;

public class PatternMemoryPushButton extends TextView {
    /**
     * Colour ids 1, 2 and 4 draw blue, yellow and green, and any other value draws red.
     */
    private Integer colorId = 1;
    private boolean light = false;

    // used when the view is created from code
    public PatternMemoryPushButton(Context context) {
        super(context);
    }

    // when a view is created from a layout resource file
    public PatternMemoryPushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lit buttons get their colour's background and white text, unlit ones the dark background and
     * light gray text; the text is cleared on every call.
     */
    private void applyStyle(boolean light) {
        int drawable_id = 0;
        int text_color = 0;
        if (light) {
            if (this.colorId == 1) {
                drawable_id = R.drawable.blue_metal_button;
            } else if (this.colorId == 2) {
                drawable_id = R.drawable.yellow_metal_button;
            } else if (this.colorId == 4) {
                drawable_id = R.drawable.green_metal_button;
            } else {
                drawable_id = R.drawable.red_metal_button;
            }
            text_color = R.color.white;
        } else {
            drawable_id = R.drawable.black_light_off_metal_button;
            text_color = R.color.light_gray;
        }

        this.setBackgroundResource(drawable_id);
        this.setText("");
        this.setTextColor(ContextCompat.getColor(this.getContext(), text_color));
    }

    /**
     * Stores both values without redrawing; call refresh to show them.
     */
    public void setState(Integer colorId, boolean light) {
        this.setColorId(colorId);
        this.setLight(light);
    }

    public boolean isLit() {
        return this.light;
    }

    public void turnOff() {
        this.applyStyle(false);
    }

    public void refresh() {
        this.applyStyle(this.light);
    }

    public Integer getColorId() {
        return this.colorId;
    }

    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }

    public void setLight(boolean light) {
        this.light = light;
    }
}
