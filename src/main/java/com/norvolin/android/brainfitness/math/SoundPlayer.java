/*
 * Plays the game's sound effects through one SoundPool and short vibrations through the system
 * Vibrator. Each effect is gated by a setting read from AppPrefs once, at construction, so later
 * changes to the setting need a new instance. Callers construct it, call loadSounds, optionally
 * wait for the load listener, use the play methods, and call release when done. Sound ids stay -1
 * until loadSounds runs.
 */
package com.norvolin.android.brainfitness.math;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class SoundPlayer {
    private Context context = null;
    private Handler handler = null;
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int buttonClickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;
    private boolean vibrationEnabled = false;
    private Vibrator vibrator = null;

    public SoundPlayer(Context context, SoundPool.OnLoadCompleteListener onLoadCompleteListener) {
        this.context = context;

        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one, such as the main thread; vibrations are posted there.
        handler = new Handler();
        soundEnabled = AppPrefs.isSoundOn(context);
        // Devices before Lollipop use the older constructor. Both paths allow up to 6 simultaneous
        // streams and play as music media.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }
        else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
            soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(6)
                .build();
        }

        // SoundPool.load works asynchronously, so this listener is how a caller learns that each
        // sound is ready.
        if (onLoadCompleteListener != null) {
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
        }

        vibrationEnabled = AppPrefs.isVibrationOn(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Each call queues one raw resource at priority 1 and keeps the returned id for the matching
     * play method.
     */
    public void loadSounds() {
        countdownSoundId = soundPool.load(context, R.raw.countdown, 1);
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        buttonClickSoundId = soundPool.load(context, R.raw.button_click, 1);
        rightSoundId = soundPool.load(context, R.raw.right, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
        resultSoundId = soundPool.load(context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (soundEnabled) {
            // Full volume on both channels, priority 0, no loop and normal rate; every play method
            // uses these same arguments.
            soundPool.play(countdownSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void playButtonClick() {
        if (soundEnabled) {
            soundPool.play(buttonClickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }

        if (vibrationEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A 30 ms pulse for button clicks and right answers; playWrong uses a longer
                    // 50 ms pulse.
                    vibrator.vibrate(30);
                }
            });
        }
    }

    public void playRight() {
        if (soundEnabled) {
            soundPool.play(rightSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }

        if (vibrationEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(30);
                }
            });
        }
    }

    public void playWrong() {
        if (soundEnabled) {
            soundPool.play(wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }

        if (vibrationEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(50);
                }
            });
        }
    }

    /**
     * Like playCountdown, this plays sound only and never vibrates.
     */
    public void playResult() {
        if (soundEnabled) {
            soundPool.play(resultSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * After release the pool can no longer load or play, so this object must not be used again.
     */
    public void release() {
        soundPool.release();
    }
}
