package com.norvolin.android.brainfitness.reflex;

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
 * Plays the game's sound effects and short vibrations. The sound and vibration settings are read
 * once in the constructor, so a later preference change only takes effect in a new instance.
 */
public class SoundFeedback {
    private Context context = null;
    private Handler handler = null;
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;
    private boolean vibrateEnabled = false;
    private Vibrator vibrator = null;

    public SoundFeedback(Context c, SoundPool.OnLoadCompleteListener listener) {
        context = c;
        // Bound to the constructing thread, which needs a Looper. The vibrations are posted to it.
        handler = new Handler();

        soundEnabled = AppPrefs.isSoundOn(context);

        // Set up sounds
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // SoundPool.Builder needs API 21, so older devices use the legacy constructor. Both
            // paths allow 5 streams at once.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .setMaxStreams(5)
                    .build();
        }
        if (listener != null) {
            // Set before loadSounds runs so that no load completion is missed.
            soundPool.setOnLoadCompleteListener(listener);
        }

        // Set up vibrator
        vibrateEnabled = AppPrefs.isVibrationOn(context);

        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    // Number of buttons to light in a round
    public int lightCountFor(int level, long duration, long remaining) {
        // Remaining time as a percentage of the duration
        float p = (float)remaining * 100 / (float)duration;
        // Example: remaining 24000 of duration 30000 gives p = 80, which rates 4 at level 3, 3 at
        // level 2 and 2 at any other level. A zero duration with positive remaining gives infinity
        // and the first branch. With zero remaining it gives NaN, which fails every test and
        // returns the last value.
        if (level == 3) {
            if (p > 90) { return 3; }
            else if (p > 70) { return 4; }
            else if (p > 35) { return 5; }
            return 6;
        } else if (level == 2) {
            if (p > 90) { return 2; }
            else if (p > 70) {
                return 3;
            } else if (p > 35) {
                return 4;
            }
            return 5;
        }
        if (p > 90) { return 1; }
        else if (p > 70) { return 2; }
        else if (p > 35) { return 3; }
        return 4;
    }

    public long getStepDelay(int level) {
        // The same 1250 ms for every level.
        return 1250;
    }

    // Load sound effects
    public void loadSounds() {
        // The IDs stay -1 until this runs, so it must come before any play call.
        countdownSoundId = soundPool.load(context, R.raw.countdown, 1);
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        rightSoundId = soundPool.load(context, R.raw.right, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
        resultSoundId = soundPool.load(context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (soundEnabled) {
            soundPool.play(countdownSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
    }

    // Click sound with a short vibration
    public void playClick() {
        // Sound
        if (soundEnabled) {
            soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
        // Vibrate
        if (vibrateEnabled) {
            handler.post(new Runnable() {
                public void run() {
                    vibrator.vibrate(30);
                }
            });
        }
    }

    // Wrong sound with a longer vibration
    public void playWrong() {
        if (soundEnabled) {
            soundPool.play(wrongSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
        if (vibrateEnabled) {
            handler.post(new Runnable() {
                public void run() {
                    vibrator.vibrate(50);
                }
            });
        }
    }

    public void playResult() {
        if (soundEnabled) {
            soundPool.play(resultSoundId, 1.0f, 1.0f, 0, 0, 1);
        }
    }

    // Free the sound pool
    public void release() {
        // The pool cannot be used after this, so no play call may follow.
        soundPool.release();
    }
}
