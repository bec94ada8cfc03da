/*
 * Plays the game's sound effects and short vibrations. The constructor reads the sound and
 * vibration settings once, builds a SoundPool of five streams and fetches the Vibrator. loadSounds
 * must be called next, because every sound id stays -1 until it runs. Each play method checks only
 * the flags read at construction, so a setting changed later does not affect this instance.
 * release frees the pool, and nothing in the class rebuilds it.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class FeedbackPlayer {
    private Context context = null;

    /**
     * Bound to the looper of the thread that runs the constructor, which therefore needs a Looper;
     * the vibrations posted to it run on that thread.
     */
    private Handler handler = null;

    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;

    private boolean vibrationEnabled = false;
    private Vibrator vibrator = null;

    public FeedbackPlayer(Context context, SoundPool.OnLoadCompleteListener listener) {
        this.context = context;
        this.handler = new Handler();

        // 効果音再生用のインスタンスを初期化する。
        this.soundEnabled = AppPrefs.isSoundOn(this.context);
        // Before Lollipop the pool is tied directly to STREAM_MUSIC; the builder branch gets the
        // same media and music routing through AudioAttributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        else {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(5)
                    .build();
        }
        // When given, the listener is called as each sample finishes loading, so a caller can wait
        // for the sounds before playing them.
        if (listener != null) {
            this.soundPool.setOnLoadCompleteListener(listener);
        }

        // バイブレーション再生用のインスタンスを初期化する。
        this.vibrationEnabled = AppPrefs.isVibrationOn(this.context);
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void loadSounds() {
        this.countdownSoundId = this.soundPool.load(this.context, R.raw.countdown, 1);
        this.clickSoundId = this.soundPool.load(this.context, R.raw.click, 1);
        this.rightSoundId = this.soundPool.load(this.context, R.raw.right, 1);
        this.wrongSoundId = this.soundPool.load(this.context, R.raw.wrong, 1);
        this.resultSoundId = this.soundPool.load(this.context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (this.soundEnabled) {
            // Full volume on both channels, priority 0, no loop, normal playback rate.
            soundPool.play(this.countdownSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
    }

    public void playCorrect() {
        if (this.soundEnabled) {
            // The click and the chime start together and so take two of the five streams.
            soundPool.play(this.clickSoundId, 1.0f, 1.0f, 0, 0, 1);
            soundPool.play(this.rightSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
        if (this.vibrationEnabled) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A correct answer buzzes for 30 ms; a wrong one, below, buzzes for 50 ms.
                    vibrator.vibrate(30);
                }
            });
        }
    }

    public void playWrong() {
        if (this.soundEnabled) {
            this.soundPool.play(this.wrongSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
        if (this.vibrationEnabled) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(50);
                }
            });
        }
    }

    public void playResult() {
        if (this.soundEnabled) {
            this.soundPool.play(this.resultSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
    }

    public void release() {
        this.soundPool.release();
    }
}
