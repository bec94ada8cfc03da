/*
 * Supplies per-difficulty game settings and plays sound and vibration feedback. The sound and
 * vibration preferences are read once in the constructor, so this instance does not see later
 * changes. Sound ids stay -1 until loadSounds runs. Any id other than 2 or 3 gives four colors,
 * numbers 1 to 9 and speed 0.002. Id 2 gives two colors, 10 to 99 and 0.0025. Id 3 gives one
 * color, 10 to 99 and 0.003.
 */
package com.norvolin.android.brainfitness.focus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class FocusFeedback {
    private int clickSoundId;
    private int wrongSoundId;
    private int rightSoundId;
    private int resultSoundId;

    private int countdownSoundId;

    private SoundPool soundPool;
    private boolean soundEnabled = false;
    private Context context = null;
    private Handler handler = null;

    private boolean vibrateEnabled = false;

    private Vibrator vibrator = null;

    public FocusFeedback(Context context, SoundPool.OnLoadCompleteListener loadListener) {
        super();
        this.countdownSoundId = -1;
        this.clickSoundId = -1;
        this.rightSoundId = -1;
        this.wrongSoundId = -1;
        this.resultSoundId = -1;
        soundPool = null;
        this.context = context;
        this.handler = new Handler();

        // Load sound settings
        this.soundEnabled = AppPrefs.isSoundOn(this.context);

        // Below Lollipop the older constructor is used; both branches allow five simultaneous
        // streams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                        .setAudioAttributes(aa)
                        .setMaxStreams(5)
                        .build();
        }

        // When given, the listener hears SoundPool's completion of each sample started by
        // loadSounds.
        if (loadListener != null) {
            soundPool.setOnLoadCompleteListener(loadListener);
        }

        // Load Vibrator
        this.vibrateEnabled = AppPrefs.isVibrationOn(this.context);
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public int getColorCount(int difficultyId) {
        int result = 4;
        if (difficultyId == 2) {
            result = 2;
        }
        else if (difficultyId == 3) {
            result = 1;
        }
        return result;
    }

    /**
     * SoundPool loads asynchronously, so a play call right after this may find a sample not ready.
     */
    public void loadSounds() {
        this.countdownSoundId = this.soundPool.load(this.context, R.raw.countdown, 1);
        this.clickSoundId = this.soundPool.load(this.context, R.raw.click, 1);
        this.rightSoundId = this.soundPool.load(this.context, R.raw.right, 1);
        this.wrongSoundId = this.soundPool.load(this.context, R.raw.wrong, 1);
        this.resultSoundId = this.soundPool.load(this.context, R.raw.result, 1);
    }

    public float getBallSpeed(int difficultyId) {
        float result = 0.002f;
        if (difficultyId == 2) {
            result = 0.0025f;
        }
        else if (difficultyId == 3){
            result = 0.003f;
        }
        return result;
    }

    public void playCountdown() {
        if (this.soundEnabled) {
            this.soundPool.play(this.countdownSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public int getMinNumber(int difficultyId) {
        int result = 1;
        if (difficultyId == 3 || difficultyId == 2) {
            // Medium or Hard mode
            result = 10;
        }
        return result;
    }

    /**
     * Vibration is posted to the handler of the constructing thread, not run inline; a click
     * buzzes 30 ms and a wrong tap 50 ms.
     */
    public void playClick() {
        if (this.soundEnabled) {
            soundPool.play(this.clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        if (this.vibrateEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(30);
                }
            });
        }
    }

    public int getMaxNumber(int difficultyId) {
        int result = 9;
        if (difficultyId == 3 || difficultyId == 2) {
            // Medium or Hard mode
            result = 99;
        }
        return result;
    }

    public void playWrong() {
        if (this.soundEnabled) {
            soundPool.play(this.wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        if (this.vibrateEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(50);
                }
            });
        }
    }

    /**
     * Plays sound only; unlike click and wrong, there is no vibration.
     */
    public void playResult() {
        if (this.soundEnabled) {
            soundPool.play(this.resultSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void release() {
        soundPool.release();
    }
}
