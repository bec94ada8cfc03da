/*
 * Plays the game's sound effects through one SoundPool and adds short vibrations, each gated by
 * the sound and vibration preferences. It also holds length bounds keyed by difficulty id. The
 * constructor builds the pool and registers the load listener. loadSounds must run before the play
 * methods have real sample ids, and release frees the pool at the end.
 */
package com.norvolin.android.brainfitness.memory;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class SoundEffects {
    private Context context = null;
    /**
     * Created on the constructing thread, which needs a Looper; vibrations are posted to it.
     */
    private Handler handler = null;
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    /**
     * Every sample id stays -1 until loadSounds fills it with the id the pool returns.
     */
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;
    private boolean vibrationEnabled = false;
    private Vibrator vibrator = null;

    /**
     * listener may be null; when given, the pool calls it as each sample finishes loading.
     */
    public SoundEffects(Context context, SoundPool.OnLoadCompleteListener listener) {
        this.context = context;
        this.handler = new Handler();
        this.soundEnabled =
            AppPrefs.isSoundOn(this.context);
        // Before API 21 the older constructor is used on the music stream; both paths allow five
        // streams at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // API21未満の場合
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            // Android5.0以上（API 21以上）の場合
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

        // Both preferences are read only here, so changing them later has no effect on an existing
        // instance.
        this.vibrationEnabled = AppPrefs.isVibrationOn(this.context);
        vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * Id 3 gives 5, id 2 gives 4, and any other id gives 3.
     */
    public int getMinLength(int difficultyId) {
        int minLength = 3;
        if (difficultyId == 3) {
            minLength = 5;
        } else if (difficultyId == 2) {
            minLength = 4;
        }
        return minLength;
    }

    /**
     * Moves length one step and stops at the difficulty's bound. For id 2 (range 4 to 7), a length
     * of 5 becomes 6 or 4, 7 stays 7 when incrementing, and 4 stays 4 when decrementing.
     */
    public int adjustLength(int difficultyId, int length, boolean shouldIncrement) {
        int minLength = getMinLength(difficultyId);
        int maxLength = getMaxLength(difficultyId);
        if (shouldIncrement) {
            if (length + 1 <= maxLength) {
                length++;
            }
        } else {
            if (length - 1 >= minLength) {
                length--;
            }
        }
        return length;
    }

    public void loadSounds() {
        // Loading is asynchronous, and the load listener fires once for each of these five
        // samples.
        countdownSoundId = soundPool.load(context, R.raw.countdown, 1);
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        rightSoundId = soundPool.load(context, R.raw.right, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
        resultSoundId = soundPool.load(context, R.raw.result, 1);
    }

    public int getMaxLength(int difficultyId) {
        // Id 3 gives 9, id 2 gives 7, and any other id gives 5.
        return difficultyId == 3 ? 9 : ( difficultyId == 2 ? 7 : 5 );
    }

    public void playCountdown() {
        if (this.soundEnabled) {
            // Arguments are full volume on both channels, priority 0, no loop and normal rate.
            soundPool.play(countdownSoundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public void playClick() {
        if (this.soundEnabled) {
            soundPool.play(clickSoundId, 1f, 1f, 0, 0, 1f);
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

    public void playCorrect() {
        if (this.soundEnabled) {
            // The click and right samples start together on two streams.
            soundPool.play(clickSoundId, 1f, 1f, 0, 0, 1f);
            soundPool.play(rightSoundId, 1f, 1f, 0, 0, 1f);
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
        if (this.soundEnabled) {
            soundPool.play(wrongSoundId, 1f, 1f, 0, 0, 1f);
        }
        if (vibrationEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This 50 ms pulse is longer than the 30 ms used for clicks and correct
                    // answers.
                    vibrator.vibrate(50);
                }
            });
        }
    }

    public void playResult() {
        if (this.soundEnabled) {
            soundPool.play(resultSoundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public void release() {
        // After release the pool can no longer load or play, so the instance must not be used
        // again.
        soundPool.release();
    }
}
