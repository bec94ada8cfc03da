/*
 * Plays the game's sound effects and short vibrations, each gated by a sound or vibration setting.
 * Construct the object first, then call loadSounds before any play method so the sound ids refer
 * to loaded samples. Call release last, because after that the pool can no longer be used.
 * SoundPool loads samples asynchronously, and the optional listener is told as each one finishes
 * loading.
 */
package com.norvolin.android.brainfitness.find_char;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class FeedbackSounds {
    private Context context = null;
    private Handler handler = null;
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    /**
     * These ids stay -1 until loadSounds stores the ids that the pool returns.
     */
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;
    private boolean vibrationEnabled = false;
    private Vibrator vibrator = null;

    public FeedbackSounds(Context context, SoundPool.OnLoadCompleteListener listener) {
        this.context = context;
        // A Handler made with no arguments binds to the looper of the thread that builds this
        // object, so the posted vibrations run on that thread.
        handler = new Handler();

        // Both settings are read only here, so a change made while this object is alive has no
        // effect on it.
        soundEnabled = AppPrefs.isSoundOn(this.context);

        // AudioAttributes and SoundPool.Builder exist only from Lollipop on, so older devices use
        // the older constructor. Both paths allow five simultaneous streams for music or media
        // playback.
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

        if (listener != null) {
            soundPool.setOnLoadCompleteListener(listener);
        }

        vibrationEnabled = AppPrefs.isVibrationOn(this.context);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void loadSounds() {
        countdownSoundId = soundPool.load(this.context, R.raw.countdown, 1);
        clickSoundId = soundPool.load(this.context, R.raw.click, 1);

        rightSoundId = soundPool.load(this.context, R.raw.right, 1);
        wrongSoundId = soundPool.load(this.context, R.raw.wrong, 1);
        resultSoundId = soundPool.load(this.context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (soundEnabled) {
            soundPool.play(countdownSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * The click and right sounds start together on separate streams. The vibration lasts 30 ms,
     * shorter than the 50 ms used for a wrong answer.
     */
    public void playCorrectFeedback() {
        if (soundEnabled) {
            soundPool.play(clickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);

            soundPool.play(rightSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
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

    public void playWrongFeedback() {
        if (soundEnabled) {
            soundPool.play(wrongSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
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

    public void playResult() {
        if (soundEnabled) {
            soundPool.play(resultSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    public void release() {
        soundPool.release();
    }
}
