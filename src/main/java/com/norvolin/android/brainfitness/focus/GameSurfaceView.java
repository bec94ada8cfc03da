/*
 * Hosts the BallRenderer in a transparent GLSurfaceView, and owns a FrameTicker that starts when
 * the surface is created and shuts down when it is destroyed. Each game control maps to renderer
 * calls: stop to prepareGame, start to reset, end to stop, and resume to addPausedTime. pause maps
 * to deleteTextures plus, while a game runs, pause. Touches are converted from pixels to world
 * coordinates centred on the origin before reaching renderer.onTouch. Paused time is measured from
 * pausedAt so the renderer can discount it.
 */
package com.norvolin.android.brainfitness.focus;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * OpenGL game view. Each control method updates running and pausedAt on the calling thread and
 * queues renderer work onto the GL thread.
 */
public class GameSurfaceView extends GLSurfaceView {

    private boolean running = false;   //!< ゲーム実行中判定
    /**
     * Wall-clock time of the last pause while running; 0 means there is no pause to account for.
     */
    private long pausedAt = 0;    //!< 一時停止した時刻
    /**
     * Set in surfaceChanged and used to scale touch coordinates.
     */
    private float viewWidth;   //!< GameSurfaceView width
    private float viewHeight;  //!< GameSurfaceView height

    private BallRenderer renderer;

    // volatile: CPUがメモリ操作の命令順序を入れ替えないようにするためのヒント
    private volatile FrameTicker frameTicker;   //!< Frame ticker thread


    public GameSurfaceView(Context context, BallRenderer renderer) {
        super(context);

        this.setFocusable(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The config chooser has to be set before setRenderer. It asks for 8 bits each for red,
        // green, blue and alpha, a 16-bit depth buffer and no stencil.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.setZOrderOnTop(true);
        running = false;
        pausedAt = 0;

        this.setRenderer(renderer);
        this.renderer = renderer;

        // Created here but started only in surfaceCreated.
        frameTicker = new FrameTicker(this, this.renderer);

    }


    /**
     * ゲームの画面表示を停止する.
     */
    public void stop() {
        running = false;
        pausedAt = 0;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.prepareGame();
            }
        });
    }


    /**
     * ゲームを開始する.
     */
    public void start() {
        running = true;
        pausedAt = 0;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.reset();
            }
        });
    }


    /**
     * ゲームを再開させる.
     */
    public void resume() {
        if (running) {
            // Example: paused at 10000 and resumed at 14000 gives 4000 ms for addPausedTime. With
            // no recorded pause it adds 0.
            final long pausedMSec = (pausedAt == 0) ? 0 : ( System.currentTimeMillis() - pausedAt );

            this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.addPausedTime(pausedMSec);
                }
            });

            pausedAt = 0;
        }

        // Runs whether or not a game is running, so the GL thread resumes in every case.
        this.onResume();
    }


    /**
     * ゲームを一時停止させる.
     */
    public void pause() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.deleteTextures(); // Delete textures before pausing activity
            }
        });

        // Texture deletion above is queued even with no game running; pausedAt and renderer.pause
        // apply only to a running game.
        if (running) {
            pausedAt = System.currentTimeMillis();
            this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.pause();
                }
            });
        }
        this.onPause();
    }


    /**
     * ゲームを終了する.
     */
    public void end() {
        running = false;
        pausedAt = 0;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.stop();
            }
        });
    }


    /**
     * タッチ処理<br>
     * GLSurfaceViewにタッチイベントがあった場合に呼び出される.
     *
     * @param event タッチイベント
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        queueEvent(new Runnable() {

            // These fields are computed when the Runnable is created on the UI thread, not when it
            // runs on the GL thread. Example: 1000 px wide with world width 4, x 750 gives 0.75*4
            // - 2 = 1.0. 800 px high with world height 6, y 200 gives -1.5 + 3 = 1.5, so up is
            // positive.
            float x = event.getX() / viewWidth * renderer.getWorldWidth()
                    - renderer.getWorldWidth() / 2;

            float y = event.getY() / viewHeight * -renderer.getWorldHeight()
                    + renderer.getWorldHeight() / 2;

            @Override
            public void run() {
                renderer.onTouch(x, y);
            }
        });
        // Returning false reports the event as not handled by this view.
        return false;
    }


    /**
     * 端末が回転した場合などに呼び出される.<br>
     * 幅と高さを取得する.
     *
     * @param holder SurfaceHolder
     * @param format Format
     * @param width  幅
     * @param height 高さ
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        super.surfaceChanged(holder, format, width, height);
        viewWidth = width;
        viewHeight = height;
    }


    /**
     * surfaceが作成された場合に呼び出される.
     *
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

        // A FrameTicker in TERMINATED state is replaced by a new one before startLoop, so a
        // recreated surface gets a live ticker.
        if (frameTicker.getState() == Thread.State.TERMINATED) {
            frameTicker = new FrameTicker(this, renderer);
        }
        frameTicker.startLoop();
    }


    /**
     * surfaceが破棄された場合に呼び出される.
     *
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The ticker's state after this shutdown decides in surfaceCreated whether it is reused or
        // replaced.
        frameTicker.shutdown();
    }


}
