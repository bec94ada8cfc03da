/*
 * Holds one ball's color id and size and builds its Button once, in the constructor, so getButton
 * returns that same view for animating and wrapping. wrapInLayout puts the button into a full-size
 * vertical LinearLayout that centers it vertically. getWidth returns the constructor width rather
 * than a measured one.
 */
package com.norvolin.android.brainfitness.observe;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvolin.android.brainfitness.R;

public class BallView {
    private Context context = null;
    private Integer colorId = 1;
    private int width = 0;
    private int height = 0;
    private Button button = null;

    public BallView(Context context, Integer colorId, int width, int height) {
        this.context = context;
        this.colorId = colorId;
        this.width = width;
        this.height = height;
        button = createButton();
    }

    private Button createButton() {
        Button button = new Button(context);
        // Color 1 gets the blue ball, 2 yellow, 4 green and any other value red. The LinearLayout
        // params below fit the parent that wrapInLayout creates.
        int backgroundResourceId = colorId.intValue() == 1 ? R.drawable.blue_ball : colorId.intValue() == 2 ? R.drawable.yellow_ball : colorId.intValue() == 4 ? R.drawable.green_ball : R.drawable.red_ball ;
        button.setText(String.valueOf(""));
        button.setBackgroundResource(backgroundResourceId);
        button.setLayoutParams(new LinearLayout.LayoutParams(width,height));
        return button;
    }

    public LinearLayout wrapInLayout(Button button) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A View takes only one parent, so wrapping the same button a second time throws
        // IllegalStateException.
        linearLayout.addView(button);
        return linearLayout;
    }

    public Integer getColorId() {
        return colorId;
    }

    public Integer getWidth() {
        return width;
    }

    public Button getButton() {
        return button;
    }

}
