/*
 * Builds and drives one arrow round. createBoard turns the set number into a tier, then uses
 * difficulty and tier to pick the board speed, a colour, a move direction and a point direction.
 * It sizes the arrow count with countArrows and fills the board with one createArrow result per
 * index. addArrowsToLayout and startArrows walk the board's arrow list to add each arrow's view
 * and start it. isCorrectSwipe checks a swipe displacement against the board's colour and
 * direction codes. All methods are static and share no state beyond the ArrowBoard passed in.
 */
package com.norvolin.android.brainfitness.arrow;

import android.content.Context;
import android.widget.FrameLayout;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;

public class ArrowBoardFactory {

    /**
     * Divisor for the board speed in createBoard: difficulty 1 gives 3500, difficulty 2 gives 3000,
     * anything else 2500. For example, w = 1080 at difficulty 1 gives a speed of about 0.309.
     */
    public static float getCrossingTime(int difficulty, int tier) {
        if (difficulty == 1) {
            return 3500f;
        } else if (difficulty == 2) {
            return 3000f;
        }

        return 2500f;
    }

    /**
     * Sets 1–2 map to tier 1 and 3–6 to tier 2. Everything else, including 0 or negative set numbers,
     * maps to tier 3.
     */
    public static int getTier(int setNumber) {
        int tier;

        // Both ranges are half-open, so set 2 is still tier 1, set 3 starts tier 2 and set 7
        // starts tier 3.
        if (setNumber >= 1 && setNumber < 3) {
            tier = 1;
        } else if (setNumber >= 3 && setNumber < 7) {
            tier = 2;
        } else {
            tier = 3;
        }

        return tier;
    }

    public static int pickPointDirection(int difficulty, int tier, int moveDirection) {

        int result = 0;

        int max = 0;

        // && binds tighter than ||, so difficulty 1 always gets max 4. Difficulty 2 gets 4 only at
        // tiers 1 and 2; otherwise max is 8.
        if (difficulty == 1 || difficulty == 2 && (tier == 1 || tier == 2)) {
            max = 4;
        } else {
            max = 8;
        }

        // RandomUtil is asked for a code from 1 to max, excluding moveDirection. The condition
        // above matches the one in pickMoveDirection, so in createBoard, whenever max is 4, the
        // excluded moveDirection was itself drawn from 1–4.
        result = RandomUtil.randomIntExcluding(1, max, moveDirection);

        return result;
    }

    /**
     * Arrow count is twice the lane count. Example: width 1000 and ball width 100 give 10 × 2 = 20.
     * Diagonal codes use the rotated width. Integer division throws ArithmeticException if the
     * ball width is 0.
     */
    public static int countArrows(ArrowBoard arrowBoard) {
        // Codes 1, 2, 3 and 4 divide the plain board width. Codes 5, 6 and 7, and any other code
        // including 8, divide the rotated width.
        int c = arrowBoard.getMoveDirection();
        int w = arrowBoard.getWidth();
        int p = arrowBoard.getBallWidth();

        int result = 0;

        if (c == 5) {
            result = arrowBoard.getRotatedWidth() / p;
        } else if (c == 3) {
            result = w / p;
        } else if (c == 6) {
            result = arrowBoard.getRotatedWidth() / p;
        } else if (c == 1 || c == 2) {
            result = w / p;
        } else if (c == 7) {
            result = arrowBoard.getRotatedWidth() / p;
        } else if (c == 4) {
            result = w / p;
        } else {
            result = arrowBoard.getRotatedWidth() / p;
        }

        return result * 2;
    }

    public static ArrowBoard createBoard(Context ctx, int difficulty, int setNumber, int w, int h, int ballWidth, int ballHeight) {
        int tier = ArrowBoardFactory.getTier(setNumber);
        // Speed scales with the board width alone. The height plays no part, even for the vertical
        // codes 3 and 4.
        float speed = (float) w / ArrowBoardFactory.getCrossingTime(difficulty, tier);

        int color = ArrowBoardFactory.pickColor(difficulty, tier);
        // Drawn before pointDirection, because pickPointDirection takes moveDirection as an argument.
        int moveDirection = ArrowBoardFactory.pickMoveDirection(difficulty, tier);
        int pointDirection = ArrowBoardFactory.pickPointDirection(difficulty, tier, moveDirection);

        ArrowBoard arrowBoard = new ArrowBoard(
                ctx,
                color,
                moveDirection,
                pointDirection,
                w,
                h,
                ballWidth,
                ballHeight,
                speed
        );

        // The count can only be taken once the board exists, because countArrows reads its
        // direction code and its rotated width.
        int numArrow = ArrowBoardFactory.countArrows(arrowBoard);

        for (int k = 0; k < numArrow; k++) {
            // Each arrow gets its own index and the shared total. createArrow uses the index for
            // its start position and half, and the total for how far past the edge the end point
            // lies.
            ArrowBallAnimator ball = ArrowBoardFactory.createArrow(ctx, arrowBoard, k, numArrow);

            arrowBoard.addArrow(ball);
        }

        return arrowBoard;

    }

    /**
     * Builds one arrow with two point pairs, (ax,ay)→(bx,by) and (cx,cy)→(dx,dy), laid out by the
     * direction code in moveDirection. Even indexes use the top half and odd indexes the bottom half, so
     * neighbours alternate.
     */
    public static ArrowBallAnimator createArrow(Context ctx, ArrowBoard arrowBoard, int index, int totalCount) {

        int color = arrowBoard.getColor();

        int moveDirection = arrowBoard.getMoveDirection();
        int pointDirection = arrowBoard.getPointDirection();
        int width = arrowBoard.getWidth();
        int height = arrowBoard.getHeight();
        int ballWidth = arrowBoard.getBallWidth();
        int ballHeight = arrowBoard.getBallHeight();
        float speed = arrowBoard.getSpeed();

        int rotatedWidth = arrowBoard.getRotatedWidth();
        int rotatedHeight = arrowBoard.getRotatedHeight();

        int ox = arrowBoard.getOffsetX();
        int oy = arrowBoard.getOffsetY();

        double centerX = arrowBoard.getHalfWidth();
        double centerY = arrowBoard.getHalfHeight();

        int ax = 0;
        int bx = 0;
        int ay = 0;
        int by = 0;
        int cx = 0;
        int dx = 0;
        int cy = 0;
        int dy = 0;

        // 斜め方向は回転した座標上の位置を元の座標に変換する
        if (moveDirection == 5) {
            // Starts spread 0.6 × ballWidth apart per index, e.g. index 4 with ballWidth 100
            // gives 240.
            int startX = (int) ((float) index / 2f * ballWidth * 1.2f);
            // The end sits past the edge by 0.1 × ballWidth per arrow, e.g. 20 arrows with
            // ballWidth 100 give -200.
            int endX = (int) (0f - totalCount / 2f * ballWidth * 0.2f);

            // The lane offset is picked in the rotated frame: even indexes take the upper half and
            // odd indexes the lower half. For example, rotated height 1400 and ball height 100
            // give 0–600 for even and 700–1300 for odd indexes.
            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - ballHeight : rotatedHeight - ballHeight;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            // Start (startX, waveY) and end (endX, waveY) share one waveY, so they lie on one line
            // in the rotated frame. Each point goes through rotatePointX and rotatePointY with the
            // same offsets, 45° angle and board centre, and the results are truncated to int.
            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);

            // The second segment starts 0.2 × ballWidth beyond the far side of the rotated box and
            // ends at the same endX as the first. For example, rotated width 1414 and ball width
            // 100 give a restart at 1434.
            int restartX = (int) (rotatedWidth + ballWidth * 0.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);

        } else if (moveDirection == 3) {
            // Lanes are spaced 0.6 × ballWidth per index, so ballWidth 100 gives x = 0, 60, 120
            // and so on. With 20 arrows, index 19 lands at 1140.
            ax = (int) ((float) index / 2f * ballWidth * 1.2f);
            // ballHeight is taken off each half's upper bound, presumably so the arrow stays inside
            // its half.
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - ballHeight) : RandomUtil.randomInt(height / 2, height - ballHeight);

            // Upward travel ends at -ballHeight, where the arrow sits fully above the board. The
            // second run restarts at the bottom edge (y = height) and ends at the same point.
            bx = ax;
            by = 0 - ballHeight;

            cx = bx;
            cy = height;
            dx = bx;
            dy = by;
        } else if (moveDirection == 6) {
            // Code 6 reverses code 5 along the lane. The end lies beyond the far side of the
            // rotated box by 0.1 × ballWidth per arrow, the restart lies 1.2 × ballWidth before 0,
            // and the angle is -45°.
            int startX = (int) ((float) index / 2f * ballWidth * 1.2f);
            int endX = (int) (rotatedWidth + totalCount / 2f * ballWidth * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - ballHeight : rotatedHeight - ballHeight;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);

            int restartX = (int) (0f - ballWidth * 1.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
        } else if (moveDirection == 1) {
            // Horizontal travel keeps y fixed on all four points. The end lies left of 0 by 0.1 ×
            // ballWidth per arrow, and the restart lies 0.2 × ballWidth past the right edge. For
            // example, width 1000, 20 arrows and ball width 100 give bx = -200 and cx = 1020.
            ax = (int) ((float) index / 2f * ballWidth * 1.2f);
            bx = (int) (0f - totalCount / 2f * ballWidth * 0.2f);
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - ballHeight) : RandomUtil.randomInt(height / 2, height - ballHeight);

            cx = (int) (width + ballWidth * 0.2f);
            by = ay;
            cy = ay;
            dx = bx;
            dy = ay;
        } else if (moveDirection == 2) {
            // This mirrors code 1. With width 1000, 20 arrows and ball width 100, the end is 1000
            // + 200 = 1200 and the restart is -120, so the second run enters from the left.
            ax = (int) ((float) index / 2f * ballWidth * 1.2f);
            bx = (int) (width + totalCount / 2f * ballWidth * 0.2f);
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - ballHeight) : RandomUtil.randomInt(height / 2, height - ballHeight);

            cx = (int) (0f - ballWidth * 1.2f);
            by = ay;
            cy = ay;
            dx = bx;
            dy = ay;
        } else if (moveDirection == 7) {
            // Same layout as code 5, with the end before 0 and the restart past the far side, but
            // turned by -45° instead of 45°.
            int startX = (int) ((float) index / 2f * ballWidth * 1.2f);
            int endX = (int) (0f - totalCount / 2f * ballWidth * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - ballHeight : rotatedHeight - ballHeight;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);

            int restartX = (int) (rotatedWidth + ballWidth * 0.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
        } else if (moveDirection == 4) {
            // Downward travel ends at y = height, just below the board. The second run restarts at
            // -ballHeight, just above the board, and reaches the same end.
            ax = (int) ((float) index / 2f * ballWidth * 1.2f);
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - ballHeight) : RandomUtil.randomInt(height / 2, height - ballHeight);

            bx = ax;
            by = height;

            cx = bx;
            cy = 0 - ballHeight;
            dx = bx;
            dy = by;
        } else {
            // Any code not handled above, which includes 8 from pickMoveDirection, uses the code-6
            // layout turned by 45°: the end lies past the far side and the restart before 0.
            int startX = (int) ((float) index / 2f * ballWidth * 1.2f);
            int endX = (int) (rotatedWidth + totalCount / 2f * ballWidth * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - ballHeight : rotatedHeight - ballHeight;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);

            int restartX = (int) (0f - ballWidth * 1.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
        }

        // The constructor takes the coordinates grouped as ax, bx, ay, by, cx, dx, cy, dy rather
        // than as points, so this argument order must match its parameter order.
        ArrowBallAnimator ball = new ArrowBallAnimator(
                ctx,
                color,
                moveDirection,
                pointDirection,
                width,
                height,
                ballWidth,
                ballHeight,
                ax,
                bx,
                ay,
                by,
                cx,
                dx,
                cy,
                dy,
                speed
        );

        return ball;
    }

    public static void addArrowsToLayout(FrameLayout layout, ArrowBoard arrowBoard) {
        ArrayList<ArrowBallAnimator> arrows = arrowBoard.getArrows();

        for (int i = 0; i < arrows.size(); i++) {
            ArrowBallAnimator arrow = arrows.get(i);

            // Each arrow's ball view is added through wrapInLayout in list order, so later arrows
            // are drawn above earlier ones in the FrameLayout.
            layout.addView(arrow.wrapInLayout(arrow.getBall()));
        }
    }

    public static boolean isCorrectSwipe(float disX, float disY, ArrowBoard arrowBoard) {
        int color = arrowBoard.getColor();
        int pointDirection = arrowBoard.getPointDirection();
        int moveDirection = arrowBoard.getMoveDirection();

        boolean result = false;

        // Colour 1 checks pointDirection; every other colour checks moveDirection.
        if (color == 1) {
            // Diagonal codes 5–8 test only the signs on both axes, while codes 1–4 also require
            // the named axis to dominate. Since screen y grows downward, code 3 accepts a mostly
            // upward swipe such as disX -30, disY -200. Zero movement on a checked axis never
            // passes, and a code outside 1–8 leaves the result false.
            if (pointDirection == 5) {
                // Code 5 needs both components negative, so disX -10, disY -300 passes even though
                // that swipe is nearly vertical.
                result = disX < 0f && disY < 0f;
            } else if (pointDirection == 3) {
                result = disY < 0 && Math.abs(disY) > Math.abs(disX);
            } else if (pointDirection == 6) {
                result = disX > 0f && disY < 0f;
            } else if (pointDirection == 1) {
                result = disX < 0f && Math.abs(disX) > Math.abs(disY);
            } else if (pointDirection == 2) {
                result = disX > 0f && Math.abs(disX) > Math.abs(disY);
            } else if (pointDirection == 7) {
                result = disX < 0f && disY > 0f;
            } else if (pointDirection == 4) {
                result = disY > 0 && Math.abs(disY) > Math.abs(disX);
            } else if (pointDirection == 8) {
                result = disX > 0f && disY > 0f;
            }
        } else {
            if (moveDirection == 5) {
                result = disX < 0f && disY < 0f;
            } else if (moveDirection == 3) {
                result = disY < 0 && Math.abs(disY) > Math.abs(disX);
            } else if (moveDirection == 6) {
                result = disX > 0f && disY < 0f;
            } else if (moveDirection == 1) {
                result = disX < 0f && Math.abs(disX) > Math.abs(disY);
            } else if (moveDirection == 2) {
                result = disX > 0f && Math.abs(disX) > Math.abs(disY);
            } else if (moveDirection == 7) {
                result = disX < 0f && disY > 0f;
            } else if (moveDirection == 4) {
                result = disY > 0 && Math.abs(disY) > Math.abs(disX);
            } else if (moveDirection == 8) {
                result = disX > 0f && disY > 0f;
            }
        }

        return result;
    }

    public static int pickColor(int difficulty, int tier) {
        // Difficulty 1 at tier 1 always yields colour 1; every other case is drawn at random.
        if (difficulty == 1
                && tier == 1) {

            return 1;
        }

        int color = RandomUtil.randomInt(1, 2);

        return color;
    }

    public static void startArrows(ArrowBoard arrowBoard) {
        ArrayList<ArrowBallAnimator> arrows = arrowBoard.getArrows();
        // Starts each arrow in list order. Arrows added to the board after this call are not
        // started here.
        for (int k = 0; k < arrows.size(); k++) {
            ArrowBallAnimator arrow = arrows.get(k);
            arrow.startAnimation();
        }
    }

    public static int pickMoveDirection(int difficulty, int tier) {
        // By precedence, difficulty 1 always stays in the 1–4 range, as does difficulty 2 at tiers
        // 1–2. Only the remaining cases can reach codes up to 8, i.e. the diagonals.
        if (difficulty == 1
                || difficulty == 2
                        && (tier == 1
                        || tier == 2)) {

            return RandomUtil.randomInt(1, 4);
        }

        return RandomUtil.randomInt(1, 8);
    }
}
