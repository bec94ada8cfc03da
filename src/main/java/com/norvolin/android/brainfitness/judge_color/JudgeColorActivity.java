/*
 * Runs a ten-round color-matching game and drives it through a countdown, a question per round, a
 * verdict screen and a final result screen. The first focus change loads the sounds, and the first
 * load callback starts startCountdown(3, 0); when the count reaches zero, advanceRound builds a
 * question with ColorSequence. A touch on a push button is judged by ColorSequence.matches and
 * opens MarkActivity with request code 1. onActivityResult then counts the verdict and either
 * advances or calls scheduleResult, which opens the result screen with request code 2. The shared
 * gameState decides whether touches are accepted, and both Timers post to the main-thread handler,
 * so fields and views change only on that thread.
 */
package com.norvolin.android.brainfitness.judge_color;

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

public class JudgeColorActivity extends AppCompatActivity {

    /**
     * Number of rounds per game: the touch listener and onActivityResult compare roundCount
     * against it to end the game, the header shows it as the total in "n / 10", and it is passed
     * to the result screen as the round count.
     */
    static final int ROUND_COUNT = 10;
    /**
     * Values stored in gameState: a touch is judged only in STATE_SOLVING, STATE_ANIMATING covers
     * each countdown step, STATE_RESULT is set as soon as an answer is given, and STATE_FINAL
     * makes advanceRound do nothing.
     */
    static final int STATE_READY = 1;
    static final int STATE_ANIMATING = 2;
    static final int STATE_SOLVING = 4;
    static final int STATE_RESULT = 5;
    static final int STATE_FINAL = 6;

    private TextView coinNumText = null;
    private Integer difficultyId = null;

    /**
     * startMillis is set when the clock starts; elapsedMillis is recomputed on each tick and keeps
     * its last value after the timer stops, so the header and the result screen see the final
     * time.
     */
    private long startMillis = 0;
    private long elapsedMillis = 0;
    private int roundCount = 0, correctCount = 0, wrongCount = 0;

    private SyncedInt gameState = null;
    private LinearLayout countDownLayout;
    private Button countDownButton;

    /**
     * Word color of the question being replaced, handed to ColorSequence.setupButton; resetGame
     * clears it to null, so the first round of a game passes null.
     */
    private Integer previousWordColorId = null;
    private JudgeColorQuestionButton questionButton = null;
    private ArrayList<JudgeColorPushButton> pushButtons = new ArrayList<>();

    private TextView difficultyTextView = null;
    private TextView processTimeTextView = null;
    private TextView setNumTextView = null;

    private Timer elapsedTimer = null;
    private Timer resultTimer = null;

    private FeedbackPlayer soundPlayer = null;
    private Handler handler = null;

    /**
     * soundStarted makes loadSounds run once per activity instance; soundLoaded makes the load
     * callback start the countdown once, since SoundPool reports each loaded sample separately.
     */
    private boolean soundStarted = false;
    private boolean soundLoaded = false;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            finish();
        }
    };

    private SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // only first callback
            if (!soundLoaded) {
                startCountdown(3, 0);
                soundLoaded = true;
            }
        }
    };

    /**
     * Reacts to the press itself; returning true for every event consumes it, so the button's own
     * click and pressed handling never run.
     */
    private View.OnTouchListener pushButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return true;
            }

            // Taps during the countdown, or after an answer while MarkActivity is opening, are
            // swallowed; setting STATE_RESULT below at once blocks a second tap in the same round.
            if (gameState.getValue() != STATE_SOLVING) {
                return true;
            }

            // The view tag holds the index as a string, e.g. "2" gives index 2, which must match
            // the position in pushButtons and therefore the view push_button2.
            String tagNumber = (String) v.getTag();
            int buttonIndex = parseButtonIndex(tagNumber);

            JudgeColorPushButton pb = pushButtons.get(buttonIndex);
            // The chosen button is redrawn with its "off" background while keeping its label.
            pb.setSelectedState(false);
            pb.updateAppearance(true);

            Intent intent = null;
            if (ColorSequence.matches(questionButton, pb)) {
                gameState.setValue(STATE_RESULT);
                soundPlayer.playCorrect();
                // On the last round the clock stops at the tap, so the time spent on the verdict
                // screen is not counted.
                if (roundCount >= ROUND_COUNT) {
                    stopElapsedTimer();
                }
                intent = new Intent(JudgeColorActivity.this, MarkActivity.class);
                // Mark type 1 means correct and 2 wrong; onActivityResult reads it back and counts
                // 1 as correct and any other value as wrong.
                intent.putExtras(MarkArgs.toBundle(1));
            } else {
                gameState.setValue(STATE_RESULT);
                soundPlayer.playWrong();
                if (roundCount >= ROUND_COUNT) {
                    stopElapsedTimer();
                }
                intent = new Intent(JudgeColorActivity.this, MarkActivity.class);
                intent.putExtras(MarkArgs.toBundle(2));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            JudgeColorActivity.this.startActivityForResult(intent, 1);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.judge_color);

        // AdMob
        MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));

        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        difficultyId = DifficultyExtras.unpackDifficulty(args);

        handler = new Handler();

        // gameState and questionButton must exist before resetGame, which sets the state and calls
        // setupButton on the question button.
        gameState = new SyncedInt();
        // The player only receives the listener here; loading starts later in
        // onWindowFocusChanged.
        soundPlayer = new FeedbackPlayer(getApplicationContext(), soundLoadListener);
        countDownLayout = (LinearLayout) findViewById(R.id.count_down_layout);
        countDownButton = (Button) findViewById(R.id.count_down_button);
        soundStarted = false;
        soundLoaded = false;

        coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);

        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backClickListener);

        difficultyTextView = (TextView) findViewById(R.id.difficulty_text_view);
        processTimeTextView = (TextView) findViewById(R.id.process_time_text_view);
        setNumTextView = (TextView) findViewById(R.id.set_num_text_view);

        questionButton = (JudgeColorQuestionButton)findViewById(R.id.question_button);

        resetGame();

        AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());

        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficultyId);
    }

    /**
     * Counts down by reposting itself: startCountdown(3, 0) shows "3", refreshes the header and
     * reveals the overlay at once, then shows "2" and "1" 900 ms apart. A further 900 ms later, at
     * c = 0, it hides the overlay and starts a round, about 2.7 s in all, with a countdown sound
     * on each shown number.
     */
    public void startCountdown(int count, long delayMillis) {
        gameState.setValue(STATE_ANIMATING);
        final int c = count;

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                int next = c - 1;
                if (c <= 0) {
                    countDownLayout.setVisibility(View.GONE);
                    advanceRound();

                    // roundCount is 1 only just after the first round starts, so the clock
                    // starts once per game, after the countdown.
                    if (roundCount == 1) {
                        startElapsedTimer();
                    }
                } else {
                    if (c == 3) {
                        soundPlayer.playCountdown();
                        updateHeader();
                        countDownLayout.setVisibility(View.VISIBLE);
                    } else {
                        soundPlayer.playCountdown();
                    }
                    countDownButton.setText(String.valueOf(c));
                    startCountdown(next, 900);
                }
            }
        }, delayMillis);

    }


    /**
     * Sets STATE_FINAL first so a late advanceRound does nothing, then uses a daemon Timer whose
     * task hops to the main thread through the handler before playing the result sound. Request
     * code 2 carries the result screen's reply to onActivityResult; any earlier pending result
     * timer is cancelled so only one launch is queued.
     */
    public void scheduleResult(long delayMillis) {
        stopResultTimer();
        gameState.setValue(STATE_FINAL);

        resultTimer = new Timer(true);
        resultTimer.schedule(new TimerTask() {
            @Override public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        soundPlayer.playResult();

                        Intent intent = new Intent(JudgeColorActivity.this, JudgeColorResultActivity.class);
                        intent.putExtras(ResultExtras.packResult(difficultyId, elapsedMillis, ROUND_COUNT, correctCount, wrongCount));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        JudgeColorActivity.this.startActivityForResult(intent, 2);
                    }
                });
            }
        }, delayMillis);
    }

    /**
     * Integer.valueOf throws NumberFormatException if the tag is not a decimal number.
     */
    protected int parseButtonIndex(String tagNumber) {
        return Integer.valueOf(tagNumber);
    }

    /**
     * Looks up the view by resource name, e.g. index 0 gives "push_button0"; Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    protected JudgeColorPushButton findPushButton(int index) {
        String buttonLabel = String.format(Locale.US, "push_button%d", index);
        int buttonId = BrainFitnessCommon.getResourceId(getApplicationContext(), getPackageName(), buttonLabel);
        return (JudgeColorPushButton) findViewById(buttonId);
    }

    /**
     * Pads the millisecond part to three digits: 12345 ms shows "12.345", and 5007 ms gives "5"
     * and "7", padded to "5.007".
     */
    protected void showTime(long elapsedMillis) {
        long elapsedSeconds = elapsedMillis / 1000;
        long elapsedMillisModSec = elapsedMillis % 1000;
        String secondsString = String.valueOf(elapsedSeconds);
        String millisecondString = String.valueOf(elapsedMillisModSec);
        int fillCount = 3 - millisecondString.length();
        for (int i = 0; i < fillCount; ++i) {
            millisecondString = "0" + millisecondString;
        }
        String timeString = secondsString + "." + millisecondString;
        processTimeTextView.setText(timeString);
    }

    /**
     * Safe to call repeatedly; cancelling stops future ticks, but a tick already posted to the
     * handler still runs once.
     */
    public void stopElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    public void stopResultTimer() {
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    /**
     * Zeroes the counters and the clock and blanks the question and the push buttons without
     * hiding them. It then rebuilds pushButtons from push_button0 up to the difficulty's choice
     * count. Timers are not touched here.
     */
    public void resetGame() {
        gameState.setValue(STATE_READY);

        roundCount = 0;
        correctCount = 0;
        wrongCount = 0;
        elapsedMillis = 0;

        pushButtons = new ArrayList<>();

        updateHeader();
        previousWordColorId = null;
        // Null color ids are allowed here because updateAppearance(false) reads neither the word
        // id nor the ink id.
        questionButton.setupButton(null, null, false);
        questionButton.updateAppearance(false);

        int nButtons = ColorSequence.getChoiceCount(difficultyId);
        for (int i = 0; i < nButtons; ++i) {
            JudgeColorPushButton pb = findPushButton(i);
            pb.setupButton(null, null, false);
            pb.updateAppearance(false);
            pushButtons.add(pb);
        }
    }

    /**
     * Stopping first keeps a single clock running; a daemon Timer ticks every 80 ms from now, and
     * each tick recomputes elapsedMillis on the main thread.
     */
    public void startElapsedTimer() {
        stopElapsedTimer();
        startMillis = System.currentTimeMillis();
        elapsedTimer = new Timer(true);
        elapsedTimer.schedule(new TimerTask() {
            @Override public void run() {
                handler.post(new Runnable() {
                    @Override public void run() {
                        elapsedMillis = System.currentTimeMillis() - startMillis;
                        showTime(elapsedMillis);
                    }
                });
            }
        }, 0, 80);
    }

    /**
     * Ignored once the game is final; otherwise it opens a new round, so a first call takes
     * roundCount from 0 to 1.
     */
    public void advanceRound() {
        if (gameState.getValue() == STATE_FINAL) {
            return;
        }

        gameState.setValue(STATE_SOLVING);
        // roundCount counts rounds started, so it equals the round number shown in the header.
        ++roundCount;
        updateHeader();
        newQuestion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the launched screen finishes without setting a result, e.g. on back,
        // and that path closes the game.
        Bundle args = (data != null) ? (data.getExtras()) : null;

        switch (requestCode) {
            case 1:
                // A missing bundle or a non-OK result ends the game instead of continuing.
                if ((args != null) && (resultCode == RESULT_OK)) {
                    int correctState = MarkArgs.getMarkType(args);
                    if (correctState == 1) {
                        ++correctCount;
                    } else {
                        ++wrongCount;
                    }
                    // After the tenth verdict is counted, the result screen is scheduled with no
                    // delay; earlier rounds start the next question at once.
                    if (roundCount >= ROUND_COUNT) {
                        scheduleResult(0);
                    } else {
                        advanceRound();
                    }
                } else {
                    finish();
                }
                break;
            case 2:
                if ((args != null) && (resultCode == RESULT_OK)) {
                    // Restarting reuses the loaded sounds, so the countdown is started directly
                    // rather than through the load listener.
                    resetGame();
                    startCountdown(3, 0);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            // Frees the loaded sounds before the timers and queued handler steps are cleared.
            soundPlayer.release();
        }
        // Cancelling both timers and dropping the queued countdown steps stops any further clock
        // ticks, questions or result launches after destroy.
        stopElapsedTimer();
        stopResultTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the coin count on each return to this screen.
        updateCoinDisplay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can change many times, gained or lost; the flag makes the first change of either
        // kind start loading and ignores the rest.
        if (!soundStarted) {
            soundPlayer.loadSounds();
            soundStarted = true;
        }
    }

    /**
     * Shows the difficulty name, the current elapsed time and "roundCount / 10", e.g. "0 / 10"
     * before the first round and "3 / 10" during the third.
     */
    protected void updateHeader() {
        String difficultyString = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficultyId);
        difficultyTextView.setText(difficultyString);

        showTime(elapsedMillis);

        String setValueString = String.format(Locale.US, "%d / %d", roundCount, ROUND_COUNT);
        setNumTextView.setText(setValueString);
    }

    protected void newQuestion() {
        // The word color is read before ColorSequence.setupButton overwrites the button, so the
        // previous round's value is what gets passed in.
        previousWordColorId = questionButton.getColorIdForTextString();
        questionButton = ColorSequence.setupButton(questionButton, previousWordColorId);
        questionButton.updateAppearance(true);

        pushButtons = createPushButtons();
        for (int i = 0; i < pushButtons.size(); ++i) {
            JudgeColorPushButton pb = pushButtons.get(i);
            pb.updateAppearance(true);
        }
    }

    /**
     * Reuses the same push_button views each round. Text colors are built from the question's ink
     * color, and background colors are then picked from that text sequence. Both lists are read by
     * index up to the choice count, so each must hold at least that many entries.
     */
    protected ArrayList<JudgeColorPushButton> createPushButtons() {
        ArrayList<JudgeColorPushButton> newArray = new ArrayList<>();
        int count = ColorSequence.getChoiceCount(difficultyId);
        Integer questionColorForText = this.questionButton.getColorIdForTextColor();
        ArrayList<Integer> sequenceColorsForText = ColorSequence.buildSequence(count, questionColorForText);
        ArrayList<Integer> sequenceColorsForBackground = ColorSequence.pickColorSequence(sequenceColorsForText);

        for (int i = 0; i < count; ++i) {
            JudgeColorPushButton pb = findPushButton(i);
            int textColorId = sequenceColorsForText.get(i);
            int backgroundColorId = sequenceColorsForBackground.get(i);
            pb.setupButton(textColorId, backgroundColorId, true);
            newArray.add(pb);
            // The touch listener is set again each round on the same views, replacing the earlier
            // one.
            pb.setOnTouchListener(pushButtonTouchListener);
        }
        return newArray;
    }

    protected void updateCoinDisplay() {
        int coinNum = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coinNum));
    }
}
