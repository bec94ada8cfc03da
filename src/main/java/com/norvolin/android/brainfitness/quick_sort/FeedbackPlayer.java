/*
 * Plays sound effects through a five-stream SoundPool and plays short vibrations, each gated by
 * the sound and vibration settings read in the constructor. Construct it, call loadSounds so the
 * play methods have real sample ids, and call release when finished. A listener passed in is told
 * as each sample finishes loading.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AppPrefs;

// 効果音、バイブ再生用クラス(内部的にオンオフ判定)
public class FeedbackPlayer {
    private Context context = null;
    private Handler handler = null;
    private boolean soundEnabled = false;
    private SoundPool soundPool = null;
    /**
     * These ids stay -1 until loadSounds replaces them with the ids returned by SoundPool.load.
     */
    private int countdownSoundId = -1;
    private int clickSoundId = -1, rightSoundId = -1, wrongSoundId = -1;
    private int resultSoundId = -1; // ゲーム終了
    private boolean vibrationEnabled = false;
    private Vibrator vibrator = null;

    public FeedbackPlayer(Context context, SoundPool.OnLoadCompleteListener listener) {
        this.context = context;
        this.handler = new Handler();
        // サウンド
        this.soundEnabled = AppPrefs.isSoundOn(this.context);
        // Before Lollipop only the older constructor is available; both paths give a pool of 5
        // streams for music or media playback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            this.soundPool =
                    new SoundPool.Builder()
                            .setAudioAttributes(audioAttributes)
                            .setMaxStreams(5)
                            .build();
        }
        if (listener != null) {
            this.soundPool.setOnLoadCompleteListener(listener);
        }
        // バイブ
        this.vibrationEnabled = AppPrefs.isVibrationOn(this.context);
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void loadSounds() {
        // サウンドを読み込む
        this.countdownSoundId = soundPool.load(context, R.raw.countdown,1);
        this.clickSoundId = soundPool.load(context, R.raw.click,1);
        this.rightSoundId = soundPool.load(context, R.raw.right,1);
        this.wrongSoundId = soundPool.load(context, R.raw.wrong,1);
        this.resultSoundId = soundPool.load(context, R.raw.result,1);
    }

    // カウントダウン
    public void playCountdown() {
        if (this.soundEnabled) {
            this.soundPool.play(this.countdownSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    // 正解時
    public void playRightFeedback() {
        if (this.soundEnabled) {
            // 効果音再生
            this.soundPool.play(this.clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            this.soundPool.play(this.rightSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        if (this.vibrationEnabled) {
            // The vibration is posted to the Handler created in the constructor, so it runs on the
            // thread that created this player; a right answer buzzes for 30 ms and a wrong one for
            // 50 ms.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(30);
                }
            });
        }
    }

    // 不正解時
    public void playWrongFeedback() {
        if (this.soundEnabled) {
            // 効果音再生
            this.soundPool.play(this.wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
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

    // 終了時
    public void playResult() {
        if (this.soundEnabled) {
            // 効果音再生
            this.soundPool.play(this.resultSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * The pool is released but the field is kept, so no play method should be called after this.
     */
    public void release() {
        this.soundPool.release();
    }

}
