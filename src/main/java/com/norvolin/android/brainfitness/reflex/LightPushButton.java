package com.norvolin.android.brainfitness.reflex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvolin.android.brainfitness.R;

/**
 * light push button enable to change its resource to turn on and off,
 * and also enable to extend size to touched by hitting test.
 * points to touch will not be distant from its corner by margin size.
 */
public class LightPushButton extends ImageView {
	
	/* Fields */
	
	private int	lightOnResId = 0;
	private int	lightOffResId = 0;
	private boolean	lighted = false;
	private	boolean selected = false;
	
	/* Methods */
	
	/**
	 * constructor of light push button.
	 */
	public LightPushButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LightPushButton(Context context) {
		super(context);
	}
	
	/**
	 * setup this light push button.
	 */
	public void setup(int lightOnResId, int lightOffResId, 
		boolean lighted, boolean selected) {
		// the resource ids are stored before setLighted runs, because setLighted reads them to
		// choose the background; reversing these calls would show the previous ids.
		setLightOnResourceId(lightOnResId);
		setLightOffResourceId(lightOffResId);
		setLighted(lighted);
		setSelected(selected);
	}
	
	public boolean isLighted() {return lighted;}
	
	@Override
	public boolean isSelected() {return selected;}
	
	/**
	 * hit test against the visible rectangle that getGlobalVisibleRect reports, grown by the
	 * margin dimension on every side. x and y must be in the same coordinates as that rectangle.
	 */
	public boolean isTouchInside(int x, int y) {
		Rect r = new Rect();
		getGlobalVisibleRect(r);
		Resources res = getContext().getResources();
		int m = res.getDimensionPixelSize(R.dimen.reflex_push_button_margin_dp);
		// edges count as inside. For example, with left 100 and a margin of 10 px, x = 90 still
		// hits and x = 89 misses.
		if (x < r.left - m || x > r.right + m
		|| y < r.top - m || y > r.bottom + m)
			return false;
		else
			return true;
	}
	
	public int getLightOffResourceId() {return lightOffResId;}
	
	public int getLightOnResourceId() {return lightOnResId;}
	
	public void setLightOffResourceId(int id) {lightOffResId = id;}
	
	public void setLightOnResourceId(int id) {lightOnResId = id;}
	
	/**
	 * with setup's default ids of 0, setBackgroundResource(0) leaves no background, so the on and
	 * off ids should be set first.
	 */
	public void setLighted(boolean lighted) {
		this.lighted = lighted;
		int id = this.lighted ? lightOnResId : lightOffResId;
		setBackgroundResource(id);
	}
	
	/**
	 * only the field changes and super is not called, so the view's own selected and drawable
	 * state never change; isSelected is overridden to read this field.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
