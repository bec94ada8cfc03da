/*
 * Prompt button that shows a color word chosen by colorIdForTextString, drawn in an ink color
 * chosen by colorIdForTextColor when selected. When not selected, the button shows the blue "off"
 * drawable and light gray text, and the ink id is ignored. As with the push button, the setters
 * only store values, and updateAppearance applies them.
 */
package com.norvolin.android.brainfitness.judge_color;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.norvolin.android.brainfitness.R;

public class JudgeColorQuestionButton extends AppCompatButton {

    private Integer colorIdForTextString = 1;
    /**
     * Read by createPushButtons to seed ColorSequence.buildSequence, while the word id is read by
     * newQuestion as the previous question's word.
     */
    private Integer colorIdForTextColor = 1;
    private boolean selected = false;

    public JudgeColorQuestionButton(Context context) {
        super(context);
    }

    public JudgeColorQuestionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupButton(Integer colorIdForTextString, Integer colorIdForTextColor, boolean selected) {
        setColorIdForTextString(colorIdForTextString);
        setColorIdForTextColor(colorIdForTextColor);
        setSelectedState(selected);
    }

    public void updateAppearance(boolean showText) {

        String textString = "";
        // colorIdForTextString must be non-null when showText is true, or unboxing throws
        // NullPointerException.
        if (showText) {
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

        int textColorId;
        int buttonImageId;

        // Only the selected branch unboxes the ink id, so a null there throws, while resetGame's
        // nulls with selected false pass. For example, word id 3 with ink id 1 shows the red word
        // in judge_color_button_blue on the white drawable.
        if (selected) {
            if (colorIdForTextColor == 1) {
                textColorId = R.color.judge_color_button_blue;
            }else if(colorIdForTextColor == 2){
                textColorId = R.color.judge_color_button_yellow;
            }else if(colorIdForTextColor == 4){
                textColorId = R.color.judge_color_button_green;
            }else if(colorIdForTextColor == 3){
                textColorId = R.color.judge_color_button_red;
            }else if(colorIdForTextColor == 5){
                textColorId = R.color.judge_color_button_purple;
            }else if(colorIdForTextColor == 6){
                textColorId = R.color.judge_color_button_pink;
            }else if(colorIdForTextColor == 7){
                textColorId = R.color.judge_color_button_orange;
            }else if(colorIdForTextColor == 8){
                textColorId = R.color.judge_color_button_brown;
            }else{
                textColorId = R.color.judge_color_button_gray;
            }
            buttonImageId = R.drawable.white_on_metal_color_button;
        } else {
            textColorId = R.color.light_gray;
            buttonImageId = R.drawable.blue_off_metal_color_button;
        }
        // Background, visibility, text and color are set on every call, replacing the previous
        // question's look.
        setBackgroundResource(buttonImageId);
        setVisibility(View.VISIBLE);
        setText(textString);
        setTextColor(ContextCompat.getColor(getContext(), textColorId));
    }

    public Integer getColorIdForTextColor(){
        return colorIdForTextColor;
    }

    public Integer getColorIdForTextString(){
        return colorIdForTextString;
    }

    public void setColorIdForTextColor(Integer colorId){

        colorIdForTextColor = colorId;
    }

    public void setColorIdForTextString(Integer colorId){
        colorIdForTextString = colorId;
    }

    /**
     * Stores the flag only; nothing changes on screen until updateAppearance runs.
     */
    public void setSelectedState(boolean newSelectedState){

        selected = newSelectedState;
    }
}
