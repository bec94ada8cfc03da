/*
 * Runs one two-choice quick-sort game of 15 rounds: a coloured ball drops, the player taps left or
 * right, and the choice is checked against the coloured panels on each side. An int state drives
 * the flow: 1 after reset, 2 during the countdown, 4 while taps are accepted, 5 once an answer is
 * taken, and 6 once the result is pending. Sound loading starts on first window focus, and the
 * first loaded sample starts the 3-2-1 countdown, which begins round 1 and the elapsed-time timer.
 * Each answer opens MarkActivity (request 1), whose return scores the answer and starts the next
 * round; after round 15 QuickSortResultActivity opens (request 2), and its OK return resets and
 * replays.
 */
package com.norvolin.android.brainfitness.quick_sort;

import android.animation.Animator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 二択クイックソート
 *
 */
public class QuickSortActivity extends AppCompatActivity {

    // スコア
    private TextView coinText = null;
    // 難易度
    private Integer level = null;
    // 処理タイム
    private long startTime = 0;
    /**
     * Milliseconds since startTime, refreshed by the timer every 80 ms; it keeps its last value
     * after the timer is cancelled, is sent to the result screen, and is set back to 0 only by
     * resetGame.
     */
    private long elapsedTime = 0;
    // 回答数
    private int round = 0;
    // 正答数
    private int correctCount = 0;
    // 誤答数
    private int wrongCount = 0;
    // 左側の選択ボタンリスト
    ArrayList<QuickSortPanelButton> leftButtons = new ArrayList<>();
    // 右側の選択ボタンリスト
    ArrayList<QuickSortPanelButton> rightButtons = new ArrayList<>();
    // 落下中ボール
    private BallAnimator ballAnimator = null;
    // ゲーム状態
    private SyncedInt state = null;
    // 難易度表示
    private TextView difficultyText = null;
    /**
     * Shows the elapsed time as seconds and three-digit milliseconds, written by updateTimeText.
     */
    private TextView processTimeText = null;
    // コンテントレイアウト
    private LinearLayout contentLayout = null;
    private LinearLayout movableBallLayout = null;
    // 落下するボール
    private QuickSortMovableBallImageView ball = null;
    // セット表示テキスト
    private TextView setNumText = null;
    private ImageButton leftButton = null;
    private ImageButton rightButton = null;
    // カウント
    private LinearLayout countDownLayout = null;
    private Button countDownButton = null;
    // サウンド
    private FeedbackPlayer sound = null;
    // タイマー
    private Timer timer = null;
    /**
     * One-shot daemon timer from startResultDelay, kept so a new result delay or onDestroy can
     * cancel it.
     */
    private Timer resultTimer = null;
    // メインスレッド
    private Handler handler = null;
    // サウンド読み込み開始済み
    private boolean initialized = false;
    // サウンド読み込み済み
    private boolean soundLoaded = false;

    /**
     * 戻るボタンによる終了
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 左右ボタンクリック処理
     */
    private void chooseSide(int direction) {
        // 入力受付状態(4)以外は無視
        if(state.getValue() != 4) {
            return;
        }
        // A click while state is 4 starts the answer animation toward the chosen side (1 left, 2
        // right). roundEndListener judges the answer when that animation ends. State 5 is set now,
        // so a second tap during the 60 ms slide cannot start a second answer.
        state.setValue(5);
        // The new animator replaces the drop animator from setupRound, so onPause, onResume and
        // roundEndListener now act on this sideways animation.
        ballAnimator = new BallAnimator(getApplicationContext(), contentLayout, movableBallLayout, roundEndListener, direction);
        ballAnimator.animateSideways();
    }

    /**
     * 左ボタンクリック
     *
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1 means left here, in getPanelButton and in the animator's direction.
            chooseSide(1);
        }
    };

    /**
     * 右ボタンクリック
     *
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 2 means right; getPanelButton treats any value other than 1 as right.
            chooseSide(2);
        }
    };

    /**
     * 指定建ボタン取得
     * @param direction
     * 左右区分
     * @param index
     * ボタンID
     * @return
     */
    protected QuickSortPanelButton getPanelButton(int direction, int index) {
        // ボタン名生成
        String name;
        // For example, direction 1 and index 2 give "left_panel_button2"; Locale.US keeps the
        // digits ASCII so the name matches the resource.
        if(direction == 1) {
            name = String.format(Locale.US, "left_panel_button%d", index);
        } else {
            name = String.format(Locale.US, "right_panel_button%d", index);
        }
        // ボタン情報取得
        return (QuickSortPanelButton) (findViewById(BrainFitnessCommon.getResourceId(getApplicationContext(), getPackageName(), name)));
    }

    /**
     * ボタン生成
     * @param direction
     * 左右区分
     * @param round
     * 回答数
     * @param category
     * カラー数
     * @param prevIds
     * 前回カラーID
     * @return
     */
    protected ArrayList<QuickSortPanelButton> createPanelButtons(int direction, int round, int category, ArrayList<Integer> prevIds) {
        ArrayList<QuickSortPanelButton> result = new ArrayList<>();
        // The loop reads ids at indexes 0 to category-1, so the picker must return at least
        // category ids.
        ArrayList<Integer> ids = BallColorPicker.pickUniqueColors(category, prevIds);
        for(int i = 0; i < category; i++) {
            QuickSortPanelButton button = getPanelButton(direction, i);
            // This only stores the colour and a lit flag; the panel is not redrawn until
            // setupRound calls turnOn.
            button.setColorAndLight(ids.get(i), true);
            result.add(button);
        }
        return result;
    }

    /**
     * ゲームスタートカウントダウン設定
     */
    public void startCountdown(final int seconds, long delay) {
        // ゲーム状態をスタートカウントダウン中に設定
        state.setValue(2);
        // 指定時間後に実行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // カウントダウン終了
                if(seconds <= 0) {
                    // Starting from (3, 0), "3" shows at once, "2" at 900 ms, "1" at 1800 ms, and
                    // at 2700 ms this branch hides the overlay and starts the round.
                    countDownLayout.setVisibility(View.GONE);
                    nextRound();
                    // スタートタイマー
                    if(round == 1) {
                        // Only the first round starts the timer, so the measured time spans all 15
                        // rounds; a replay reaches this with round 1 again after resetGame.
                        startTimer();
                    }
                } else {
                    if(seconds == 3) {
                        sound.playCountdown();
                        // The header is refreshed only on the first step, so a reset game shows
                        // round 0 and 0.000 under the countdown.
                        updateHeader();
                        countDownLayout.setVisibility(View.VISIBLE);
                    } else {
                        sound.playCountdown();
                    }
                    countDownButton.setText(String.valueOf(seconds));
                    // Each step posts the next one to the main handler, so onDestroy's
                    // removeCallbacksAndMessages also ends an unfinished countdown.
                    startCountdown(seconds - 1, 900L);
                }
            }
        }, delay);
    }

    /**
     * 結果表示結果遅延実行
     */
    public void startResultDelay(long delay) {
        // Cancelling first means that only one result launch is ever scheduled, even if this is
        // called twice.
        cancelResultTimer();
        // ゲーム状態を終了に設定
        state.setValue(6);
        // 指定時間後に実行
        resultTimer = new Timer(true);
        resultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread; posting to the handler moves the
                // sound, the intent and the activity start onto the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ゲーム終了音
                        sound.playResult();
                        // リザルト表示
                        Intent intent = new Intent(QuickSortActivity.this, QuickSortResultActivity.class);
                        // The fixed 15 is the round count, which matches the limit checked in
                        // onActivityResult and roundEndListener.
                        intent.putExtras(ResultBundles.createResultBundle(
                                level,
                                elapsedTime,
                                15,
                                correctCount,
                                wrongCount
                                )
                        );
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 2 sends the result screen's return to the replay-or-finish
                        // branch of onActivityResult.
                        startActivityForResult(intent, 2);
                    }
                });
            }
        }, delay);
    }

    /**
     * 時間表示更新
     * @param time
     * 処理時間
     */
    protected void updateTimeText(long time) {
        // それぞれの単位を取得する
        long second = time / 1000;
        long mSecond = time % 1000;
        String mSecondStr = String.valueOf(mSecond);
        String secondStr = String.valueOf(second);
        // Pads the milliseconds to three digits: 12045 ms gives second 12, mSecond 45, padded to
        // "045", and shows "12.045".
        int length = 3 - mSecondStr.length();
        for (int i = 0; i < length; i++) {
            mSecondStr = "0" + mSecondStr;
        }
        String str = secondStr + "." + mSecondStr;
        processTimeText.setText(str);
    }

    /**
     * タイマー停止
     */
    public void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            // A cancelled java.util.Timer cannot be scheduled again, so it is dropped here and
            // startTimer creates a new one.
            timer = null;
        }
    }

    /**
     * 結果表示タイマー停止
     */
    public void cancelResultTimer() {
        if(resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    /**
     * ゲーム再開
     */
    public void resetGame() {
        // ゲーム状態を待機状態に設定
        state.setValue(1);
        // 初期化
        round = 0;
        correctCount = 0;
        wrongCount = 0;
        elapsedTime = 0;
        // Fresh lists are filled below with the turned-off panels, so the first setupRound reads
        // their colour ids as the previous colours.
        leftButtons = new ArrayList<>();
        rightButtons = new ArrayList<>();
        if(ballAnimator != null) {
            // Stops any animation left from an earlier game so that its end listener cannot judge
            // or change state after the reset.
            ballAnimator.stopAnimation();
            ballAnimator = null;
        }
        updateHeader();
        // ボタン初期化
        int colorNum = BallColorPicker.toCategory(level);
        // The level decides how many panels per side are used; only that many are turned off and
        // collected.
        for(int i = 0; i < colorNum; i++) {
            // 左ボタン
            QuickSortPanelButton leftButton = getPanelButton(1, i);
            leftButton.turnOff();
            leftButtons.add(leftButton);
            // 右ボタン
            QuickSortPanelButton rightButton = getPanelButton(2, i);
            rightButton.turnOff();
            rightButtons.add(rightButton);
        }
        // ボール初期化
        ball.hideBall();
    }

    /**
     * タイマー開始
     */
    public void startTimer() {
        // Cancelling first keeps a replay from running two update timers at once.
        cancelTimer();
        startTime = System.currentTimeMillis();
        timer = new Timer(true);
        // With no initial delay and an 80 ms period, the daemon timer posts each update to the
        // main thread, where elapsedTime is recomputed from startTime.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 経過時間設定
                        elapsedTime = System.currentTimeMillis() - startTime;
                        // 経過時間表示更新
                        updateTimeText(elapsedTime);
                    }
                });
            }
        }, 0, 80L);
    }

    /**
     * 次のセット
     */
    public void nextRound() {
        // 結果表示待ちの場合何もしない
        if(state.getValue() == 6) {
            // Once the result is pending, a late call cannot start a 16th round.
            return;
        }
        // セット
        round++;
        // round is incremented before the header and setup, so the header shows rounds 1 to 15.
        updateHeader();
        setupRound();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // extra stays null when no data comes back, which sends both branches below to finish().
        Bundle extra = null;
        if(data != null) {
            extra = data.getExtras();
        }
        if(requestCode == 2) {
            // リザルト画面から
            if (extra != null && resultCode == RESULT_OK) {
                // リセットしてもう一度
                resetGame();
                // A replay starts the countdown directly, because the sounds are already loaded
                // and soundLoaded stays true.
                startCountdown(3, 0);
            } else {
                finish();
            }
        } else if(requestCode == 1) {
            // マーク表示から
            if (extra != null && resultCode == RESULT_OK) {
                // スコア追加
                if (MarkArgs.getMarkType(extra) == 1) {
                    // 正答加算
                    correctCount++;
                } else {
                    // 誤答加算
                    wrongCount++;
                }
                // 終了確認
                if (round < 15) {
                    // 次のラウンドへ
                    nextRound();
                } else {
                    // After the 15th answer round equals 15, so the game ends; startResultDelay
                    // sets state 6 before launching the result screen.
                    startResultDelay(0);
                }
            } else {
                // A cancelled or extra-less return from the mark screen closes the game.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar hide
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ボリューム音を端末設定に合わせる
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // レイアウト設定
        setContentView(R.layout.quick_sort);
        // AdMob初期化
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));
        // 難易度取得
        Bundle bundle = getIntent().getExtras();
        // The level comes from the bundle built by the door screen's
        // DifficultyBundles.createBundle.
        level = DifficultyBundles.getDifficultyId(bundle);
        // 各種初期化
        handler = new Handler();
        state = new SyncedInt();
        // Sounds are not loaded here; loading starts on first window focus, and soundLoadListener
        // then starts the countdown.
        sound = new FeedbackPlayer(getApplicationContext(), soundLoadListener);
        countDownLayout = (LinearLayout) findViewById(R.id.count_down_layout);
        countDownButton = (Button) findViewById(R.id.count_down_button);
        // Both flags start false so that sound loading and the first countdown each happen once in
        // this activity.
        initialized = false;
        soundLoaded = false;
        // スコアテキスト
        coinText =(TextView) findViewById(R.id.toolbar_coin_num_text);
        // 戻るボタン設定
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backListener);
        // 難易度設定
        difficultyText = (TextView)findViewById(R.id.difficulty_text_view);
        processTimeText = (TextView)findViewById(R.id.process_time_text_view);
        setNumText = (TextView)findViewById(R.id.set_num_text_view);
        // コンテントレイアウト
        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        movableBallLayout = (LinearLayout)findViewById(R.id.movable_ball_layout);
        ball = (QuickSortMovableBallImageView) findViewById(R.id.movable_ball);
        // 入力ボタン設定
        leftButton = (ImageButton)findViewById(R.id.left_button);
        leftButton.setOnClickListener(leftClickListener);
        rightButton = (ImageButton)findViewById(R.id.right_button);
        rightButton.setOnClickListener(rightClickListener);
        // ゲーム初期化
        resetGame();
        // Ad
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // 計測データ保存
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, level);
    }

    @Override
    public void onDestroy() {
        // 音楽終了
        if(sound != null) {
            sound.release();
        }
        // タイマー停止
        cancelTimer();
        cancelResultTimer();
        // Drops pending countdown steps and timer updates already posted, so none of them touches
        // the views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // At state 6 the animation is stopped rather than paused, since onResume never resumes it
        // in that state.
        if(state.getValue() == 6) {
            if(ballAnimator != null) {
                ballAnimator.stopAnimation();
            }
        } else {
            if(ballAnimator != null) {
                ballAnimator.pauseAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coins are read again from CoinManager on every resume, not only at creation.
        updateCoins();
        if(state.getValue() != 6) {
            if (ballAnimator != null) {
                ballAnimator.resumeAnimation();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!initialized) {
            // Window focus can change many times; the flag keeps sound loading to the first
            // change.
            sound.loadSounds();
            initialized = true;
        }
    }

    /**
     * ヘッダー更新
     */
    protected void updateHeader() {
        // 難易度更新
        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), level);
        difficultyText.setText(difficultyName);
        // 時間更新
        updateTimeText(elapsedTime);
        // セット更新
        String setNum = String.format(Locale.US, "%d / %d", round, 15);
        // For example, round 3 shows "3 / 15".
        setNumText.setText(setNum);
    }

    /**
     * ラウンド開始の準備
     */
    protected void setupRound() {
        // The number of panels per side for the level; it bounds the loops below.
        int category = BallColorPicker.toCategory(level);
        // 左ボタン登録
        ArrayList<Integer> leftColors = BallColorPicker.collectColorIds(leftButtons);
        // The current left colours are passed as the previous ids when the new left set is picked.
        leftButtons = createPanelButtons(1, round, category, leftColors);
        // 右ボタン登録
        ArrayList<Integer> rightColors = BallColorPicker.collectColorIds(leftButtons);
        rightButtons = createPanelButtons(2, round, category, rightColors);
        // ボール設定
        Integer color = BallColorPicker.pickRandomColorId(leftButtons, rightButtons);
        // The ball colour is drawn from the two new panel sets; setColorId only stores it, and
        // showBall below applies the image.
        ball.setColorId(color);
        // 選択ボタン点灯
        for(int i = 0; i < category; i++) {
            // turnOn shows each panel's colour because createPanelButtons marked every one lit;
            // unlit panels would show the off style.
            leftButtons.get(i).turnOn();
            rightButtons.get(i).turnOn();
        }
        // ボール表示
        ball.showBall();
        // アニメーション設定
        ballAnimator = new BallAnimator(getApplicationContext(), contentLayout, movableBallLayout, dropEndListener, null);
        // Taps stay ignored while the ball drops, because state reaches 4 only in dropEndListener.
        ballAnimator.animateDown();
    }

    /**
     * スコア更新
     */
    protected void updateCoins() {
        int coins = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(coins));
    }

    /**
     * ゲームスタート用のアニメーション後処理
     *
     */
    private Animator.AnimatorListener dropEndListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // No-op
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Setting state 4 here is what opens chooseSide to taps.
            if(ballAnimator != null) {
                ballAnimator.disableHardwareLayer();
            }
            // ゲーム状態を設定済みに設定
            state.setValue(4);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // No-op
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // No-op
        }
    };

    /**
     * ボタン入力後処理
     *
     */
    private Animator.AnimatorListener roundEndListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // No-op
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(ballAnimator != null) {
                ballAnimator.disableHardwareLayer();
            }
            // ゲーム状態をラウンド開始待ちに設定
            state.setValue(5);
            // タイマー終了
            if(round >= 15) {
                // The timer stops after the last answer's animation, which freezes elapsedTime at
                // the value sent to the result screen.
                cancelTimer();
            }
            // 正答判定
            Intent intent;
            // The side is the direction chooseSide gave the animator: 1 for left, 2 for right.
            Integer side = ballAnimator.getDirection();
            if(BallColorPicker.isAnswerMatch(leftButtons, rightButtons, ball, side)) {
                // 正解サウンド
                sound.playRightFeedback();
                // マーク表示
                intent = new Intent(QuickSortActivity.this, MarkActivity.class);
                // Mark type 1 is counted as correct in onActivityResult, and any other type as
                // wrong.
                intent.putExtras(MarkArgs.toBundle(1));

            } else {
                // 不正解サウンド
                sound.playWrongFeedback();
                // マーク表示
                intent = new Intent(QuickSortActivity.this, MarkActivity.class);
                intent.putExtras(MarkArgs.toBundle(2));
            }
            // マーク表示
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 makes onActivityResult score this answer and then start the next
            // round or the result.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // No-op
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // No-op
        }
    };

    /**
     * サウンド読み込み完了後処理
     *
     */
    private SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // SoundPool calls this for each sample that finishes loading; the flag lets only the
            // first one start the countdown.
            if(!soundLoaded) {
                startCountdown(3, 0);
                soundLoaded = true;
            }
        }
    };

}
