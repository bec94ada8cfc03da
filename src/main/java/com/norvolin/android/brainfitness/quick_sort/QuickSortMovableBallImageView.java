/*
 * An image view for the falling ball that stores a colour id and draws the matching ball image
 * when shown or hidden. Changing the id alone does not redraw; showBall or hideBall applies it.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norvolin.android.brainfitness.R;

/**
 * ボール画像
 *
 */
public class QuickSortMovableBallImageView extends AppCompatImageView {

    // カラーID
    private Integer colorId = 1;

    public QuickSortMovableBallImageView(Context context) {
        super(context);
    }

    public QuickSortMovableBallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ボールの色を変える
     * @param visible
     * 可視設定
     */
    private void updateBall(boolean visible) {
        // カラーIDに応じた画像設定
        setImageResource(
                colorId==1 ? R.drawable.blue_ball : (
                colorId==2 ? R.drawable.yellow_ball : (
                colorId==4 ? R.drawable.green_ball : (
                colorId==3 ? R.drawable.red_ball : (
                colorId==5 ? R.drawable.purple_ball : R.drawable.pink_ball)))));
        // 表示方法設定
        if(visible) {
            setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the view's space in the layout while it is hidden.
            setVisibility(INVISIBLE);
        }
    }

    /**
     * ボール非表示
     *
     */
    public void hideBall() {
        updateBall(false);
    }

    /**
     * ボール表示
     *
     */
    public void showBall() {
        updateBall(true);
    }

    public Integer getColorId() {
        return colorId;
    }

    public void setColorId(Integer colorId) {
        // Only stores the id; the image changes on the next showBall or hideBall.
        this.colorId = colorId;
    }

}
