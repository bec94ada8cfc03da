/*
 * Runs one game of five rounds. In each round, balls slide across a layout step by step, then four
 * colored buttons appear and a single tap is judged against boxBalls. gameState passes through 1
 * (reset), 2 (countdown), ASKING, JUDGING and 6 (result); the touch listener and nextRound read it
 * to ignore input or stop. Play starts only after the first sound sample loads, and sounds load
 * when the window first gains focus. Each tap opens MarkActivity, whose reply updates the score
 * and either counts down to the next round or schedules the result screen.
 */
package com.norvolin.android.brainfitness.observe;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ObserveActivity extends AppCompatActivity {
    private TextView coinText = null;
    private Integer difficulty = null;
    /**
     * round is 1-based once nextRound has run and 0 before the first round; step counts the
     * animated steps within the current round.
     */
    private int round = 0;
    private int step = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    /**
     * The sum of calcRoundScore over correctly answered rounds, handed to the result screen.
     */
    private float score = 0;
    private ArrayList<BallView> boxBalls = null;
    private ArrayList<BallView> balls = null;
    private ArrayList<BallStage> rounds = null;
    private ArrayList<ObservePushButton> pushButtons = null;
    /**
     * The layout width divided by the round's time limit, set in nextRound.
     */
    private float ballSpeed = 1f;
    private int ballWidth = 0;
    private int ballHeight = 0;
    /**
     * startX and endX are set on first focus. startX centres a ball in the layout, and endX lies
     * one ball width past the right edge. For a width of 1000 and a ball of 100, startX is 450 and
     * endX is 1100.
     */
    private float startX = 0f;
    private float endX = 0f;
    private SyncedInt gameState = null;
    private TextView difficultyText = null;
    private TextView rightSetText = null;
    private TextView setNumText = null;
    private Button boxButton = null;
    FrameLayout movableBallLayout = null;
    private LinearLayout countDownLayout;
    private Button countDownButton;
    private Timer timer = null;
    private SoundPlayer sounds = null;
    private Handler handler = null;
    /**
     * sizeReady limits measuring and sound loading to the first focus gain; soundLoaded lets only
     * the first load callback start the game.
     */
    private boolean sizeReady = false;
    private boolean soundLoaded = false;
    /**
     * The gameState values for waiting for a tap and for waiting on the mark screen.
     */
    private static final int ASKING = 4;
    private static final int JUDGING = 5;

    /**
     * The mark types sent to MarkActivity and read back in onActivityResult.
     */
    private static final int RIGHT_ANSWER = 1;
    private static final int WRONG_ANSWER = 2;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Button tags hold their index as a decimal string; a non-numeric tag throws
     * NumberFormatException.
     */
    protected int toIndex(String tagName) {
        return Integer.valueOf(tagName);
    }

    private SoundPool.OnLoadCompleteListener soundLoadListener =
        new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The pool calls this once per sample, and the flag keeps the later calls from
                // starting more countdowns.
                if (!soundLoaded) {
                    countDown(3, 0);
                    soundLoaded = true;
                }
            }
        };

    /**
     * Drives itself through the handler. Each run posts the next with count minus one after 900
     * ms, so count 3 shows 3, 2 and 1, and the run with 0 hides the overlay and starts nextRound.
     * Only the run with count 3 refreshes the header, clears balls and the box, and turns all four
     * buttons to their light-off look. State 2 keeps taps ignored throughout.
     */
    public void countDown(final int count, long milliDelay) {
        gameState.setValue(2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int nextCount = count - 1;
                if (count <= 0) {
                    countDownLayout.setVisibility(LinearLayout.GONE);
                    nextRound();
                } else {
                    if (count == 3) {
                        sounds.playCountdown();
                        updateHeader();
                        movableBallLayout.removeAllViews();
                        boxButton.setText("");
                        boxButton.setBackgroundResource(R.drawable.question_metal_box);
                        for (int i = 0; i < 4; i++) {
                            ObservePushButton button = getPushButton(i);
                            button.setSelected(true);
                            button.refresh();
                        }
                        countDownLayout.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        sounds.playCountdown();
                    }
                    countDownButton.setText(String.valueOf(count));
                    countDown(nextCount, 900L);
                }
            }
        }, milliDelay);
    }

    public void scheduleResult(long delay) {
        // State 6 makes nextRound return early, so a countdown still pending cannot start another
        // round.
        cancelTimer();
        gameState.setValue(6);

        // The daemon timer thread only posts to the handler, so the sound and the activity launch
        // run on the UI thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sounds.playResult();
                        Intent intent =
                            new Intent(ObserveActivity.this, ObserveResultActivity.class);
                        intent.putExtras(
                            ResultBundles.buildResultBundle(
                                difficulty,
                                5,
                                correctCount,
                                score
                            )
                        );
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 2 sends the result screen's reply to the restart branch of
                        // onActivityResult.
                        startActivityForResult(intent, 2);
                    }
                });
            }
        }, delay);
    }

    private View.OnTouchListener pushButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touches outside ASKING are consumed but ignored. Because both branches below
                    // set JUDGING, a second tap is never judged.
                    if (gameState.getValue() != ASKING) {
                        return true;
                    }
                    String tag = (String)v.getTag();
                    int index = toIndex(tag);
                    ObservePushButton button = pushButtons.get(index);
                    // The tapped button switches to its light-off look before it is judged.
                    button.setSelected(true);
                    button.refresh();
                    Intent intent = null;
                    if (BallSequenceUtil.isMatchingColor(boxBalls, button)) {
                        gameState.setValue(JUDGING);
                        sounds.playClick();
                        intent = 
                            new Intent(
                                ObserveActivity.this,
                                    MarkActivity.class
                            );
                        intent.putExtras(
                            MarkArgs.toBundle(
                                RIGHT_ANSWER
                            )
                        );
                    } else {
                        gameState.setValue(JUDGING);
                        sounds.playWrong();
                        intent =
                            new Intent(
                                ObserveActivity.this,
                                MarkActivity.class
                            );
                        intent.putExtras(
                                MarkArgs.toBundle(
                                        WRONG_ANSWER
                                )
                        );
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 1 sends the mark back to onActivityResult for scoring.
                    startActivityForResult(intent, 1);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true consumes every event, including those not handled above.
            return true;
        }
    };

    protected ObservePushButton getPushButton(int i) {
        // Resolves the views by the resource names push_button0 to push_button3; the US locale
        // keeps the digit ASCII.
        String buttonName = String.format(Locale.US, "push_button%d", i);
        Context context = getApplicationContext();
        int resourceId = BrainFitnessCommon.getResourceId(context, getPackageName(), buttonName);
        return ((ObservePushButton)this.findViewById(resourceId));
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void resetGame() {
        // Resets counters, lists and state 1. pushButtons stays empty until showButtons refills
        // it, and the ASKING check keeps the touch listener from reading it before then.
        gameState.setValue(1);
        round = 0;
        step = 0;
        boxBalls = new ArrayList<BallView>();
        balls = new ArrayList<BallView>();
        rounds = new ArrayList<BallStage>();
        correctCount = 0;
        wrongCount = 0;
        score = 0;
        pushButtons = new ArrayList<ObservePushButton>();
        updateHeader();
        movableBallLayout.removeAllViews();
        boxButton.setText("");
        boxButton.setBackgroundResource(R.drawable.question_metal_box);
        for (int i = 0; i < 4; i++) {
            ObservePushButton button = getPushButton(i);
            button.setSelected(true);
            button.refresh();
        }
    }

    public void nextRound() {
        // Once the result is scheduled, a countdown that finishes late must not begin a new round.
        if (gameState.getValue() == 6) {
            return;
        }
        round++;
        step = 0;
        boxBalls = new ArrayList<BallView>();
        balls = new ArrayList<BallView>();
        movableBallLayout.removeAllViews();
        updateHeader();
        float duration = BallSequenceUtil.calcTimeLimit(difficulty, round);
        // A ball crosses the layout width in the round's time limit; for example, width 1000 with
        // a limit of 2000 gives a speed of 0.5.
        ballSpeed = movableBallLayout.getWidth() / duration;
        // Stages are reloaded each round and indexed by round - 1 in showNextBall.
        rounds = BallSequenceUtil.loadStages(difficulty);
        showNextBall();
    }

    protected void updateHeader() {
        difficultyText.setText(
            BrainFitnessCommon.getDifficultyName(
                getApplicationContext(),
                difficulty
            )
        );
        rightSetText.setText(String.valueOf(correctCount));
        String text =  String.format(Locale.US, "%d / %d", round, 5);
        setNumText.setText(text);
    }

    /**
     * Advances one step and plays that step's slides. The end of each animation set calls back
     * here, so the steps run in order until step exceeds the stage's entries and the buttons
     * appear. With three entries, steps 1 to 3 animate and the fourth call shows the buttons.
     */
    protected void showNextBall() {
        step++;
        ArrayList<BallStep> pairs = rounds.get(round - 1).getEntries();
        if (step > pairs.size()) {
            showButtons();
            return;
        }
        BallStep pair = pairs.get(step - 1);
        final BallMoves moves =
            BallSequenceUtil.buildRound(
                getApplicationContext(),
                pair,
                balls,
                boxBalls,
                ballWidth,
                ballHeight
            );
        ArrayList<Animator> animations =
            BallSequenceUtil.createSlideAnimations(
                moves,
                startX,
                endX,
                ballSpeed
            );

        final AnimatorSet animationSet = new AnimatorSet();
        // All of a step's animations start together, and onAnimationEnd fires once for the set,
        // after the last of them ends.
        animationSet.playTogether(animations);
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                showNextBall();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Every pair but the first waits 300 ms first, posted so the UI thread is not held. Its
        // balls join the layout only as it starts, so none shows at the left edge meanwhile.
        if (step != 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BallSequenceUtil.addBallsToLayout(movableBallLayout, moves);
                    animationSet.start();
                }
            }, 300);
            return;
        }
        // The first step of a round starts at once, with no delay.
        BallSequenceUtil.addBallsToLayout(movableBallLayout, moves);
        animationSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the child activity finished without setting a result.
        Bundle extras = (data != null) ? data.getExtras() : null;
        if (requestCode == 2) {
            // An OK reply with extras from the result screen restarts the game with a fresh
            // countdown; any other reply falls through to finish.
            if (extras != null && resultCode == RESULT_OK) {
                resetGame();
                countDown(3, 0);
                return;
            }
        } else if (requestCode == 1) {
            // An OK reply with extras scores the round; any other reply falls through and the game
            // finishes.
            if (extras != null && resultCode == RESULT_OK) {
                int result = MarkArgs.getMarkType(extras);
                if (result == RIGHT_ANSWER) {
                    correctCount++;
                    score += BallSequenceUtil.calcRoundScore(round);
                } else {
                    // Any mark other than RIGHT_ANSWER counts as wrong.
                    wrongCount++;
                }
                updateHeader();
                // After round 5 the result screen opens one second later; earlier rounds count
                // down again after 1.3 s. Either way the box button first shows the balls in
                // boxBalls.
                if (round >= 5) {
                    BallSequenceUtil.setButtonBackground(boxButton, boxBalls);
                    scheduleResult(1000);
                } else {
                    BallSequenceUtil.setButtonBackground(boxButton, boxBalls);
                    countDown(3, 1300);
                }
                return;
            }
        } else {
            // Unknown request codes are ignored and the activity stays open.
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全画面表示
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Volume keys adjust the music stream that SoundPlayer plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.observe);
        // Admob をこの activity でも initialize。
        MobileAds.initialize(
            this,
            getApplicationContext().getString(R.string.admob_app_id)
        );

        // 選択されている difficulty を取得
        difficulty = DifficultyBundles.fromBundle(getIntent().getExtras());
        handler = new Handler();
        gameState = new SyncedInt();
        // Sounds are not loaded yet; that waits for the first focus gain.
        sounds = new SoundPlayer(getApplicationContext(), soundLoadListener);
        countDownLayout = (LinearLayout)findViewById(R.id.count_down_layout);
        countDownButton = (Button)findViewById(R.id.count_down_button);
        sizeReady = false;
        soundLoaded = false;
        coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButton =
            (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(backClickListener);

        difficultyText = (TextView)findViewById(R.id.difficulty_text_view);
        rightSetText = (TextView)findViewById(R.id.right_set_num_text_view);
        setNumText = (TextView)findViewById(R.id.set_num_text_view);
        boxButton = (Button)findViewById(R.id.box_button);
        movableBallLayout = (FrameLayout)findViewById(R.id.movable_ball_layout);

        // Must run after the views above are looked up, because it writes to them.
        resetGame();
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficulty);
    }

    @Override
    public void onDestroy() {
        if (sounds != null) {
            sounds.release();
        }
        cancelTimer();
        // Removing every pending callback keeps a countdown or a delayed step from touching views
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coins are re-read on every resume, so a balance changed in another screen shows here.
        updateCoins();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain, when the layout has a measured width. Starting sound
        // loading here means the countdown waits for that width.
        if (sizeReady == false) {
            ballWidth = (int)getResources().getDimension(R.dimen.observe_movable_ball_dp);
            ballHeight = (int)getResources().getDimension(R.dimen.observe_movable_ball_dp);
            startX = (movableBallLayout.getWidth() - ballWidth) / 2f;
            endX = movableBallLayout.getWidth() + ballWidth;
            sounds.loadSounds();
            sizeReady = true;
        }
    }

    protected void showButtons() {
        // ASKING is set before the buttons are rebuilt, and taps are judged from this point on.
        gameState.setValue(ASKING);
        pushButtons = createButtons();
        for (int i = 0; i < 4; i++) {
            ObservePushButton button = pushButtons.get(i);
            button.refresh();
        }
    }

    protected ArrayList<ObservePushButton> createButtons() {
        ArrayList<ObservePushButton> buttons = new ArrayList<ObservePushButton>();
        // shuffledCopy must return at least four color ids; the loop reads indexes 0..3.
        ArrayList<Integer> list = RandomUtil.shuffledCopy(BallSequenceUtil.colorIds);
        for (int i = 0; i < 4; i++) {
            ObservePushButton button = getPushButton(i);
            // Each button takes the next shuffled color and is unselected, which refresh draws as
            // the lit look.
            button.setup(list.get(i), false);
            // The listener is attached again each round, replacing any earlier one.
            button.setOnTouchListener(pushButtonTouchListener);
            buttons.add(button);
        }
        return buttons;
    }

    protected void updateCoins() {
        Context context = getApplicationContext();
        int coins = CoinManager.getCoins(context);
        coinText.setText(String.valueOf(coins));
    }
}
