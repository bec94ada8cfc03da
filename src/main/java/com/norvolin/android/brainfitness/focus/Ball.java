/*
 * Models one numbered, colored ball. It keeps an unscaled position and a velocity. getX and getY
 * multiply the stored position by scaleX and scaleY, and radius, overlap and touch tests all work
 * in that scaled space. Ball.create puts a new ball in one cell of a 3 by 4 grid and gives it a
 * random heading. The renderer runs collideWith on each ordered pair, then bounceOffWalls, then
 * move, and draw converts the scaled position into view pixels.
 */
package com.norvolin.android.brainfitness.focus;

import com.norvolin.android.brainfitness.util.GlHelper;
import com.norvolin.android.brainfitness.util.RandomUtil;
import com.norvolin.android.brainfitness.util.Vector2;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Ball {
    /**
     * Half-width of the random jitter added to a new ball's start position, and the factor draw
     * uses to size the sprite from the view width.
     */
    private static final float RADIUS_FACTOR = 0.09f;

    private int color;
    private int number;
    private float size;
    private float radiusFactor;
    private Vector2 position;
    private Vector2 velocity;
    /**
     * Stored once at construction; movement comes from velocity, not from this field.
     */
    private float angle;

    /**
     * Multipliers from stored position to world coordinates; layoutBalls sets them to half the
     * world width and height, so stored values from -1 to 1 span the whole world.
     */
    private float scaleX;
    private float scaleY;

    /**
     * With radiusFactor 0.18 and size 1, getRadius is 0.18 until the renderer calls setSize.
     */
    public Ball(int color, int number, float x, float y, float radiusFactor, float scaleX, float scaleY, float size, float angle, float speed) {
        super();
        this.color = color;
        this.number = number;
        this.position = new Vector2();
        this.position.x = x;
        this.position.y = y;
        this.radiusFactor = radiusFactor;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.size = size;
        this.angle = angle;
        this.velocity = new Vector2();
        this.setHeading(angle, speed);
    }

    /**
     * Numbers already held by balls of this color are passed as the exclusion list for the drawn
     * number. arrayIndex % 3 picks one of three columns and arrayIndex % 4 one of four rows.
     * Because 3 and 4 share no factor, indices 0 to 11 land in twelve distinct cells.
     */
    public static Ball create(Random random, int color, float speed, int minNumber, int maxNumber, int arrayIndex, ArrayList<Ball> balls) {
        ArrayList<Integer> numberArray = new ArrayList<Integer>();
        for (int i = 0; i < balls.size(); i++) {
            Ball b = balls.get(i);
            if (b.getColor() == color) {
                numberArray.add(b.getNumber());
            }
        }
        int number = RandomUtil.randomExcluding(minNumber, maxNumber, numberArray);
        float cellWidth = 2.0f / 3.0f;
        float columnOffset =2.0f / 3.0f * (arrayIndex%3);

        // Column centres are 1/3 + columnOffset - 1, so columns 0, 1 and 2 sit at -2/3, 0 and 2/3,
        // and a jitter in [-0.09, 0.09) is added.
        float positionX = cellWidth / 2.0f + columnOffset - 1.0f + random.nextFloat() * Ball.RADIUS_FACTOR * 2.0f - Ball.RADIUS_FACTOR;
        float cellHeight = 1.0f / 2.0f;
        float rowOffset =1.0f / 2.0f * (arrayIndex%4);

        // Row centres are 0.25 + rowOffset - 1, giving -0.75, -0.25, 0.25 and 0.75 before the same
        // jitter; arrayIndex 5 gives column 2, row 1, about (0.667, -0.25).
        float positionY = cellHeight / 2.0f +rowOffset - 1.0f + random.nextFloat() * Ball.RADIUS_FACTOR * 2.0f - Ball.RADIUS_FACTOR;
        // Whole degrees 0 to 359; each ball's speed also gets up to 0.001 extra.
        float angle = random.nextInt(360);
        float ballSpeed = speed + random.nextFloat() * 0.001f;
        Ball ball = new Ball(color, number, positionX, positionY, 0.18f, 1.0f, 1.0f, 1.0f, angle, ballSpeed);
        return ball;
    }

    public float getRadius() {
        return radiusFactor * this.size;
    }

    /**
     * Converts degrees to radians and splits speed into components; 90 degrees at speed 0.002
     * gives about (0, 0.002).
     */
    public void setHeading(float angleDegrees, float speed) {
        double radians = angleDegrees / 180.0f * (float) Math.PI;
        this.velocity.x = (float) Math.cos(radians) * speed;
        this.velocity.y = (float) Math.sin(radians) * speed;
    }

    public float getX() {
        return this.position.x * this.scaleX;
    }

    public void setScaleX(float scale) {
        this.scaleX = scale;
    }

    public float getY() {
        return this.position.y * this.scaleY;
    }

    public void setScaleY(float scale) {
        this.scaleY = scale;
    }

    public void setSize(float scaleSize) {
        this.size = scaleSize;
    }

    public int getColor() {
        return color;
    }

    public int getNumber() {
        return number;
    }

    public float getSize() {
        return size;
    }

    /**
     * Inclusive Euclidean test in scaled coordinates, so touch points must already be in world
     * units; a point exactly on the rim counts as inside.
     */
    public boolean containsPoint(float pX, float pY) {
        float dX = pX - getX();
        float dY = pY - getY();
        float dist = (float) Math.sqrt(dX * dX + dY * dY);
        return dist <= getRadius();
    }

    public boolean isSameKind(Ball b) {
        return this.color == b.getColor() && this.number == b.getNumber();
    }

    /**
     * Returns the ball's own vector, so writes through it change this ball's velocity.
     */
    public Vector2 getVelocity() {
        return this.velocity;
    }

    public void setVelocity(float x, float y) {
        this.velocity.x = x;
        this.velocity.y = y;
    }

    // Reverse the velocity when the ball touches a wall while moving towards it
    public void bounceOffWalls(float worldWidth, float worldHeight) {
        // Top wall
        if (worldHeight / 2.0f - getY() <= getRadius() && this.velocity.y > 0.0f) {
            this.velocity.y = -this.velocity.y;
        }
        // Left wall
        if (getX() + worldWidth / 2.0f <= getRadius() && this.velocity.x < 0.0f) {
            this.velocity.x = -this.velocity.x;
        }
        // Right wall
        if (worldWidth / 2.0f - getX() <= getRadius() && this.velocity.x > 0.0f) {
            this.velocity.x = -this.velocity.x;
        }
        // Bottom wall
        if (getY() + worldHeight / 2.0f <= getRadius() && this.velocity.y < 0.0f) {
            this.velocity.y = -this.velocity.y;
        }
    }

    /**
     * Velocity is a displacement per 10 ms: 20 ms moves the stored position by twice the velocity,
     * and 5 ms by half.
     */
    public void move(long elapsedMillis) {
        float speedMultiplier = (float) elapsedMillis / 10.0f;
        this.position.x += this.velocity.x * speedMultiplier;
        this.position.y += this.velocity.y * speedMultiplier;
    }

    public Vector2 getPosition() {
        return this.position;
    }

    public boolean overlaps(Ball pB) {
        float distance = Vector2.distance(this.getX(), this.getY(), pB.getX(), pB.getY());
        return distance <= this.getRadius() + pB.getRadius();
    }

    /**
     * Changes only this ball's velocity; the other ball reacts when the caller runs
     * b2.collideWith(this).
     */
    public void collideWith(Ball b2) {
        Vector2 p1 = this.getPosition();
        Vector2 p2 = b2.getPosition();

        if (!this.overlaps(b2)) {
            return;
        }

        // The normal points from this ball to the other, in stored, unscaled positions.
        float normalX = p2.x - p1.x;
        float normalY = p2.y - p1.y;

        // My own velocity
        Vector2 myVelocity = this.getVelocity();

        // Only react when moving towards the other ball
        float dotProd = Vector2.dot(myVelocity.x, myVelocity.y, normalX, normalY);

        if (dotProd > 0) {
            float lengthSquared = Vector2.lengthSquared(normalX, normalY);
            // Subtracts twice the velocity's projection on the normal. Velocity (0.002, 0) with
            // normal (0.1, 0) gives dot 0.0002, lengthSquared 0.01 and collisionScale 0.002, so
            // the new x velocity is -0.002.
            float collisionScale = Vector2.safeDivide(dotProd * normalX, lengthSquared);
            float collisionScaleY = Vector2.safeDivide(dotProd * normalY, lengthSquared);

            this.setVelocity(myVelocity.x - collisionScale * 2.0f, myVelocity.y - collisionScaleY * 2.0f);
        }
    }

    public void draw(GL10 gl, int viewWidth, int viewHeight, float worldWidth, float worldHeight, int blockTextureId, int numberTextureId) {
        // Push and pop keep any transform made while drawing this ball from reaching the next one.
        gl.glPushMatrix();
        // (x + worldWidth / 2) / worldWidth maps world x to 0..1, so x = 0 in a world 2 wide lands
        // at half the view width.
        final float xRelative = (this.getX() + worldWidth / 2.0f) / worldWidth;
        final int x = (int) (viewWidth * xRelative);
        final float yRelative = (this.getY() + worldHeight / 2.0f) / worldHeight;
        final int y = (int) (viewHeight * yRelative);
        // Edge length in pixels, scaled from the view width only: viewWidth 1080 and size 1 give
        // (int)(1080 * 0.09 * 2) = 194, and the number is drawn at 97.
        final int radius = (int) (viewWidth * RADIUS_FACTOR * this.getSize() * 2);
        GlHelper.drawSprite(gl, x, y, radius, radius, blockTextureId, 128, 128);

        // Draw number
        GlHelper.drawNumber(gl, x, y, radius / 2, radius / 2, this.number, numberTextureId, 4, 256, 256);
        gl.glPopMatrix();
    }
}
