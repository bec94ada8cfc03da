/*
 * A text view drawn as a colored metal button whose look depends on a color id and a selected
 * flag. setup and the setters only store state, and refresh applies it. Selected shows the
 * light-off image with light gray text, while unselected shows the normal image with white text.
 */
package com.norvolin.android.brainfitness.observe;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;

public class ObservePushButton  extends TextView {
    private Integer position = null;
    /**
     * Starts at 1, which refresh draws as blue.
     */
    private Integer colorId = 1;
    private boolean selected = false;

    public ObservePushButton(Context context) {
        super(context);
    }

    public ObservePushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        int resid = 0;
        int textColorId = 0;
        if (selected == false) {
            // Ids 1, 2 and 4 pick blue, yellow and green; any other id, 3 for example, gives red.
            // A null id throws when unboxed in the comparison.
            resid =
                (colorId == 1) ? R.drawable.blue_metal_button :
                    (
                        (colorId == 2) ?     R.drawable.yellow_metal_button :
                            (
                                ( colorId == 4) ? R.drawable.green_metal_button :
                                    R.drawable.red_metal_button
                            )
                    );
            textColorId = R.color.white;
        } else {
            resid = (colorId == 1) ? R.drawable.blue_light_off_metal_button :
                (
                    (colorId == 2) ? R.drawable.yellow_light_off_metal_button :
                        (
                            (colorId == 4) ? R.drawable.green_light_off_metal_button :
                                R.drawable.red_light_off_metal_button
                        )

                );
            textColorId = R.color.light_gray;
        }
        setBackgroundResource(resid);
        // Text is cleared on every refresh, so the color set next only shows on text that is set
        // later.
        setText("");
        setTextColor(ContextCompat.getColor(getContext(), textColorId));
    }

    public void setup(Integer newColorId, boolean newSelected) {
        setColorId(newColorId);
        setSelected(newSelected);
    }

    public Integer getColorId() {
        return colorId;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }

    /**
     * Stored only in this field, so the View's own selected and drawable state do not change;
     * refresh must run for the look to update.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
