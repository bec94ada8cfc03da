/*
 * Gives game feedback by combining a SoundPool of five sound effects with the system vibrator. The
 * constructor reads the sound and vibration preferences once and builds the pool. loadSounds must
 * be called before any play method has real sound ids, and the optional listener is told as each
 * load completes. Each play method checks the stored flags; release frees the pool when the game
 * is done.
 */
package com.norvolin.android.brainfitness.arrow;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

/**
 * The helper class to play the sound effects and the vibration feedback
 */
public class FeedbackPlayer {

    private Context context = null;
    private Handler handler = null;

    // sound pool
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    /**
     * Each id stays -1 until loadSounds stores the id that SoundPool.load returns.
     */
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;

    // vibrator
    private boolean vibrationEnabled = false;
    private Vibrator vibrator = null;

    public FeedbackPlayer(Context context, SoundPool.OnLoadCompleteListener onLoadCompleteListener) {
        this.context = context;

        // The handler is bound to the looper of the thread that builds this object, so the
        // vibrations posted later run on that thread.
        handler = new Handler();

        soundEnabled = AppPrefs.isSoundOn(this.context);

        // SoundPool.Builder with audio attributes exists only from Lollipop on, so older devices
        // use the constructor that takes a stream type. Both paths allow up to five sounds at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(5)
                    .build();
        }

        if (onLoadCompleteListener != null) {
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
        }

        vibrationEnabled = AppPrefs.isVibrationOn(this.context);

        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void loadSounds() {
        countdownSoundId = soundPool.load(context, R.raw.countdown, 1);
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        rightSoundId = soundPool.load(context, R.raw.right, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
        resultSoundId = soundPool.load(context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (soundEnabled) {
            soundPool.play(countdownSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void playRightFeedback() {
        if (soundEnabled) {
            soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            // The click and the right sound start together, using two of the five streams.
            soundPool.play(rightSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }

        if (vibrationEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A short 30 ms buzz marks a right answer, against 50 ms for a wrong one.
                    vibrator.vibrate(30L);
                }
            });
        }
    }

    public void playWrongFeedback() {
        if (soundEnabled) {
            soundPool.play(wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }

        if (vibrationEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(50L);
                }
            });
        }
    }

    public void playResult() {
        if (soundEnabled) {
            soundPool.play(resultSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void release() {
        // Frees the loaded sounds, so no play method should be called after this.
        soundPool.release();
    }
}
