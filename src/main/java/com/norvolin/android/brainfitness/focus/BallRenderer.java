/*
 * Runs the focus game on a GLSurfaceView: it owns the ball list, advances the simulation, draws
 * the balls and judges touches. prepareGame builds twelve balls and picks the first as the target.
 * reset, through the handler, starts the clock and sets running; until then update, drawBalls and
 * onTouch return at once. FrameTicker queues update onto the GL thread, onDrawFrame draws, and
 * callbacks to the activity are posted through a Handler bound to the thread that built the
 * renderer. The game-state methods synchronize on the renderer, and the reset block takes the same
 * lock.
 */
package com.norvolin.android.brainfitness.focus;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.util.GlHelper;
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BallRenderer implements GLSurfaceView.Renderer {
    // Configurations
    private final static float RADIUS_FACTOR = 0.09f;

    // Fields
    private FocusActivity activity = null;
    /**
     * Set in onSurfaceChanged and used only by deleteTextures; null until the first surface
     * change.
     */
    private GL10 gl = null;
    private FocusFeedback feedback = null;
    /**
     * Unboxed when passed to FocusFeedback's int parameters, so it must not be null when
     * prepareGame runs.
     */
    private Integer difficultyId = null;
    /**
     * Set to balls.get(0) by prepareGame and after each correct touch that leaves balls in the
     * list.
     */
    private Ball currentBall = null;
    private ArrayList<Ball> balls = null;
    private Handler handler = null;
    /**
     * Elapsed time is now minus startTime; addPausedTime pushes it forward by the paused span.
     */
    private long startTime;
    private long elapsedTime;
    private boolean running;
    /**
     * 0 means there is no baseline yet, so the next update only records the time instead of taking
     * a large step.
     */
    private long lastUpdateTime = 0;


    /**
     * View size in pixels and world size in GL units; worldWidth is fixed at 2 and worldHeight
     * follows the aspect ratio.
     */
    private int width, height;
    private float worldWidth, worldHeight;
    private int numberTextureId;
    private int blueTextureId;
    private int yellowTextureId;
    private int redTextureId;
    private int greenTextureId;
    private int wrongCount;

    public BallRenderer(FocusActivity activity, FocusFeedback feedback, Integer difficulty) {
        super();
        this.handler = new Handler();
        this.activity = activity;
        this.feedback = feedback;
        this.difficultyId = difficulty;
        this.balls = new ArrayList<>();
        startTime = System.currentTimeMillis();
        wrongCount = 0;
        elapsedTime = 0;
        running = false;
        lastUpdateTime = 0;
    }

    /**
     * Any color outside 1 to 3 falls to the green texture, so 4 and out-of-range values look
     * alike.
     */
    private int getTexture(int color) {
        int result;
        if (color == 1) {
            // Blue button
            result = blueTextureId;
        } else if (color == 2) {
            // Yellow button
            result = yellowTextureId;
        } else if (color ==3) {
            // Red button
            result = redTextureId;
        } else {
            // Green button
            result = greenTextureId;
        }
        return result;
    }

    /**
     * A failed load leaves id 0 and is only logged; drawing still goes ahead with that id.
     */
    private void loadTextures(GL10 gl) {
        Context context = activity.getApplicationContext();
        Resources res = context.getResources();

        blueTextureId = GlHelper.loadTexture(gl, res, R.drawable.blue_button_texture);
        if (blueTextureId == 0) {
            Log.e(getClass().toString(), "load texture error! blue ball");
        }
        yellowTextureId = GlHelper.loadTexture(gl, res, R.drawable.yellow_button_texture);
        if (yellowTextureId == 0) {
            Log.e(getClass().toString(), "load texture error! yellow ball");
        }
        redTextureId = GlHelper.loadTexture(gl, res, R.drawable.red_button_texture);
        if (redTextureId == 0) {
            Log.e(getClass().toString(), "load texture error! red ball");
        }
        greenTextureId = GlHelper.loadTexture(gl, res, R.drawable.green_button_texture);
        if (greenTextureId == 0) {
            Log.e(getClass().toString(), "load texture error! green ball");
        }

        numberTextureId = GlHelper.loadTexture(gl, res, R.drawable.number_texture);
        if (numberTextureId == 0) {
            Log.e(getClass().toString(), "load texture error! number");
        }
    }

    /**
     * Does nothing before the first onSurfaceChanged, since gl is only captured there.
     */
    public void deleteTextures() {
        if (gl != null) {
            GlHelper.deleteTextures(gl);
        }
    }

    /**
     * Scales are half the world size, so stored positions in -1..1 fill the world. Size makes
     * getRadius equal 0.09 times the shorter world side: in a 2 by 3.5 world, 2 * 0.09 = 0.18,
     * divided by 0.18 gives size 1 and radius 0.18. Only balls already in the list are updated;
     * later balls keep scale 1 and size 1 until this runs again.
     */
    public synchronized void layoutBalls(float width, float height) {
        float scaleWidth = width / 2.0f;
        float scaleHeight = height / 2.0f;
        float radius = height > width ? width * RADIUS_FACTOR : height * RADIUS_FACTOR;
        radius /= 0.18f;
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            ball.setScaleX(scaleWidth);
            ball.setScaleY(scaleHeight);
            ball.setSize(radius);
        }
    }

    /**
     * Moving startTime forward keeps the paused span out of the shown time. Clearing
     * lastUpdateTime stops the first update after resuming from moving balls across the whole
     * pause. Setting running also makes this the resume step.
     */
    public synchronized void addPausedTime(long pausedTime) {
        this.lastUpdateTime = 0;
        this.running = true;
        this.startTime += pausedTime;
    }

    /**
     * The posted runnable reads the elapsedTime field when it runs on the handler's thread, which
     * may be newer than this frame's value.
     */
    public synchronized void drawBalls(GL10 gl) {
        if (!running) return;
        elapsedTime = System.currentTimeMillis() - startTime;
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.updateTime(elapsedTime);
            }
        });
        // Standard alpha blending, so texture transparency is honoured; it is switched off after
        // the loop.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        for (int i = 0; i < balls.size(); i++) {
            Ball b = balls.get(i);
            int texture = getTexture(b.getColor());
            b.draw(gl, width, height, worldWidth, worldHeight, texture, numberTextureId);
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Clears running, so the new balls stay frozen and touches are ignored until reset runs.
     */
    public synchronized void prepareGame() {
        running = false;
        lastUpdateTime = 0;
        Random random = RandomUtil.createRandom();
        balls = new ArrayList<>();
        // The color count (4, 2 or 1) is used as a modulus below.
        // Example: with 4 colors the shuffled 0..11 give three balls of each color 1 to 4.
        int colorCount = feedback.getColorCount(difficultyId);
        float ballSpeed = feedback.getBallSpeed(difficultyId);
        int minNumber = feedback.getMinNumber(difficultyId);
        int maxNumber = feedback.getMaxNumber(difficultyId);
        // Seed for the color shuffle only; random, drawn separately, places and numbers the balls.
        long configSeed = RandomUtil.randomInt(1, 1000);
        ArrayList<Integer> index = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            index.add(i);
        }
        Collections.shuffle(index, new Random(configSeed));
        for (int i = 0; i < 12; i++) {
            // The loop index i, not the shuffled value, picks the grid cell, so the cells stay
            // fixed while colors move between them.
            int color = index.get(i) % colorCount + 1;
            Ball last = Ball.create(random, color, ballSpeed, minNumber, maxNumber,i,balls);
            balls.add(last);
        }
        currentBall = balls.get(0);
    }

    /**
     * x and y must be world coordinates, the same space as Ball.getX. The loop stops at the first
     * ball under the point that matches currentBall's kind. A touch on empty space or on a
     * different kind counts as wrong.
     */
    public synchronized void onTouch(float x, float y) {
        if (!running) return;
        int index = -1;
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            if (ball.containsPoint(x, y)) {
                if (ball.isSameKind(currentBall)) {
                    // bingo!
                    index = i;
                    break;
                }
            }
        }
        // Removing by index shifts later balls down, so the next target is whichever ball now sits
        // first.
        if (index != -1) {
            balls.remove(index);
            if (balls.size() == 0) {
                feedback.playClick();
                feedback.playResult();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showResult(elapsedTime);
                    }
                });
            } else {
                feedback.playClick();
                currentBall = balls.get(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showBlock(currentBall);
                    }
                });
            }
        } else {
            // The runnable reads wrongCount when it runs, so quick repeated wrong taps can report
            // the latest count more than once.
            wrongCount += 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.setWrongCount(wrongCount);
                }
            });
            feedback.playWrong();
        }
    }

    public synchronized void reset() {
        // The reset runs on the handler's thread, so the clock starts when the post runs, not when
        // reset is called. It takes the lock the GL thread's update and drawBalls hold.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BallRenderer.this) {
                    startTime = System.currentTimeMillis();
                    wrongCount = 0;
                    elapsedTime = 0;
                    running = true;
                    lastUpdateTime = 0;
                }
                activity.showBlock(currentBall);
            }
        });
    }

    /**
     * pause and stop only clear running; the clock keeps going, so resuming through addPausedTime
     * must pass the paused span.
     */
    public synchronized void pause() {
        running = false;
    }

    public synchronized void stop() {
        running = false;
    }

    /**
     * Collisions and wall bounces settle every velocity first, then each ball moves by the same
     * elapsedMillis; 16 ms scales each step by 1.6.
     */
    public synchronized void update() {
        if (!running) return;
        long now = System.currentTimeMillis();
        // The first call after start or resume only sets the baseline; elapsed is then 0 and the
        // check below returns.
        if (lastUpdateTime == 0) {
            lastUpdateTime = now;
        }
        long elapsedMillis = now - lastUpdateTime;
        if (elapsedMillis < 10) {
            // Update at most every 10 milliseconds
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            // Every ordered pair is visited, so each ball of a colliding pair reflects its own
            // velocity.
            for (int j = 0; j < balls.size(); j++) {
                if (i != j) {
                    Ball other = balls.get(j);
                    ball.collideWith(other);
                }
            }
        }
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            ball.bounceOffWalls(worldWidth, worldHeight);
        }
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            ball.move(elapsedMillis);
        }
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear screen
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // The screen is cleared even when not running, so it stays blank until reset starts the
        // game.
        drawBalls(gl);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Nothing to do here.
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs on every surface change, loading the textures again for the current context.
        loadTextures(gl);
        this.width = width;
        this.height = height;
        this.gl = gl;

        // Setup world
        worldWidth = 2.0f;
        // A width of 0 would divide by zero in the aspect ratio, so a square world is used
        // instead.
        if (this.width == 0) {
            worldHeight = 2.0f;
        } else {
            // A 1080 by 1920 view gives worldHeight = 2 * 1920 / 1080 ≈ 3.56.
            worldHeight = worldWidth * (this.height / (float) this.width);
        }
        layoutBalls(worldWidth, worldHeight);

        // Setup viewport
        gl.glViewport(0, 0, this.width, this.height);

        // Position camera
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Reset orthographic projection to an identity matrix
        gl.glLoadIdentity();
        // Same as parallel projection in a nutshell. Plus, this method multiplies the current matrix, so make sure to call glLoadIdentity before.
        gl.glOrthof(-worldWidth / 2, worldWidth / 2, -worldHeight / 2, worldHeight / 2, 0.5f, -0.5f);

        // The modelview starts from identity, so each Ball.draw push and pop begins untransformed.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
}
