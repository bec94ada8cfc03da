/*
 * A numbered tile that keeps its own number, color id and selected flag and draws itself from them
 * only when refreshAppearance is called. The game sets values with setup or the setters and must
 * refresh the tile afterwards.
 */
package com.norvolin.android.brainfitness.plus;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvolin.android.brainfitness.R;

public class PlusPushButton extends TextView {
	// colorId: 1 -> blue, 2 -> yellow, 4 -> green, その他 -> red.
	private int num = 0;
	private int colorId = 1;
	private boolean selected = false;

	public PlusPushButton(Context context) {
		super(context);
	}

	public PlusPushButton(Context context, AttributeSet attributeset){
		super(context, attributeset);
	}
	
	/**
	 * Unselected tiles get the bright background and white text; selected tiles get the light-off
	 * background and light gray text. A negative number, such as the -1 used to blank the board,
	 * shows empty text.
	 */
	public void refreshAppearance(){
		int backId = 0;
		int textId = 0;
		if (!selected){
			if (colorId == 1){
				backId = R.drawable.blue_metal_button;
			}
			else if (colorId == 2){
				backId = R.drawable.yellow_metal_button;
			}
			else if (colorId == 4){
				backId = R.drawable.green_metal_button;
			}
			else{
				backId = R.drawable.red_metal_button;
			}
			textId = R.color.white;
		}
		else{
			if (colorId == 1){
				backId = R.drawable.blue_light_off_metal_button;
			}
			else if (colorId == 2){
				backId = R.drawable.yellow_light_off_metal_button;
			}
			else if (colorId == 4){
				backId = R.drawable.green_light_off_metal_button;
			}
			else{
				backId = R.drawable.red_light_off_metal_button;
			}
			textId = R.color.light_gray;
		}
		setBackgroundResource(backId);
		String numText = String.valueOf(num);
		if (num < 0){
			numText = "";
		}
		setText(numText);
		int numColor = ContextCompat.getColor(getContext(), textId);
		setTextColor(numColor);
	}
	
	/**
	 * Only stores the values; nothing is redrawn until refreshAppearance.
	 */
	public void setup(int num, int colorId, boolean selected){
		setNum(num);
		setColorId(colorId);
		setSelected(selected);
	}
	
	public int getColorId(){
		return colorId;
	}
	
	public int getNum(){
		return num;
	}
	
	@Override
	public boolean isSelected(){
		return selected;
	}
	
	public void setColorId(int colorId){
		this.colorId = colorId;
	}
	
	public void setNum(int num){
		this.num = num;
	}
	
	/**
	 * Does not call super, so the View's own selected state and its drawable states are left
	 * unchanged.
	 */
	@Override
	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
