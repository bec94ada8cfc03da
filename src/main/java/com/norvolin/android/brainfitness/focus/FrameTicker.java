/*
 * A background thread that queues BallRenderer.update onto the GLSurfaceView's render thread about
 * every 10 ms until shutdown, so the simulation runs on the thread that draws. The running flag is
 * read and written under lock. shutdown clears it and then joins, so it returns only after the
 * loop has ended.
 */
package com.norvolin.android.brainfitness.focus;

public class FrameTicker extends Thread {
    private boolean running;
    private GameSurfaceView glView;
    private BallRenderer renderer;
    private Object lock;

    public FrameTicker(GameSurfaceView glView, BallRenderer renderer) {
        super();
        this.glView = glView;
        this.renderer = renderer;
        this.lock = new Object();
        this.running = true;
    }

    // Dispatch event to the GL thread
    private void queueUpdate() {
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Advance the ball simulation
                renderer.update();
            }
        });
    }

    /**
     * A Thread can be started only once, so a stopped ticker must be replaced by a new instance.
     */
    public void startLoop() {
        this.start();
    }

    // Stopping game loop
    public void shutdown() {
        // Must not be called from the ticker thread itself, since join on the current thread never
        // returns.
        synchronized (lock) {
            this.running = false;
        }
        try {
            join();
        } catch (InterruptedException e) {
            // Abort.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (lock) {
                if (!this.running) {
                    break;
                }
            }
            queueUpdate();

            try {
                // An interrupt only cuts the sleep short and is printed; the loop goes on until
                // running is false. Events can arrive faster than update's 10 ms throttle, and
                // update then returns without a step.
                sleep(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

}
