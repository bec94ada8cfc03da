package com.norvolin.android.brainfitness.reflex;

import android.os.Handler;

/**
 * Runs a 30-second game clock on its own thread. It posts the remaining time, and a new round
 * every stepMs, back to the activity through a Handler.
 */
public class CountdownThread extends Thread {
    private long gameLengthMs = 30 * 1000; //30 seconds
    private ReflexActivity activity;
    private long stepMs = 0;
    private long startTime = 0;
    private long pausedAt = 0;
    private long lastStep = 0;
    private Handler handler = null;

    private Object runLock;
    private boolean running;

    private Object pauseLock;
    private boolean paused;

    public CountdownThread(ReflexActivity activity, long stepMs) {
        this.activity = activity;

        // Must be positive, because run divides by it.
        this.stepMs = stepMs;

        runLock = new Object();
        running = true;

        pauseLock = new Object();
        paused = false;

        startTime = 0;
        pausedAt = 0;
        lastStep = 0;

        // Bound to the constructing thread. That must be the activity's UI thread so the posted
        // calls touch views there.
        handler = new Handler();
    }

    public void begin() {
        // Set just before start so the first pass of run measures from now.
        startTime = System.currentTimeMillis();
        pausedAt = 0;

        // Start the thread itself
        start();
    }

    public void resumeCountdown() {
        synchronized (runLock) {
            running = true;
        }
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();

            // Update the time when the activity was paused. This plus the time it was paused should increase the game time.
            if (pausedAt != 0) {
                long currTime = System.currentTimeMillis();
                long pausedFor = currTime - pausedAt;

                // For example, 20 seconds have passed already and you paused at 20 seconds.
                // 5 seconds have passed since then, so you resume at 20 seconds and 25 seconds have now passed.
                // Then update 'startTime' so that it is correct whenever we calculate using the startTime
                startTime += pausedFor;
            }
        }
    }

    public void pauseCountdown() {
        synchronized (runLock) {
            running = true;
        }
        synchronized (pauseLock) {
            paused = true;

            // Write down the time when the activity is paused. This plus resume causes the game to resume where it left off.
            pausedAt = System.currentTimeMillis();
        }
    }

    public void stopCountdown() {
        synchronized (runLock) {
            running = false;
        }
        synchronized (pauseLock) {
            // Wakes a thread waiting in the pause loop so it can see that running is false and
            // return.
            paused = false;
            pauseLock.notifyAll();
        }

        // Wait for the thread to finish
        try {
            // Blocks the caller until run returns. Calling this from the countdown thread itself
            // would never return.
            join();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        while (true) {
            synchronized (runLock) {
                // Stopped from outside: exit without ending the game
                if (!running) {
                    // Returning here skips the endGame post at the bottom of run.
                    return;
                }
            }

            synchronized (pauseLock) {
                // The loop keeps the thread waiting across wakeups that happen while still paused.
                while (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {}
                }
            }

            long currTime = System.currentTimeMillis();
            long elapsedMs = currTime - startTime;
            long remainingMs = gameLengthMs - elapsedMs;

            if (remainingMs < 0) {
                break;
            } else {
                // Update UI with remaining time for the entire game
                long remainSeconds = (remainingMs / 1000) + 1;
                // Adding 1 rounds up: 29950 ms left shows 30, and the last 999 ms show 1, so 0 is
                // never shown before endGame.
                handler.post(new Runnable() {
                    public void run() {
                        activity.setRemainTime(remainSeconds);
                    }
                });

                // Get the current step
                long step = (elapsedMs / stepMs) + 1;
                // With stepMs 1250, 0 ms elapsed is step 1 and 2500 ms is step 3. startRound is
                // posted once per step change.
                if (lastStep != step) {
                    lastStep = step;

                    // We have a new step. Update the UI.
                    handler.post(new Runnable() {
                        public void run() {
                            activity.startRound();
                        }
                    });
                }

                // Polling every 100 ms bounds how late a new step or the end of the game is
                // noticed.
                try {
                    // Pause to save power
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // When the game is finished
        handler.post(new Runnable() {
            public void run() {
                activity.endGame(0);
            }
        });
    }
}
