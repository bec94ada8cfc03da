/*
 * Moves a ball view with property animations: animateDown drops it with a bounce from just above a
 * reference view's top edge to its resting place, and animateSideways slides it left or right out
 * of that spot. Each animate call first stops the previous AnimatorSet, then builds a new set
 * holding one animator, attaches the caller's listener, turns on a hardware layer and starts.
 * Pause and resume act only on the current set, so they do nothing before the first animate call.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BallAnimator {
    private Context context = null;
    private LinearLayout fromView = null;
    private LinearLayout ball = null;
    private Animator.AnimatorListener animationListener = null;
    private AnimatorSet animatorSet = null;
    // 1なら左方向、それ以外は右方向
    private Integer direction = 1;

    public BallAnimator(Context context, LinearLayout fromView, LinearLayout ball, Animator.AnimatorListener animationListener, Integer direction) {
        this.context = context;
        this.fromView = fromView;
        this.ball = ball;
        this.animationListener = animationListener;
        this.animatorSet = null;
        this.direction = direction;
    }

    public void pauseAnimation() {
        if ((this.animatorSet != null) && (this.animatorSet.isRunning())) {
            this.animatorSet.pause();
        }
    }

    public void resumeAnimation() {
        if ((this.animatorSet != null) && (this.animatorSet.isPaused())) {
            this.animatorSet.resume();
        }
    }

    /**
     * Listeners are removed before end() so that the caller's listener gets no end callback for an
     * animation that was stopped rather than finished; end() also jumps the ball to the
     * animation's final values.
     */
    public void stopAnimation() {
        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.end();
            this.animatorSet.cancel();
        }
    }

    // ボールを下に移動
    public void animateDown() {
        stopAnimation();
        ArrayList<Animator> animators = new ArrayList();
        int[] fromLocations = new int[2];
        this.fromView.getLocationOnScreen(fromLocations);
        int fromTop = fromLocations[1];
        int[] moveLocations = new int[2];
        this.ball.getLocationOnScreen(moveLocations);
        int moveTop = moveLocations[1];
        // Worked example: a fromView top of 200, a ball top of 800 and a ball height of 100 give a
        // yGap of 600 and a start offset of -700. The ball therefore begins with its bottom on
        // fromView's top edge and falls 700 px to where the layout placed it.
        int yGap = moveTop - fromTop;
        float value = 0.0f - yGap - ball.getHeight();
        // X is held at 0 so that a drop also clears any sideways offset left by animateSideways.
        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("translationX", new float[]{0.0f, 0.0f});

        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("translationY", value, 0.0f);

        ObjectAnimator moveDownAnimation = ObjectAnimator.ofPropertyValuesHolder(this.ball, propertyValuesHolder1, propertyValuesHolder2);
        moveDownAnimation.setDuration(300);
        moveDownAnimation.setInterpolator(new BounceInterpolator());
        animators.add(moveDownAnimation);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(animators);
        this.animatorSet.addListener(this.animationListener);
        // The hardware layer stays on after the animation ends, until disableHardwareLayer is
        // called.
        enableHardwareLayer();
        this.animatorSet.start();
    }

    // ボールを左右に移動
    public void animateSideways() {
        stopAnimation();
        ArrayList<Animator> animators = new ArrayList();
        PropertyValuesHolder pvhX = null;
        if (direction.intValue() == 1) {
            // The distance is half of fromView's width plus half of the ball's width, using
            // integer division: widths of 300 and 80 give 150 + 40 = 190 px, which is negated here
            // for the leftward case.
            pvhX = PropertyValuesHolder.ofFloat("translationX", new float[]{0.0f, -(fromView.getWidth() / 2 + ball.getWidth() / 2)});
        } else {
            pvhX = PropertyValuesHolder.ofFloat("translationX", new float[]{0.0f, (fromView.getWidth() / 2 + ball.getWidth() / 2)});
        }
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", new float[]{0.0f, 0.0f});

        ObjectAnimator moveH = ObjectAnimator.ofPropertyValuesHolder(this.ball, new PropertyValuesHolder[]{pvhX, pvhY});
        // At 60 ms with a linear interpolator, the slide is much quicker than the 300 ms bouncing
        // drop.
        moveH.setDuration(60);
        moveH.setInterpolator(new LinearInterpolator());
        animators.add(moveH);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(animators);
        this.animatorSet.addListener(this.animationListener);
        enableHardwareLayer();
        this.animatorSet.start();
    }

    // 移動方向を返す
    public Integer getDirection() {
        return direction;
    }

    public void enableHardwareLayer() {
        this.ball.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void disableHardwareLayer() {
        this.ball.setLayerType(View.LAYER_TYPE_NONE, null);
    }

}
