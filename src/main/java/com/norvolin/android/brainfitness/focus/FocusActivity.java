/*
 * Runs one round of the focus game. It waits for sounds to load, counts down from 3, then starts a
 * GameSurfaceView that draws with a BallRenderer, and the renderer is given this activity. A
 * SyncedInt status gates the display updates. showBlock, setWrongCount and updateTime act only
 * while status is 4, the value set when the countdown ends, and showResult sets 6 so later updates
 * are ignored. At the end it opens FocusResultActivity for a result, then either restarts the
 * countdown or closes. Pause, resume and destroy are forwarded to the game view, and pending
 * handler work is dropped on destroy.
 */
package com.norvolin.android.brainfitness.focus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.SyncedInt;

public class FocusActivity extends AppCompatActivity {
    private TextView coinText = null;
    /**
     * Read from the launching intent in onCreate. It is used for the label, the renderer and
     * analytics, and is passed on to the result screen.
     */
    private Integer difficulty = null;        //!< Difficulty level
    private TextView difficultyText = null;
    private TextView wrongText = null;
    private TextView timeText = null;
    private Button questionButton = null;

    /**
     * Round phase shared by the countdown, the display callbacks and the result path. It is 1
     * after initViews, 2 during the countdown, 4 while playing and 6 after showResult.
     */
    private SyncedInt status = null;    //!< Activity state

    private GameSurfaceView gameView;        //!< GameSurfaceView instance
    private LinearLayout countDownLayout;
    private Button countDownButton;
    private BallRenderer renderer;

    private LinearLayout boardLayout;    //!< ボード用レイアウト
    private FocusFeedback soundPlayer = null;   //!< サウンド処理インスタンス

    /**
     * Last value passed to setWrongCount. showResult copies it into the result extras, and
     * initViews resets it to 0.
     */
    private int wrongCount = 0;   //!< まちがい回数
    /**
     * Checked when the countdown finishes, so a game that starts while the activity is paused is
     * paused right away.
     */
    private boolean paused = false;     //!< ゲームが一時停止した場合 true

    private Handler handler = null;
    /**
     * Both flags guard one-time steps: loading sounds on the first window focus change, and
     * starting the countdown on the first load-complete callback.
     */
    private boolean focusGained = false;
    private boolean soundLoaded = false;


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };


    /**
     * サウンドファイルのロードを完了したときの処理
     */
    private SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                   int status) {
            // SoundPool reports completion once per loaded sample, so only the first callback
            // starts the countdown and later ones do nothing.
            if (!soundLoaded) {
                startCountDown(3, 0);
                soundLoaded = true;
            }
            return;
        }
    };


    /**
     * カウントダウンを行う.
     * @param count カウントダウン数字
     * @param interval カウントダウンを開始するまでの時間
     */
    public void startCountDown(final int count, long interval) {

        // Runs on every step, because each step calls startCountDown again. The value stays 2
        // until the final step sets 4.
        status.setValue(2);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With startCountDown(3, 0), the digit 3 shows at once, then 2 and 1 follow 900 ms
                // apart. The count-0 step comes another 900 ms later; it hides the overlay and
                // starts the game about 2.7 s after the first digit.
                int next = count - 1;
                if (count <= 0) {
                    countDownLayout.setVisibility(View.GONE);
                    status.setValue(4);
                    startGameView();
                    // If onPause ran during the countdown, its pauseGameView saw no running game
                    // and skipped the renderer pause, so the freshly started game is paused here
                    // instead.
                    if (paused) {
                        pauseGameView();
                    }
                } else {
                    // Only the first step makes the overlay visible; every step plays the
                    // countdown sound.
                    if (count == 3) {
                        soundPlayer.playCountdown();
                        countDownLayout.setVisibility(View.VISIBLE);
                    } else {
                        soundPlayer.playCountdown();
                    }
                    countDownButton.setText(String.valueOf(count));
                    startCountDown(next, 900);
                }
            }
        }, interval);
    }


    /**
     * ゲーム終了時の処理 <br>
     * 結果表示画面へ遷移する.
     * @param time 経過時間 (ミリ秒)
     */
    public void showResult(long time) {
        // Setting 6 first makes showBlock, setWrongCount and updateTime ignore any late calls once
        // the round is over.
        status.setValue(6);

        endGameView();
        showTime(time);

        questionButton.setBackgroundResource(R.drawable.none_metal_box);
        questionButton.setText("");

        // The launch is posted rather than run inline, and it reads these snapshots instead of the
        // live fields.
        final long elapsedTimeInMs = time;
        final int wrongCountFinal = wrongCount;
        handler.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(FocusActivity.this, FocusResultActivity.class);
                intent.putExtras(FocusArgs.newArgs(difficulty, elapsedTimeInMs, wrongCountFinal));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
    }


    /**
     * 問題ボタンを表示する.
     * @param ball ボタンに表示するボール
     */
    public void showBlock(final Ball ball) {

        // Does nothing outside play, for example during the countdown or after the result, and
        // nothing for a null ball.
        if (status.getValue() != 4) {
            return;
        }

        if (ball == null) {
            return;
        }

        int color = ball.getColor();
        int drawable;
        if (color == 3) {
            drawable = R.drawable.red_metal_box;
        } else if (color == 2) {
            drawable = R.drawable.yellow_metal_box;
        } else if (color == 1) {
            drawable = R.drawable.blue_metal_box;
        } else {   // The others (green)
            drawable = R.drawable.green_metal_box;
        }
        int number = ball.getNumber();

        questionButton.setBackgroundResource(drawable);
        questionButton.setText(String.valueOf(number));
    }


    /**
     * Like showBlock, this updates only while status is 4, so counts arriving before or after play
     * are dropped.
     */
    public void setWrongCount(final int numCount) {
        if (status.getValue() != 4) {
            return;
        }
        wrongCount = numCount;
        wrongText.setText(String.valueOf(numCount));
    }

    /**
     * Same status 4 gate as setWrongCount; the final time is shown by showResult instead.
     */
    public void updateTime(final long time) {
        if (status.getValue() != 4) {
            return;
        }
        showTime(time);
    }



    /**
     * 経過時間をテキストボックスに設定する.
     * @param timeInMSec 経過時間 (ミリ秒)
     */
    protected void showTime(long timeInMSec) {

        // Example: 12345 ms gives sec 12 and msec 345, shown as "12.345". 5007 ms gives msec 7,
        // which is padded to "007", so "5.007".
        long sec = timeInMSec / 1000;
        long msec = timeInMSec % 1000;

        String secString = String.valueOf(sec);
        String msecString = String.valueOf(msec);
        int padding = 3 - msecString.length();
        for (int i = 0; i < padding; i++) {
            msecString = "0" + msecString;
        }

        String time = secString + "." + msecString;

        timeText.setText(time);
    }


    /**
     * 画面表示を初期化する.
     */
    public void initViews() {
        // Status 1 and stopGameView put the round back in its pre-countdown state. This runs from
        // onCreate and again before each retry.
        status.setValue(1);

        stopGameView();

        difficultyText = (TextView)findViewById(R.id.difficulty_text_view);
        // Unboxing needs difficulty to have been read from the intent already; a null would throw
        // here.
        int difficultyValue = difficulty;
        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficultyValue);
        difficultyText.setText(difficultyName);

        wrongCount = 0;
        wrongText = (TextView)findViewById(R.id.wrong_num_text_view);
        wrongText.setText(String.valueOf(wrongCount));

        timeText = (TextView)findViewById(R.id.process_time_text_view);
        showTime(0);

        questionButton = (Button)findViewById(R.id.question_button);
        questionButton.setBackgroundResource(R.drawable.none_metal_box);
        questionButton.setText("");
    }


    /**
     * ゲームを画面表示を停止させる.
     */
    public synchronized void stopGameView() {
        gameView.stop(); // This task is executed on renderer thread.
    }


    /**
     * ゲームを開始する.
     */
    public synchronized void startGameView() {
        gameView.start(); // This task is executed on renderer thread.
    }


    /**
     * ゲームを再開させる.
     */
    public synchronized void resumeGameView() {
        gameView.resume(); // This task is executed on renderer thread.
    }


    /**
     * ゲームを一時停止させる.
     */
    public synchronized void pauseGameView() {
        gameView.pause(); // This task is executed on renderer thread.
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }

        switch (requestCode) {
            case 1:
                // FocusResultActivity's retry button returns RESULT_OK with extras, which resets
                // the views and restarts the countdown. Its back button finishes without a result,
                // so RESULT_CANCELED and null data take the else branch and close this screen too.
                if ((extras != null) && (resultCode == Activity.RESULT_OK)) {
                    initViews();
                    startCountDown(3, 0);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return;
    }


    /**
     * アクティビティをはじめて開いたときの処理.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.focus);

        MobileAds.initialize(FocusActivity.this, getApplicationContext().getString(R.string.admob_app_id));

        // The extras must be built by DifficultyArgs.toBundle, as FocusDoorActivity does. A launch
        // without extras would fail inside fromBundle.
        Bundle extras = getIntent().getExtras();
        difficulty = DifficultyArgs.fromBundle(extras);
        handler = new Handler();

        status = new SyncedInt();
        // soundLoadListener is handed over here, so the countdown starts only after the sounds
        // loaded in onWindowFocusChanged are ready.
        soundPlayer = new FocusFeedback(getApplicationContext(), soundLoadListener);

        coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(backClickListener);

        countDownLayout = (LinearLayout)findViewById(R.id.count_down_layout);
        countDownButton = (Button)findViewById(R.id.count_down_button);

        paused = false;
        focusGained = false;
        soundLoaded = false;

        // The renderer needs soundPlayer and difficulty. gameView must exist before initViews,
        // which calls stopGameView.
        renderer = new BallRenderer(this, soundPlayer, difficulty);

        gameView = new GameSurfaceView(FocusActivity.this.getApplicationContext(), renderer);

        boardLayout = (LinearLayout)findViewById(R.id.board_layout);
        boardLayout.addView(gameView);

        initViews();

        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AnalyticsLogger tracker = new AnalyticsLogger(getApplicationContext());
        tracker.logContentSelect(FocusActivity.this, difficulty);

        return;
    }


    /**
     * アクティビティの終了時に行う処理<br>
     * サウンドファイルの解放を行う<br>
     */
    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        endGameView();
        // Drops pending countdown steps and a posted result launch so they cannot run on the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        paused = true;
        pauseGameView();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the coin count from CoinManager each time the screen comes to the foreground.
        showCoinCount();
        paused = false;
        resumeGameView();
    }


    /**
     * 音声リソースのロードを行う.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change of either kind, not only when focus is gained.
        if (!focusGained) {
            soundPlayer.loadSounds();
            focusGained = true;
        }
    }


    /**
     * ゲームを終了する.
     */
    public synchronized void endGameView() {
        gameView.end(); // This task is executed on renderer thread.
    }

    protected void showCoinCount() {
        Context context = getApplicationContext();
        int coins = CoinManager.getCoins(context);
        coinText.setText(String.valueOf(coins));
    }



}
