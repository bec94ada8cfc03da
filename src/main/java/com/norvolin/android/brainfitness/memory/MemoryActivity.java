/*
 * Runs one game of the number memory exercise: numbers are flashed on some of nine buttons, hidden
 * after a second, and the player must tap the buttons in the order given by
 * NumberPushButton.getNthByNumber. Play begins when the first sound finishes loading, which is
 * triggered by the window's first focus change. Each round then goes through a countdown, the
 * number display, input, and a MarkActivity verdict. onActivityResult scores that verdict, resizes
 * the next set, and either counts down again or, after ROUNDS_PER_GAME rounds, opens
 * MemoryResultActivity. gameState lets touches through only during input, and Timer tasks post
 * back through handler so view work happens on the main thread.
 */
package com.norvolin.android.brainfitness.memory;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.SyncedInt;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryActivity extends android.support.v7.app.AppCompatActivity
{
    /* ゲームの状態を表す定数 */
    protected static final int INITIALIZED = 1;  // start はしているが count down 中でない
    protected static final int COUNT_DOWN = 2;  // count down 中
    protected static final int SHOWING_NUM = 3;  // 数字表示中
    protected static final int INPUTTING = 4;  // 入力中
    protected static final int SHOWING_MARK = 5;  // 正誤表示中
    protected static final int SHOWING_RESULT = 6;  // 結果表示中

    /* 成否を表す定数 */
    protected static final int MARK_CORRECT = 1;
    protected static final int MARK_MISTAKE = 2;

    /**
     * onActivityResult compares roundCount with this to choose between another countdown and the
     * result screen, and updateScoreViews shows it as the denominator, e.g. "3 / 10".
     */
    protected static final int ROUNDS_PER_GAME = 10;  // 1回のゲームのセット数

    /* Used to display user's coin num in the toolbar */
    private TextView coinNumText = null;

    /**
     * Read from the launching intent's extras in onCreate and unboxed by updateScoreViews and the
     * set-size calls, so it must be non-null before startNewGame runs.
     */
    private Integer difficulty = null;  // 難易度
    /**
     * Incremented at the start of each round in startNextRound, so it already counts the round
     * being played when that round's verdict arrives.
     */
    private int roundCount;  // 現在のセット数 (0 は未開始)
    private int rightSetCount;  // 答えられたセット数
    /**
     * Both this and rightScore change only on a correct round, and both use the set size before
     * adjustLength replaces it.
     */
    private int maxMemorizedCount;  // 覚えられた数字の個数の最大値
    private int rightScore;  // 答えられた数字の個数の合計
    /**
     * Starts at soundController.getMinLength for the difficulty and is replaced after every
     * verdict by adjustLength; it is both the number of buttons given a number and the tap count
     * that completes a round.
     */
    private int setSize;  // 現在セットでの設問数
    /**
     * Reset to 0 at the first countdown step; the touch handler increments it before looking up
     * the expected button, so the first tap is checked against the button for 1.
     */
    private int tapCount;  // 現在セットで何回目のタップか

    private TextView difficultyTextView = null;
    private TextView setNumTextView = null;
    private TextView rightSetNumTextView = null;

    private LinearLayout countDownLayout;
    private Button countDownButton;

    private ArrayList<NumberPushButton> pushButtons = null;
    /**
     * Holds one of the state constants above; the touch listener ignores every tap unless it is
     * INPUTTING.
     */
    private SyncedInt gameState = null;
    /**
     * Both timers are cancelled before being replaced and again in onDestroy, so at most one
     * pending task of each kind exists.
     */
    private Timer roundTimer = null;
    private Timer resultTimer = null;
    private SoundEffects soundController = null;
    private Handler handler = null;
    /**
     * These flags make sound loading and the first countdown happen once per activity instance,
     * although focus changes and load completions can repeat.
     */
    private boolean focusHandled = false;
    private boolean soundLoaded = false;

    // Called when the Back button is clicked
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * 音の準備を終えた際の処理
     */
    private SoundPool.OnLoadCompleteListener soundLoadListener =
            new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status)
                {
                    // SoundPool reports each loaded sample separately; the flag lets only the
                    // first report start the countdown.
                    if (!soundLoaded)
                    {
                        startCountdown(3, 0);
                        soundLoaded = true;
                    }
                }
            };

    /**
     * 数字ボタンが押下されたときの処理
     */
    private View.OnTouchListener pushButtonTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Only the initial press counts; moves and releases are consumed and ignored, so one
            // touch cannot register twice.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
            {
                return true;
            }

            // Taps during the countdown, the number display, the mark screen or the result delay
            // are swallowed.
            if (gameState.getValue() != INPUTTING)
            {
                return true;
            }

            // The code expects each button's tag to be its index in pushButtons as a decimal
            // string, matching the order findPushButton filled the list in.
            String tag = (String)view.getTag();
            int index = parseButtonIndex(tag);
            NumberPushButton button = pushButtons.get(index);
            if (button.isSelected())
            {
                return true;  // 既に選択済みのボタンに触れた場合はスルー
            }
            button.setSelected(true);
            // Example: with setSize 3, the third correct tap makes tapCount 3, which reaches
            // setSize and ends the round as correct.
            tapCount++;

            // The button expected for this tap is matched by its position against the tapped
            // index.
            NumberPushButton answerButton = NumberPushButton.getNthByNumber(pushButtons, tapCount);
            if (index == answerButton.getPosition().intValue())
            {
                answerButton.showNumber();  // 押下された数字の表示
                if (tapCount >= setSize)
                {  // 全ての数字が正しく押下された場合
                    // Leaving INPUTTING before opening MarkActivity blocks further taps until the
                    // verdict returns to onActivityResult under request code 1.
                    gameState.setValue(SHOWING_MARK);
                    soundController.playCorrect();
                    Intent intent = new Intent(MemoryActivity.this, MarkActivity.class);
                    intent.putExtras(MarkArgs.toBundle(MARK_CORRECT));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1);
                }
                else
                {
                    soundController.playClick();
                }
            }
            else
            {  // 間違えた場合
                // A single wrong tap ends the round; request code 1 sends the verdict to the
                // scoring branch of onActivityResult.
                gameState.setValue(SHOWING_MARK);
                soundController.playWrong();
                Intent intent = new Intent(MemoryActivity.this, MarkActivity.class);
                intent.putExtras(MarkArgs.toBundle(MARK_MISTAKE));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
            }
            return true;
        }
    };

    /**
     * delayMillis ミリ秒後にカウントダウンを開始する
     */
    public void startCountdown(final int countdown, long delayMillis)
    {
        // The countdown re-posts itself: a call with 3 shows "3", then 2 and 1 follow 900 ms
        // apart, and the call with 0 hides the overlay and starts the round about 2.7 s after the
        // first digit; COUNT_DOWN is set at once so input stays closed during the delay.
        gameState.setValue(COUNT_DOWN);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                int nextCountdown = countdown - 1;
                if (countdown <= 0)
                {
                    // カウント終了だった場合
                    countDownLayout.setVisibility(View.GONE);
                    startNextRound();
                }
                else
                {
                    // 最初のカウントダウンだった場合
                    if (countdown == 3)
                    {
                        // Only the first step, with 3, prepares the round: it resets the tap
                        // counter, refreshes the score views and restores all nine buttons before
                        // the overlay appears.
                        soundController.playCountdown();  // 最初のカウントダウンの開始時に音を鳴らす
                        tapCount = 0;

                        updateScoreViews();

                        for (int i = 0; i < pushButtons.size(); i++)
                        {  // カウントダウン開始時にボタンを初期状態に戻しておく
                            NumberPushButton pushButton = pushButtons.get(i);
                            // Setting each button up with a null number and false puts it back in
                            // the state startNewGame gives it, so numbers from the previous round
                            // do not carry over to buttons that assignRandomNumbers leaves out.
                            pushButton.setup(Integer.valueOf(i), null, false);
                            pushButton.showNumber();
                        }

                        countDownLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        soundController.playCountdown();
                    }

                    countDownButton.setText(String.valueOf(countdown));
                    // Counting down by one per call guarantees the chain ends at 0, which starts
                    // the round.
                    startCountdown(nextCountdown, 900);
                }
            }
        }, delayMillis);
    }

    /**
     * delayMillis ミリ秒後に結果表示画面を表示する
     */
    public void showResult(long delayMillis)
    {
        // Set at once so no taps are accepted during the pause before the result screen.
        gameState.setValue(SHOWING_RESULT);
        if (resultTimer != null)
        {
            resultTimer.cancel();
        }
        // The Timer task runs on the timer's thread, so it posts to handler before playing sound
        // and starting an activity.
        resultTimer = new Timer(true);
        resultTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 結果画面表示処理
                        soundController.playResult();
                        Intent intent = new Intent(MemoryActivity.this,
                                MemoryResultActivity.class);
                        // The bundle carries the totals gathered in onActivityResult; request code
                        // 2 sends the result screen's retry-or-close answer back here.
                        intent.putExtras(GameResultBundle.createArgs(difficulty, 
                                Integer.valueOf(ROUNDS_PER_GAME), Integer.valueOf(rightSetCount), 
                                Integer.valueOf(maxMemorizedCount), Integer.valueOf(rightScore)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 2);
                    }
                });
            }
        }, delayMillis);
    }

    /**
     * ボタンのタグを数値に変換してボタンの番号として返す。
     */
    protected int parseButtonIndex(String buttonTag)
    {
        // Integer.valueOf throws NumberFormatException for a tag that is not a decimal number; the
        // result is unboxed to int.
        return Integer.valueOf(buttonTag);
    }

    /**
     * PushButton オブジェクトを取得する
     */
    protected NumberPushButton findPushButton(int index)
    {
        // Locale.US keeps the digits ASCII, so the built names run from push_button0 to
        // push_button8 for the indices startNewGame passes.
        String pushButtonName = String.format(Locale.US, "push_button%d", 
                Integer.valueOf(index));
        int resid = BrainFitnessCommon.getResourceId(getApplicationContext(),
                getPackageName(), pushButtonName);
        return (NumberPushButton)findViewById(resid);
    }

    /**
     * 選択された難易度をセットして新しいゲームをスタートする
     */
    public void startNewGame()
    {
        // Resets every per-game total and starts setSize at the difficulty's minimum; it runs from
        // onCreate and again on retry, rebinding the nine buttons and their touch listener each
        // time.
        gameState.setValue(INITIALIZED);
        setSize = soundController.getMinLength(difficulty.intValue());
        roundCount = 0;
        rightSetCount = 0;
        maxMemorizedCount = 0;
        rightScore = 0;
        pushButtons = new ArrayList<NumberPushButton>();
        // The score views must be found before updateScoreViews, which writes to them.
        difficultyTextView = (TextView)findViewById(R.id.difficulty_text_view);
        setNumTextView = (TextView)findViewById(R.id.set_num_text_view);
        rightSetNumTextView = (TextView)findViewById(R.id.right_set_num_text_view);
        updateScoreViews();  // 難易度、セット数、答えたセット数の設定

        // Nine buttons, indices 0 to 8, the same range assignRandomNumbers picks positions from.
        for (int i = 0; i < 9; i++)
        {
            NumberPushButton pushButton = findPushButton(i);  // Initially no number is assigned
            pushButton.setup(Integer.valueOf(i), null, false);
            pushButton.setOnTouchListener(pushButtonTouchListener);
            pushButtons.add(pushButton);
        }
    }

    /**
     * 次のセットを開始する。
     */
    public void startNextRound()
    {
        // roundCount is incremented before the views update, so the first round shows "1 / 10".
        gameState.setValue(SHOWING_NUM);
        roundCount++;
        updateScoreViews();
        assignRandomNumbers();
        if (roundTimer != null)
        {
            roundTimer.cancel();
        }
        roundTimer = new Timer(true);
        // Numbers stay visible for 1000 ms; then, on the main thread, they are hidden and input
        // opens.
        roundTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideNumbers();
                        gameState.setValue(INPUTTING);
                    }
                });
            }
        }, 1000);
    }

    /**
     * 難易度、現在のセット数、答えたセット数を表示するウィジェットの更新
     */
    protected void updateScoreViews()
    {
        // Uses difficulty and the three text views found in startNewGame, so it cannot run before
        // startNewGame.
        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficulty.intValue());
        difficultyTextView.setText(difficultyName);

        String setNumText = String.format(Locale.US, "%d / %d", 
                Integer.valueOf(roundCount), Integer.valueOf(ROUNDS_PER_GAME));
        setNumTextView.setText(setNumText);

        rightSetNumTextView.setText(String.valueOf(rightSetCount));
    }

    /**
     * 数字を9つのボタンのうち setSize 個にランダムに割り当てる。
     */
    protected void assignRandomNumbers()
    {
        // Positions are drawn from 0..8 and numbers from 1..9, and the i-th entries are paired;
        // both lists must hold at least setSize entries or get throws.
        ArrayList<Integer> positions = RandomUtil.shuffledRangeLimited(0, 8, setSize);
        ArrayList<Integer> numbers = RandomUtil.shuffledRangeLimited(1, 9, setSize);
        for (int i = 0; i < setSize; i++)
        {
            int pos = positions.get(i).intValue();
            int num = numbers.get(i).intValue();
            NumberPushButton pushButton = pushButtons.get(pos);
            pushButton.setNumber(num);  // number の割り当て
            pushButton.showNumber();  // 数字表示
        }
    }

    /**
     * 文字を非表示にする
     */
    protected void hideNumbers()
    {
        // Only the text is cleared; the buttons keep their numbers, which showNumber reveals again
        // on a correct tap or after a mistake.
        for (int i = 0; i < pushButtons.size(); i++)
        {
            NumberPushButton button = pushButtons.get(i);
            button.clearText();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent data)
    {
        // data is null when the child activity finishes without setting a result, and extras then
        // stay null.
        Bundle extras = null;
        if (data != null)
        {
            extras = data.getExtras();
        }

        if (requestCode == 2)
        {
            // Only the retry button sets RESULT_OK. Back or the graph button
            // returns no OK result, so this screen closes too.
            if (extras == null || resultCode != RESULT_OK)
            {  // User tapped back
                finish();
                return;
            }
            else
            {  // User tapped retry
                // startNewGame resets totals and setSize; the countdown can start right away
                // because this instance has already loaded its sounds.
                startNewGame();
                startCountdown(3, 0);
            }
            return;
        }
        else if (requestCode != 1)
        {  // 予期しない Activity からの結果は無視する
            return;
        }

        if (extras == null || resultCode != RESULT_OK)
        {  // If user presses the back button
            finish();
            return;
        }

        // MarkArgs reads the mark type back from the verdict's extras.
        int mark = MarkArgs.getMarkType(extras).intValue();
        long delayMillis = 0;
        if (mark == MARK_CORRECT)
        {  // 正答の場合
            // Example: a correct set of 4 adds 4 to rightScore and raises maxMemorizedCount to 4
            // if it was lower, and only then asks adjustLength for the next size, so the totals
            // use the size just played.
            rightScore += setSize;
            if (setSize > maxMemorizedCount)
            {
                maxMemorizedCount = setSize;
            }
            setSize = soundController.adjustLength(difficulty.intValue(), setSize, true);
            rightSetCount++;
            updateScoreViews();
            delayMillis = 1000;
        }
        else
        {  // 誤答の場合
            setSize = soundController.adjustLength(difficulty.intValue(), setSize, false);
            updateScoreViews();
            // After a mistake every button shows its number, so the answer stays visible during
            // the 1500 ms pause.
            for (int i = 0; i < pushButtons.size(); i++)
            {
                NumberPushButton button = pushButtons.get(i);
                button.showNumber();
            }
            delayMillis = 1500;
        }
        // Example: the verdict for round 10 arrives with roundCount 10, so the result screen opens
        // after the same delay the next countdown would have used.
        if (roundCount >= ROUNDS_PER_GAME)
        {
            showResult(delayMillis);
            return;
        }

        // Another round follows after 1000 ms on a correct answer or 1500 ms on a mistake.
        startCountdown(3, delayMillis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 音量ボタンで音量を調整したい場合
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.memory);

        // Initialize Google Mobile Ads SDK
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // Store reference to the difficulty passed from the parent Activity
        difficulty = DifficultyBundle.getDifficulty(getIntent().getExtras());

        // Created on the main thread here, so every runnable posted by the countdown and the
        // timers runs on that thread.
        handler = new Handler();
        gameState = new SyncedInt();
        // soundLoadListener is handed over so the first completed sound load starts the game.
        soundController = new SoundEffects(this.getApplicationContext(), soundLoadListener);
        countDownLayout = (LinearLayout)findViewById(R.id.count_down_layout);
        countDownButton = (Button)findViewById(R.id.count_down_button);
        focusHandled = false;
        soundLoaded = false;

        // Set up the coin display
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);

        // Set up the Back button
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backClickListener);

        // Runs after handler, gameState, soundController and difficulty exist because it uses
        // them; the first countdown still waits for sound loading.
        startNewGame();  // 新しいゲームの準備

        // Build an ad request and load the AdView with it
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

        // Log this game as a 'selected content' event
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficulty);
    }

    @Override
    public void onDestroy()
    {
        if (soundController != null)
        {
            soundController.release();
        }
        if (roundTimer != null)
        {
            roundTimer.cancel();
            roundTimer = null;
        }
        if (resultTimer != null)
        {
            resultTimer.cancel();
            resultTimer = null;
        }
        // With the timers cancelled and every pending callback removed, queued countdown steps and
        // round tasks do not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshed on each resume so the toolbar shows the current coin count after another
        // screen closes.
        updateCoinDisplay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Window focus can change many times; sounds are loaded only on the first change.
        if (!focusHandled)
        {
            soundController.loadSounds();
            focusHandled = true;
        }
    }

    /**
     * Updates the coin number shown on the toolbar
     */
    protected void updateCoinDisplay()
    {
        int coinNum = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coinNum));
    }
}
