/*
 * A text view used as a side panel that holds a colour id and a lit flag and draws a coloured or
 * dark metal background from them. Setters only store values; the style changes when turnOn or
 * turnOff runs. turnOn shows the colour only if the lit flag is true, otherwise it draws the same
 * off style as turnOff.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norvolin.android.brainfitness.R;

/**
 * 選択ボタン
 *
 */
public class QuickSortPanelButton extends AppCompatTextView {

    // カラーID
    private Integer colorId = 1;
    // 点灯状態
    private boolean light = false;

    public QuickSortPanelButton(Context context) {
        super(context);
    }

    public QuickSortPanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ボタンの色を変える
     * @param enabled
     * 点灯有効化
     */
    private void updateStyle(boolean enabled) {
        int resource;
        int color;
        // Lit panels map ids 1 to 5 to blue, yellow, red, green and purple (3 red, 4 green), and
        // any other id to pink, with white text.
        if(enabled) {
            // パネル点灯
            resource = colorId == 1 ? R.drawable.blue_metal_button : (
                    colorId == 2 ? R.drawable.yellow_metal_button : (
                    colorId == 4 ? R.drawable.green_metal_button : (
                    colorId == 3 ? R.drawable.red_metal_button : (
                    colorId == 5 ? R.drawable.purple_metal_button : R.drawable.pink_metal_button))));
            color = R.color.white;
        } else {
            // パネル消灯
            resource = R.drawable.black_light_off_metal_button;
            color = R.color.light_gray;
        }
        setBackgroundResource(resource);
        // Both styles make the panel visible and clear its text.
        setVisibility(VISIBLE);
        setText("");
        setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * カラー、点灯設定
     * @param colorId
     * カラーID
     * @param light
     * 点灯可否
     */
    public void setColorAndLight(Integer colorId, boolean light) {
        // Nothing is redrawn here; call turnOn or turnOff afterward to show the change.
        setColorId(colorId);
        setLight(light);
    }

    public boolean isLit() {
        return light;
    }

    public void turnOff() {
        updateStyle(false);
    }

    public void turnOn() {
        // Uses the stored flag, so a panel marked unlit stays in the off style even when turned
        // on.
        updateStyle(light);
    }

    public Integer getColorId() {
        return colorId;
    }

    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }

    public void setLight(boolean light) {
        this.light = light;
    }
}
