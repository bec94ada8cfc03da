/*
 * Builds one arrow-shaped ball button and moves it along a straight line with a property animation
 * that loops until cancelled. The constructor stores the colour, the sizes and two sets of
 * coordinates, and creates the button at once. The caller places the button, for example through
 * wrapInLayout, and then calls startAnimation. Each run fades the ball in while it moves; when a
 * run ends, the listener sets reversed to true and starts again, so the first run uses the primary
 * coordinates and every later run uses the alternate ones. pauseAnimation, resumeAnimation and
 * cancelAnimation act only on the current set.
 */
package com.norvolin.android.brainfitness.arrow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvolin.android.brainfitness.R;

import java.util.ArrayList;

public class ArrowBallAnimator {

    private Context context = null;

    private int color = 1;  // 1:blue, otherwise yellow
    private int moveDirection = 2;
    private int direction = 2; // 1:left, 2:right, 3:up, 4:down, 5:left-up, 6:right-up, 7:left-down, otherwise right-down
    private int boardWidth = 0;
    private int boardHeight = 0;
    /**
     * width and height are the ball's pixel size, passed to its LinearLayout params in createBall.
     */
    private int width = 0;
    private int height = 0;

    // the start and stop position of the ball
    private int startX = 0;
    /**
     * These values feed translationX and translationY, so they are offsets from where the layout
     * placed the ball, not absolute board positions.
     */
    private int endX = 0;
    private int startY = 0;
    private int endY = 0;

    // the start and stop position of the ball (change when replay)
    private int altStartX = 0;
    /**
     * Used instead of the primary coordinates once reversed is true, which the end listener sets
     * after the first run finishes.
     */
    private int altEndX = 0;
    private int altStartY = 0;
    private int altEndY = 0;

    private float speed = 1.0f; // the speed of the animation (pixel/ms)
    private AnimatorSet animatorSet = null; // a set of animators
    private Button ball = null; // the ball
    /**
     * Starts false. The end listener only ever sets it to true; a caller can set it back with
     * setReversed before calling startAnimation.
     */
    private boolean reversed = false; // if the ball is moving in a reversed direction

    public ArrowBallAnimator(Context context, int color, int moveDirection, int direction, int boardWidth, int boardHeight,
                             int width, int height, int startX, int endX, int startY, int endY,
                             int altStartX, int altEndX, int altStartY, int altEndY, float speed) {

        this.context = context;
        this.color = color;
        this.moveDirection = moveDirection;
        this.direction = direction;
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
        this.width = width;
        this.height = height;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.altStartX = altStartX;
        this.altEndX = altEndX;
        this.altStartY = altStartY;
        this.altEndY = altEndY;
        this.speed = speed;

        reversed = false;
        animatorSet = null;
        // The ball is created once and reused, so every run animates this same button.
        ball = createBall();
    }

    /**
     * Any color other than 1 gives yellow, and any direction outside 1 to 7 falls through to
     * right-down. The size is set as LinearLayout params, so the ball belongs in a LinearLayout
     * such as the one from wrapInLayout.
     */
    private Button createBall() {
        Button ball = new Button(context);

        // pick the arrow drawable for the color and the direction
        int resId;
        if (color == 1) {
            // 1. the blue version
            resId = direction == 5 ? R.drawable.arrow_ball_blue_left_up :
                    direction == 3 ? R.drawable.arrow_ball_blue_up :
                            direction == 6 ? R.drawable.arrow_ball_blue_right_up :
                                    direction == 1 ? R.drawable.arrow_ball_blue_left :
                                            direction == 2 ? R.drawable.arrow_ball_blue_right :
                                                    direction == 7 ? R.drawable.arrow_ball_blue_left_down :
                                                            direction == 4 ? R.drawable.arrow_ball_blue_down :
                                                                    R.drawable.arrow_ball_blue_right_down;
        } else {
            // 2. the yellow version
            resId = direction == 5 ? R.drawable.arrow_ball_yellow_left_up :
                    direction == 3 ? R.drawable.arrow_ball_yellow_up :
                            direction == 6 ? R.drawable.arrow_ball_yellow_right_up :
                                    direction == 1 ? R.drawable.arrow_ball_yellow_left :
                                            direction == 2 ? R.drawable.arrow_ball_yellow_right :
                                                    direction == 7 ? R.drawable.arrow_ball_yellow_left_down :
                                                            direction == 4 ? R.drawable.arrow_ball_yellow_down :
                                                                    R.drawable.arrow_ball_yellow_right_down;
        }

        ball.setText(String.valueOf(""));
        ball.setBackgroundResource(resId);

        ball.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        return ball;
    }

    /**
     * Fills the parent and holds the ball at its start, so the ball's LinearLayout size params
     * take effect and its translation is measured from that spot.
     */
    public LinearLayout wrapInLayout(Button ball) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ball);
        return layout;
    }

    /**
     * Does nothing before the first startAnimation or when the set is not running, for example
     * when it is already paused.
     */
    public void pauseAnimation() {
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.pause();
            }
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Only resumes a set that pauseAnimation left paused.
     */
    public void resumeAnimation() {
        if (animatorSet != null) {
            if (animatorSet.isPaused()) {
                animatorSet.resume();
            }
        }
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            // Listeners are removed first because end() fires onAnimationEnd, which would
            // otherwise set reversed and immediately start a new run.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    public void startAnimation() {
        // Stops any earlier run so that two sets never drive the same button. This also discards
        // the finished set when the end listener restarts the animation.
        cancelAnimation();

        int startX;
        int endX;
        int startY;
        int endY;

        if (!isReversed()) {
            startX = getStartX();
            endX = getEndX();
            startY = getStartY();
            endY = getEndY();
        } else {
            startX = getAltStartX();
            endX = getAltEndX();
            startY = getAltStartY();
            endY = getAltEndY();
        }

        Button ball = getBall();

        // calculate the length of the animation
        int duration = (int) (Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2)) / speed);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ball,
                PropertyValuesHolder.ofFloat("translationX", startX, endX),
                PropertyValuesHolder.ofFloat("translationY", startY, endY));
        animator.setDuration(duration);
        // A linear interpolator keeps the ball at a constant speed, which matches the
        // length-over-speed duration.
        animator.setInterpolator(new LinearInterpolator());

        // A fixed 500 ms fade-in runs alongside the move. Because playTogether ends when the
        // longer animator ends, a short move still waits for the fade before the set ends and
        // restarts.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ball, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(500);

        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animator);
        animators.add(alphaAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);


        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // From here on every run uses the alternate coordinates. The restart builds both
                // animators again, so the ball fades in again on each loop.
                setReversed(true);
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * The getters return boxed Integer values, which are unboxed when startAnimation assigns them
     * to local ints.
     */
    public Integer getStartX() {
        return startX;
    }

    public Integer getEndX() {
        return endX;
    }

    public Integer getStartY() {
        return startY;
    }

    public Integer getEndY() {
        return endY;
    }

    public Integer getAltStartX() {
        return altStartX;
    }

    public Integer getAltEndX() {
        return altEndX;
    }

    public Integer getAltStartY() {
        return altStartY;
    }

    public Integer getAltEndY() {
        return altEndY;
    }

    public boolean isReversed() {
        return reversed;
    }

    public Button getBall() {
        return ball;
    }
}
