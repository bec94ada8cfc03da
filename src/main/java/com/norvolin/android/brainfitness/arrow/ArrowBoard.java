/*
 * Holds one round's settings and the arrows animated in it. The constructor fixes the colour, move
 * and point direction codes, the board and ball sizes and the speed. The arrow list starts empty
 * and grows through addArrow. pause, resume and cancel forward the call to each arrow in insertion
 * order. The rotated sizes and offsets describe a box turned by 45° and laid over the board, which
 * ArrowBoardFactory uses for diagonal lanes.
 */
package com.norvolin.android.brainfitness.arrow;

import android.content.Context;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;

/**
 * Geometry and animators for one arrow round. color (1 blue, 2 yellow), moveDirection and
 * pointDirection are the codes that ArrowBoardFactory reads when building arrows and checking swipes.
 */
public class ArrowBoard {

    private Context context = null;
    private int color = 1;
    private int moveDirection = 2;
    private int pointDirection = 2;
    private int width = 0;
    private int height = 0;
    private int ballWidth = 0;
    private int ballHeight = 0;
    private float speed = 1;

    /**
     * getArrows returns this live list, so arrows added or removed through it change what pause,
     * resume and cancel reach.
     */
    private ArrayList<ArrowBallAnimator> arrows = null;

    public ArrowBoard(
            Context context,
            int color,
            int moveDirection,
            int pointDirection,
            int width,
            int height,
            int ballWidth,
            int ballHeight,
            float speed) {

        this.context = context;
        this.color = color;
        this.moveDirection = moveDirection;
        this.pointDirection = pointDirection;
        this.width = width;
        this.height = height;
        this.ballWidth = ballWidth;
        this.ballHeight = ballHeight;
        this.speed = speed;

        this.arrows = new ArrayList<ArrowBallAnimator>();
    }

    public void pause() {
        for (int ci = 0; ci < arrows.size(); ci++) {
            ArrowBallAnimator arrow = arrows.get(ci);
            arrow.pauseAnimation();
        }
    }

    public void addArrow(ArrowBallAnimator arrow) {
        arrows.add(arrow);
    }

    public void resume() {
        for (int ci = 0; ci < arrows.size(); ci++) {
            ArrowBallAnimator arrow = arrows.get(ci);
            arrow.resumeAnimation();
        }
    }

    /**
     * Cancelling leaves the animators in the list, so later pause or resume calls still reach
     * them.
     */
    public void cancel() {
        for (int i = 0; i < arrows.size(); i++) {
            ArrowBallAnimator arrow = arrows.get(i);
            arrow.cancelAnimation();
        }
    }

    public int getColor() {
        return color;
    }

    public int getMoveDirection() {
        return moveDirection;
    }

    public int getPointDirection() {
        return pointDirection;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The angle is always 45°. The double from RandomUtil.rotatedWidth is truncated toward zero,
     * and getOffsetX builds on this value.
     */
    public int getRotatedWidth() {
        double degree = Math.toRadians(45.0);

        return (int) (RandomUtil.rotatedWidth(degree, width, height));
    }

    public int getRotatedHeight() {
        double degree = Math.toRadians(45.0);

        return (int) (RandomUtil.rotatedHeight(degree, width, height));
    }

    /**
     * This is the negated half of the growth from width to rotated width. For example, width 1000
     * and rotated width 1414 give (414 / 2) × -1 = -207, with the integer division done before the
     * negation.
     */
    public int getOffsetX() {
        return (getRotatedWidth() - getWidth()) / 2 * -1;
    }

    public int getOffsetY() {
        return (getRotatedHeight() - getHeight()) / 2 * -1;
    }

    /**
     * width / 2 is integer division done before the cast, so an odd width such as 1081 yields
     * 540.0, not 540.5.
     */
    public double getHalfWidth() {
        return (double) (width / 2);
    }

    public double getHalfHeight() {
        return (double) (height / 2);
    }

    public int getBallWidth() {
        return ballWidth;
    }

    public int getBallHeight() {
        return ballHeight;
    }

    public float getSpeed() {
        return speed;
    }

    public ArrayList<ArrowBallAnimator> getArrows() {
        return arrows;
    }
}
