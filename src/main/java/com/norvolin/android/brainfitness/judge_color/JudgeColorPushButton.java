/*
 * Answer button holding two color ids, one naming the color shown in its label and one choosing
 * its background drawable, plus a selected flag that picks an "on" or "off" drawable and the text
 * color. The setters only store values, so callers use setupButton or the setters and then
 * updateAppearance to redraw. Ids 1 to 8 map to named colors, and any other non-null value falls
 * back to gray.
 */
package com.norvolin.android.brainfitness.judge_color;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.norvolin.android.brainfitness.R;

public class JudgeColorPushButton extends AppCompatButton {
    /**
     * Both ids default to 1 until setupButton runs; resetGame sets them to null.
     */
    private Integer colorIdForTextString = 1;
    private Integer colorIdForBackGroundColor = 1;
    /**
     * Separate from View's own selected state: setSelectedState stores only this flag and does not
     * call setSelected.
     */
    private boolean selected = false;

    public JudgeColorPushButton(android.content.Context context) {
        super(context);
    }

    public JudgeColorPushButton(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the values without redrawing; the game calls updateAppearance afterwards.
     */
    public void setupButton(Integer colorIdForTextString, Integer colorIdForBackGroundColor, boolean selected) {
        setColorIdForTextString(colorIdForTextString);
        setColorIdForBackGroundColor(colorIdForBackGroundColor);
        setSelectedState(selected);
    }

    /**
     * With showText false the button still stays VISIBLE; only its label is blank.
     */
    public void updateAppearance(boolean showText) {
        String textString = "";
        if (showText) {
            // colorIdForTextString must be non-null when showText is true, because comparing a null
            // Integer with an int throws NullPointerException. resetGame passes null with showText
            // false, which skips this block.
            if(colorIdForTextString == 1){
                textString = getContext().getString(R.string.color_text_blue);
            }else if(colorIdForTextString == 2){
                textString = getContext().getString(R.string.color_text_yellow);
            }else if(colorIdForTextString == 4){
                textString = getContext().getString(R.string.color_text_green);
            }else if(colorIdForTextString == 3){
                textString = getContext().getString(R.string.color_text_red);
            }else if(colorIdForTextString == 5){
                textString = getContext().getString(R.string.color_text_purple);
            }else if(colorIdForTextString == 6){
                textString = getContext().getString(R.string.color_text_pink);
            }else if(colorIdForTextString == 7){
                textString = getContext().getString(R.string.color_text_orange);
            }else if(colorIdForTextString == 8){
                textString = getContext().getString(R.string.color_text_brown);
            }else{
                textString = getContext().getString(R.string.color_text_gray);
            }
        }

        // Starting values; each branch below replaces them.
        int textColorId = R.color.white;
        int buttonImageId = R.drawable.blue_off_metal_color_button;

        // Selected buttons get the "on" drawable with white text, unselected ones the "off"
        // drawable with light gray text. For example, background id 3 gives red_on when selected
        // and red_off when not, and id 0 or 9 gives gray. A null background falls back to blue in
        // both branches.
        if (selected) {
            textColorId = R.color.white;
            if (colorIdForBackGroundColor == null) {
                buttonImageId = R.drawable.blue_on_metal_color_button;
            }
            else if(colorIdForBackGroundColor == 1){
                buttonImageId = R.drawable.blue_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 2){
                buttonImageId = R.drawable.yellow_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 4){
                buttonImageId = R.drawable.green_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 3){
                buttonImageId = R.drawable.red_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 5){
                buttonImageId = R.drawable.purple_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 6){
                buttonImageId = R.drawable.pink_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 7){
                buttonImageId = R.drawable.orange_on_metal_color_button;
            }else if(colorIdForBackGroundColor == 8){
                buttonImageId = R.drawable.brown_on_metal_color_button;
            }else{
                buttonImageId = R.drawable.gray_on_metal_color_button;
            }
        } else {
            textColorId = R.color.light_gray;
            if (colorIdForBackGroundColor == null) {
                buttonImageId = R.drawable.blue_off_metal_color_button;
            }
            else if(colorIdForBackGroundColor == 1){
                buttonImageId = R.drawable.blue_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 2){
                buttonImageId = R.drawable.yellow_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 4){
                buttonImageId = R.drawable.green_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 3){
                buttonImageId = R.drawable.red_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 5){
                buttonImageId = R.drawable.purple_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 6){
                buttonImageId = R.drawable.pink_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 7){
                buttonImageId = R.drawable.orange_off_metal_color_button;
            }else if(colorIdForBackGroundColor == 8){
                buttonImageId = R.drawable.brown_off_metal_color_button;
            }else{
                buttonImageId = R.drawable.gray_off_metal_color_button;
            }
        }
        // All four properties are set on every call, so a reused button carries nothing over from
        // the previous round.
        setBackgroundResource(buttonImageId);
        setVisibility(View.VISIBLE);
        setText(textString);
        setTextColor(ContextCompat.getColor(getContext(), textColorId));
    }

    public Integer getColorIdForBackGroundColor(){
        return colorIdForBackGroundColor;
    }

    public Integer getColorIdForTextString(){
        return colorIdForTextString;
    }

    public void setColorIdForBackGroundColor(Integer colorId){

        colorIdForBackGroundColor = colorId;
    }

    public void setColorIdForTextString(Integer colorId){
        colorIdForTextString = colorId;
    }

    /**
     * The touch listener calls this with false and then updateAppearance(true), turning the tapped
     * button to its "off" drawable while keeping its label.
     */
    public void setSelectedState(boolean newSelectedState){

        selected = newSelectedState;
    }
}
