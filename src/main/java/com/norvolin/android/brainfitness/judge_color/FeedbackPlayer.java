/*
 * Plays game sound effects and short vibrations, honouring the sound and vibration settings read
 * once when the object is built. The constructor sets up a five-stream SoundPool, attribute-based
 * on Lollipop and later, and optionally attaches a load listener. loadSounds then starts loading
 * the five clips, and the play methods use the ids it stored. Settings changed later have no
 * effect on an existing instance, and release ends the pool's use.
 */
package com.norvolin.android.brainfitness.judge_color;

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
    private Handler handler = null;
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    /**
     * Each sound id stays -1 until loadSounds runs; SoundPool loads asynchronously, so the
     * listener passed to the constructor is how a caller learns that a clip is ready.
     */
    private int countdownSoundId = -1;
    private int clickSoundId = -1;
    private int rightSoundId = -1;
    private int wrongSoundId = -1;
    private int resultSoundId = -1;
    private boolean vibrateEnabled = false;
    private Vibrator vibrator = null;

    public FeedbackPlayer(Context context, SoundPool.OnLoadCompleteListener listener) {
        this.context = context;
        // A Handler created without a looper argument posts to the thread that constructed this
        // player, and that thread then runs the vibrate calls.
        this.handler = new Handler();
        soundEnabled = AppPrefs.isSoundOn(this.context);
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
            this.soundPool.setOnLoadCompleteListener(listener);
        }
        vibrateEnabled = AppPrefs.isVibrationOn(this.context);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void loadSounds() {
        this.countdownSoundId = this.soundPool.load(context, R.raw.countdown, 1);
        this.clickSoundId = this.soundPool.load(context, R.raw.click, 1);
        this.rightSoundId = this.soundPool.load(context, R.raw.right, 1);
        this.wrongSoundId = this.soundPool.load(context, R.raw.wrong, 1);
        this.resultSoundId = this.soundPool.load(context, R.raw.result, 1);
    }

    public void playCountdown() {
        if (this.soundEnabled) {
            this.soundPool.play(this.countdownSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void playCorrect() {
        if (this.soundEnabled) {
            // The click and right clips start together, taking two of the five streams.
            this.soundPool.play(this.clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            this.soundPool.play(this.rightSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        if (this.vibrateEnabled) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Correct answers buzz for 30 ms and wrong ones for 50 ms.
                    vibrator.vibrate(30);
                }
            });
        }
    }

    public void playWrong() {
        if (this.soundEnabled) {
            this.soundPool.play(this.wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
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

    public void playResult() {
        if (this.soundEnabled) {
            this.soundPool.play(this.resultSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * The pool is only created in the constructor, so after release a new FeedbackPlayer is needed
     * before anything can play.
     */
    public void release() {
        this.soundPool.release();
    }
}
