package com.norvolin.android.brainfitness.arrow;

import android.content.Context;
import android.widget.FrameLayout;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;

public class ArrowBoardFactory {

    /**
     * Divisor for the board scale in createBoard: type 1 gives 3500, type 2 gives 3000, anything
     * else 2500. For example, w = 1080 with type 1 gives a scale of about 0.309.
     */
    public static float getSpeed(int type, int speed) {
        if (type == 1) {
            return 3500f;
        } else if (type == 2) {
            return 3000f;
        }

        return 2500f;
    }

    /**
     * Levels 1–2 map to tier 1 and 3–6 to tier 2. Everything else, including 0 or negative levels,
     * maps to tier 3.
     */
    public static int getTier(int level) {
        int speed;

        if (level >= 1 && level < 3) {
            speed = 1;
        } else if (level >= 3 && level < 7) {
            speed = 2;
        } else {
            speed = 3;
        }

        return speed;
    }

    public static int randomCount(int type, int speed, int columns) {

        int result = 0;

        int max = 0;

        // && binds tighter than ||, so type 1 always gets max 4. Type 2 gets 4 only at tiers 1 and
        // 2; otherwise max is 8.
        if (type == 1 || type == 2 && (speed == 1 || speed == 2)) {
            max = 4;
        } else {
            max = 8;
        }

        result = RandomUtil.randomIntExcluding(1, max, columns);

        return result;
    }

    /**
     * Arrow count is twice the lane count. Example: width 1000 and padding 100 give 10 × 2 = 20.
     * Diagonal codes use the rotated width. Integer division throws ArithmeticException if the
     * padding is 0.
     */
    public static int countArrows(ArrowBoard arrowBoard) {
        int c = arrowBoard.getColumns();
        int w = arrowBoard.getWidth();
        int h = arrowBoard.getHeight();
        int p = arrowBoard.getPadding();
        int g = arrowBoard.getGap();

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

    public static ArrowBoard createBoard(Context ctx, int type, int level, int w, int h, int p, int g) {
        int speedLevel = ArrowBoardFactory.getTier(level);
        float scale = (float) w / ArrowBoardFactory.getSpeed(type, speedLevel);

        int directionType = ArrowBoardFactory.pickVariant(type, speedLevel);
        // Drawn before rows, because randomCount takes columns as an argument.
        int columns = ArrowBoardFactory.pickGroupSize(type, speedLevel);
        int rows = ArrowBoardFactory.randomCount(type, speedLevel, columns);

        ArrowBoard arrowBoard = new ArrowBoard(
                ctx,
                directionType,
                columns,
                rows,
                w,
                h,
                p,
                g,
                scale
        );

        // Needs the constructed board, since the count depends on its rotated size.
        int numArrow = ArrowBoardFactory.countArrows(arrowBoard);

        for (int k = 0; k < numArrow; k++) {
            ArrowBallAnimator ball = ArrowBoardFactory.createArrow(ctx, arrowBoard, k, numArrow);

            arrowBoard.addArrow(ball);
        }

        return arrowBoard;

    }

    /**
     * Builds one arrow with two point pairs, (ax,ay)→(bx,by) and (cx,cy)→(dx,dy), laid out by the
     * direction code in columns. Even indexes use the top half and odd indexes the bottom half, so
     * neighbours alternate.
     */
    public static ArrowBallAnimator createArrow(Context ctx, ArrowBoard arrowBoard, int index, int totalCount) {

        int type = arrowBoard.getType();

        int columns = arrowBoard.getColumns();
        int rows = arrowBoard.getRows();
        int width = arrowBoard.getWidth();
        int height = arrowBoard.getHeight();
        int padding = arrowBoard.getPadding();
        int gap = arrowBoard.getGap();
        float scale = arrowBoard.getScale();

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
        if (columns == 5) {
            // Starts spread 0.6 × padding apart per index, e.g. index 4 with padding 100 gives
            // 240.
            int startX = (int) ((float) index / 2f * padding * 1.2f);
            // The end sits past the edge by 0.1 × padding per arrow, e.g. 20 arrows with padding
            // 100 give -200.
            int endX = (int) (0f - totalCount / 2f * padding * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - gap : rotatedHeight - gap;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);

            int restartX = (int) (rotatedWidth + padding * 0.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);

        } else if (columns == 3) {
            ax = (int) ((float) index / 2f * padding * 1.2f);
            // gap is taken off each half's upper bound, presumably so the arrow stays inside its
            // half.
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - gap) : RandomUtil.randomInt(height / 2, height - gap);

            bx = ax;
            by = 0 - gap;

            cx = bx;
            cy = height;
            dx = bx;
            dy = by;
        } else if (columns == 6) {
            int startX = (int) ((float) index / 2f * padding * 1.2f);
            int endX = (int) (rotatedWidth + totalCount / 2f * padding * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - gap : rotatedHeight - gap;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);

            int restartX = (int) (0f - padding * 1.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
        } else if (columns == 1) {
            ax = (int) ((float) index / 2f * padding * 1.2f);
            bx = (int) (0f - totalCount / 2f * padding * 0.2f);
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - gap) : RandomUtil.randomInt(height / 2, height - gap);

            cx = (int) (width + padding * 0.2f);
            by = ay;
            cy = ay;
            dx = bx;
            dy = ay;
        } else if (columns == 2) {
            ax = (int) ((float) index / 2f * padding * 1.2f);
            bx = (int) (width + totalCount / 2f * padding * 0.2f);
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - gap) : RandomUtil.randomInt(height / 2, height - gap);

            cx = (int) (0f - padding * 1.2f);
            by = ay;
            cy = ay;
            dx = bx;
            dy = ay;
        } else if (columns == 7) {
            int startX = (int) ((float) index / 2f * padding * 1.2f);
            int endX = (int) (0f - totalCount / 2f * padding * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - gap : rotatedHeight - gap;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);

            int restartX = (int) (rotatedWidth + padding * 0.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(-45), endX, waveY, centerX, centerY);
        } else if (columns == 4) {
            ax = (int) ((float) index / 2f * padding * 1.2f);
            ay = index % 2 == 0 ? RandomUtil.randomInt(0, height / 2 - gap) : RandomUtil.randomInt(height / 2, height - gap);

            bx = ax;
            by = height;

            cx = bx;
            cy = 0 - gap;
            dx = bx;
            dy = by;
        } else {
            int startX = (int) ((float) index / 2f * padding * 1.2f);
            int endX = (int) (rotatedWidth + totalCount / 2f * padding * 0.2f);

            int startWaveY = index % 2 == 0 ? 0 : rotatedHeight / 2;
            int termWaveY = index % 2 == 0 ? rotatedHeight / 2 - gap : rotatedHeight - gap;

            int waveY = RandomUtil.randomInt(startWaveY, termWaveY);

            ax = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            bx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            ay = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), startX, waveY, centerX, centerY);
            by = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);

            int restartX = (int) (0f - padding * 1.2f);

            cx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dx = (int) RandomUtil.rotatePointX(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
            cy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), restartX, waveY, centerX, centerY);
            dy = (int) RandomUtil.rotatePointY(ox, oy, Math.toRadians(45), endX, waveY, centerX, centerY);
        }

        ArrowBallAnimator ball = new ArrowBallAnimator(
                ctx,
                type,
                columns,
                rows,
                width,
                height,
                padding,
                gap,
                ax,
                bx,
                ay,
                by,
                cx,
                dx,
                cy,
                dy,
                scale
        );

        return ball;
    }

    public static void addArrowsToLayout(FrameLayout layout, ArrowBoard arrowBoard) {
        ArrayList<ArrowBallAnimator> arrows = arrowBoard.getArrows();

        for (int i = 0; i < arrows.size(); i++) {
            ArrowBallAnimator arrow = arrows.get(i);

            // FrameLayout draws children in insertion order, so later arrows are drawn over
            // earlier ones.
            layout.addView(arrow.wrapInLayout(arrow.getBall()));
        }
    }

    /**
     * Screen y grows downward. Codes: 1 left, 2 right, 3 up, 4 down, 5 up-left, 6 up-right, 7
     * down-left, 8 down-right. Straight codes also need that axis to dominate; diagonals check
     * only the signs. A zero move or an unknown code returns false.
     */
    public static boolean isCorrectSwipe(float disX, float disY, ArrowBoard arrowBoard) {
        int type = arrowBoard.getType();
        int rows = arrowBoard.getRows();
        int columns = arrowBoard.getColumns();

        boolean result = false;

        // Type 1 checks the direction code held in rows; every other type checks columns.
        if (type == 1) {
            if (rows == 5) {
                result = disX < 0f && disY < 0f;
            } else if (rows == 3) {
                result = disY < 0 && Math.abs(disY) > Math.abs(disX);
            } else if (rows == 6) {
                result = disX > 0f && disY < 0f;
            } else if (rows == 1) {
                result = disX < 0f && Math.abs(disX) > Math.abs(disY);
            } else if (rows == 2) {
                result = disX > 0f && Math.abs(disX) > Math.abs(disY);
            } else if (rows == 7) {
                result = disX < 0f && disY > 0f;
            } else if (rows == 4) {
                result = disY > 0 && Math.abs(disY) > Math.abs(disX);
            } else if (rows == 8) {
                result = disX > 0f && disY > 0f;
            }
        } else {
            if (columns == 5) {
                result = disX < 0f && disY < 0f;
            } else if (columns == 3) {
                result = disY < 0 && Math.abs(disY) > Math.abs(disX);
            } else if (columns == 6) {
                result = disX > 0f && disY < 0f;
            } else if (columns == 1) {
                result = disX < 0f && Math.abs(disX) > Math.abs(disY);
            } else if (columns == 2) {
                result = disX > 0f && Math.abs(disX) > Math.abs(disY);
            } else if (columns == 7) {
                result = disX < 0f && disY > 0f;
            } else if (columns == 4) {
                result = disY > 0 && Math.abs(disY) > Math.abs(disX);
            } else if (columns == 8) {
                result = disX > 0f && disY > 0f;
            }
        }

        return result;
    }

    public static int pickVariant(int type, int tier) {
        // Type 1 at tier 1 always yields variant 1; every other case is drawn at random.
        if (type == 1
                && tier == 1) {

            return 1;
        }

        int directionType = RandomUtil.randomInt(1, 2);

        return directionType;
    }

    public static void startArrows(ArrowBoard arrowBoard) {
        ArrayList<ArrowBallAnimator> arrows = arrowBoard.getArrows();
        for (int k = 0; k < arrows.size(); k++) {
            ArrowBallAnimator arrow = arrows.get(k);
            arrow.startAnimation();
        }
    }

    public static int pickGroupSize(int type, int tier) {
        // By precedence, type 1 always stays in the 1–4 range, as does type 2 at tiers 1–2. Only
        // the remaining cases can reach codes up to 8, i.e. the diagonals.
        if (type == 1
                || type == 2
                        && (tier == 1
                        || tier == 2)) {

            return RandomUtil.randomInt(1, 4);
        }

        return RandomUtil.randomInt(1, 8);
    }
}
