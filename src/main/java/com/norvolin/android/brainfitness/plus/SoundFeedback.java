/*
 * Plays short sounds and optional vibration for game events. The sound and vibration settings are
 * read from AppPrefs once in the constructor, so later changes apply only to a new instance.
 * Callers construct it, then call loadSounds so the six sample ids replace their -1 placeholders.
 * After that they use the play methods and finally call release. An optional load-complete
 * listener is told as each sample finishes loading.
 */
package com.norvolin.android.brainfitness.plus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

public class SoundFeedback {
    private Context context = null;
    /**
     * Bound to the looper of the constructing thread; vibration requests are posted to it instead
     * of running inside the play call.
     */
    private Handler handler = null;
    private boolean soundOn = false;
    private SoundPool soundPool = null;
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int passSoundId = -1;
    private int resultSoundId = -1;

    private boolean vibrateOn = false;
    private Vibrator vibrator = null;

    public SoundFeedback(Context context, SoundPool.OnLoadCompleteListener listener) {
        this.context = context;
        this.handler = new Handler();

        this.soundOn = AppPrefs.isSoundOn(this.context);

        // Before Lollipop the legacy constructor targets the music stream; later versions describe
        // media/music use with AudioAttributes. Both allow six streams at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(6)
                    .build();
        }
        if (listener != null) {
            soundPool.setOnLoadCompleteListener(listener);
        }

        this.vibrateOn = AppPrefs.isVibrationOn(this.context);
        this.vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Each load returns a sample id used by the play methods; until this runs every id stays -1.
     */
    public void loadSounds() {
        countdownSoundId = soundPool.load(context, R.raw.countdown, 1);
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        rightSoundId = soundPool.load(context, R.raw.right, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
        passSoundId = soundPool.load(context, R.raw.pass, 1);
        resultSoundId = soundPool.load(context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (soundOn) {
            // Plays at full volume on both channels with priority 0, no looping and normal rate,
            // as every play call here does.
            soundPool.play(countdownSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);
        }
    }

    public void playClick() {
        if (soundOn) {
            soundPool.play(clickSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);
        }

        // A click adds a 30 ms vibration.
        if (vibrateOn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(30);
                }
            });
        }
    }

    /**
     * Plays the click and right sounds together on two of the six streams, with the same 30 ms
     * vibration as a click.
     */
    public void playCorrect() {
        if (soundOn) {
            soundPool.play(clickSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);

            soundPool.play(rightSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);
        }

        if (vibrateOn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(30);
                }
            });
        }
    }

    public void playWrong() {
        if (soundOn) {
            soundPool.play(wrongSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);
        }

        // Wrong and pass use a longer 50 ms vibration.
        if (vibrateOn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(50);
                }
            });
        }
    }

    public void playPass() {
        if (soundOn) {
            soundPool.play(passSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);
        }

        if (vibrateOn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(50);
                }
            });
        }
    }

    /**
     * The result sound, like the countdown, has no vibration.
     */
    public void playResult() {
        if (soundOn) {
            soundPool.play(resultSoundId,
                    1.0f,
                    1.0f,
                    0,
                    0,
                    1.0f);
        }
    }

    /**
     * Frees the pool; the play methods are not meant to be called afterwards.
     */
    public void release() {
        soundPool.release();
    }
}
