/*
 * Runs one timed round of five arithmetic questions at a difficulty passed in the launching
 * intent. Startup is chained: the first window-focus change loads the sounds, and the first
 * load-complete callback starts a 3-2-1 countdown. The countdown ends by showing question one and
 * starting an 80 ms stopwatch. Each OK press checks the typed number and launches MarkActivity,
 * whose result updates the counts and shows the next question. After the fifth, MathResultActivity
 * opens, and its OK result resets and restarts the round. The stage value gates these steps: keys
 * count only in stage 4, and stage 6 stops further questions.
 */
package com.norvolin.android.brainfitness.math;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.norvolin.android.brainfitness.util.InputUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MathActivity extends AppCompatActivity {
    private LinearLayout countDownLayout;
    private Button countDownButton;
    private TextView coinText = null;
    /**
     * Read once in onCreate; it selects the equation views and rules and goes to the result screen
     * and analytics.
     */
    private Integer difficulty = null;
    private long startTime = 0;
    private long elapsedTime = 0;
    /**
     * Counts questions shown, starting at 1; 5 is the round length here, in the header, the end
     * checks and the result bundle.
     */
    private int questionCount = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int answer = 0;
    /**
     * The last question's operands, handed to EquationHelper when the next one is generated.
     */
    private ArrayList<Integer> previousNumbers = new ArrayList<Integer>();
    // 1: reset, 2: counting down, 4: waiting for an answer, 5: answered, 6: showing the result
    private SyncedInt stage = null;

    private TextView difficultyText = null;
    private TextView timeText = null;
    private TextView progressText = null;

    private ImageView problemImage = null;
    private TextView lastAnswerText = null;
    private EditText answerEdit = null;
    private LinearLayout numberLayout = null;

    private Timer stopwatchTimer = null;
    private Timer resultTimer = null;

    private SoundPlayer soundEffects = null;
    private Handler handler = null;
    /**
     * These two flags make sound loading and the first countdown happen once per instance, even
     * though their callbacks can fire many times.
     */
    private boolean focusHandled = false;
    private boolean soundReady = false;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            finish();
        }
    };

    /**
     * Each call posts one step after delay ms, then re-calls itself with count minus one at 900 ms
     * spacing. With countDown(3, 0): "3" appears at once, with the layout shown and the header
     * refreshed. "2" follows at 900 ms and "1" at 1800 ms. At 2700 ms, count 0 hides the layout
     * and opens the next question.
     */
    public void countDown(final int count, long delay) {
        stage.setValue(2);
        handler.postDelayed( new Runnable() {
            public void run() {
                int c = count - 1;
                if (count <= 0) {
                    countDownLayout.setVisibility(View.GONE);
                    nextQuestion();
                    // Only the first question starts the stopwatch; a replay resets questionCount
                    // to 0, so it restarts here too.
                    if (questionCount == 1) {
                        startStopwatch();
                    }
                    return;
                }
                else if (count == 3) {
                    soundEffects.playCountdown();
                    updateHeader();
                    countDownLayout.setVisibility(View.VISIBLE);
                }
                else {
                    soundEffects.playCountdown();
                }
                countDownButton.setText("" + count);
                countDown(c, 900);
            }
        }, delay );
    }

    /**
     * Stage 6 is set at once, before the delay, so nextQuestion refuses to run while the result is
     * pending.
     */
    public void scheduleResult(long delay) {
        cancelResultTimer();
        stage.setValue(6);
        // The task only posts to handler, so the sound and the activity start run on the main
        // thread; request code 2 routes the reply to the replay branch.
        resultTimer = new Timer( true );
        resultTimer.schedule( new TimerTask() {
            public void run() {
                handler.post( new Runnable() {
                    public void run() {
                        soundEffects.playResult();
                        Intent i = new Intent(MathActivity.this, MathResultActivity.class);
                        i.putExtras(
                                ResultBundle.createResultBundle(
                                        difficulty, elapsedTime, 5, correctCount, wrongCount));
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, 2);
                    }
                });
            }
        }, delay );
    }

    /**
     * The first sample to finish loading starts the countdown; soundReady ignores later
     * completions.
     */
    private SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (!soundReady) {
                countDown(3, 0);
                soundReady = true;
            }
        }
    };

    /**
     * Formats milliseconds as seconds with a three-digit fraction: 12045 gives s = 12 and ms = 45,
     * padded to "045", so "12.045"; 7 gives "0.007".
     */
    protected void showElapsed(long et) {
        long ms = et % 1000;
        long s = et / 1000;
        String sec = String.valueOf(s);
        String ms_str = String.valueOf(ms);
        int l = 3 - ms_str.length();
        for (int i = 0; i < l; i++) {
            ms_str = "0" + ms_str;
        }
        timeText.setText(sec + "." + ms_str);
    }

    public void stopStopwatch() {
        if (stopwatchTimer != null) {
            stopwatchTimer.cancel();
            stopwatchTimer = null;
        }
    }

    public void cancelResultTimer() {
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    public void resetGame() {
        stage.setValue(1);
        questionCount = 0;
        correctCount = 0;
        wrongCount = 0;
        elapsedTime = 0;
        answer = 0;
        previousNumbers = new ArrayList<Integer>();

        updateHeader();
        EquationHelper.resetEquationView(this,
                difficulty, numberLayout, problemImage, lastAnswerText);
        EquationHelper.setKeyListeners(
                this, answerEdit, keypadListener);
    }

    /**
     * Any running stopwatch is stopped first so two never tick at once. Ticks post to handler, so
     * elapsedTime and timeText change only on the main thread.
     */
    public void startStopwatch() {
        stopStopwatch();
        startTime = System.currentTimeMillis();
        stopwatchTimer = new Timer(true);
        stopwatchTimer.schedule( new TimerTask() {
            public void run() {
                handler.post( new Runnable() {
                    public void run() {
                        elapsedTime = System.currentTimeMillis() - startTime;
                        showElapsed(elapsedTime);
                    }
                });
            }
        }, 0, 80);
    }

    /**
     * Once the result is scheduled this does nothing. Otherwise it opens stage 4 for input and
     * advances the counter before the header refresh, so the first question shows "1 / 5".
     */
    public void nextQuestion() {
        if (stage.getValue() == 6) {
            return;
        }
        stage.setValue(4);
        ++questionCount;
        updateHeader();
        generateQuestion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        // Request 1 is the mark screen and request 2 the result screen; any other code returns
        // without touching the round.
        switch (requestCode) {
        case 1:  // MarkActivity
            if (bundle != null && resultCode == RESULT_OK) {
                int markType = MarkArgs.getMarkType(bundle);
                // Only mark type 1 counts as right; MarkActivity returns the type it was given, so
                // 2 lands in wrongCount.
                if (markType == 1) { // right
                    ++correctCount;
                }
                else {
                    ++wrongCount;
                }

                // The fifth answer ends the round with no extra delay.
                if (questionCount >= 5) { // finish
                    scheduleResult(0);
                }
                else { // continue
                    nextQuestion();
                }
                return;
            }
            break;
        case 2: // MathResultActivity
            if (bundle != null && resultCode == RESULT_OK) {
                resetGame();
                countDown(3, 0);
                return;
            }
            break;
        default:
            return;
        }
        // Reached when the mark or result screen returns without RESULT_OK or without extras,
        // which closes the game.
        finish();
    }

    /**
     * Handles keypad buttons by their String tag, and only in stage 4, which blocks input during
     * the countdown, the mark screen and the result. Digit and C keys break out of the labelled
     * block to update the field and play a click. OK, rejected keys and unknown keys return early
     * without a click.
     */
    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            boolean checked;
            String text;

            downKey: {
                int stageVal = stage.getValue();
                switch (stageVal) {
                case 4:
                    // ok
                    break;
                default:
                    // skip
                    return;
                }

                text = answerEdit.getText().toString();
                String key = (String) v.getTag();
                if ( key.equalsIgnoreCase( "1" ) ||
                        key.equalsIgnoreCase( "2" ) ||
                        key.equalsIgnoreCase( "3" ) ||
                        key.equalsIgnoreCase( "4" ) ||
                        key.equalsIgnoreCase( "5" ) ||
                        key.equalsIgnoreCase( "6" ) ||
                        key.equalsIgnoreCase( "7" ) ||
                        key.equalsIgnoreCase( "8" ) ||
                        key.equalsIgnoreCase( "9" ) ||
                        key.equalsIgnoreCase( "0" ) ) {
                    // limit
                    if (!text.equalsIgnoreCase( "" ) && text.length() >= 5) {
                        return;
                    }

                    // A lone "0" is replaced rather than extended, so typing 0 then 7 gives "7".
                    // The five-digit cap above keeps Integer.valueOf below within 0 to 99999.
                    if (text.equalsIgnoreCase( "0" )) {
                        text = "";
                    }
                    text += key;
                    break downKey;
                }

                if ( key.equalsIgnoreCase( "C" )) {
                    if ( text.equalsIgnoreCase( "" ) ) {
                        return;
                    }
                    text = InputUtil.deleteLastChar(text);
                    break downKey;
                }

                if ( key.equalsIgnoreCase( "OK" )) {
                    // ok
                    if ( text.equalsIgnoreCase( "" ) ) {
                        return;
                    }
                    // The problem image is swapped for the correct answer.
                    problemImage.setVisibility(View.GONE);
                    lastAnswerText.setText( "" + answer );
                    lastAnswerText.setVisibility(View.VISIBLE);
                    checked = true;
                    if ( Integer.valueOf( text ).intValue() == answer ) {
                        // good
                        stage.setValue(5);
                        soundEffects.playRight();
                        // After the fifth answer the stopwatch stops here, so elapsedTime keeps
                        // its last tick's value.
                        if (questionCount >= 5) {
                            stopStopwatch();
                        }
                    }
                    else {
                        // bad
                        checked = false;
                        // Stage 5 blocks further keys until onActivityResult moves on.
                        stage.setValue(5);
                        soundEffects.playWrong();
                        if (questionCount >= 5) {
                            stopStopwatch();
                        }
                    }

                    Intent i;
                    int markType;
                    if (checked) {
                        markType = 1;
                    }
                    else {
                        markType = 2;
                    }

                    i = new Intent(MathActivity.this, MarkActivity.class);
                    i.putExtras(MarkArgs.toBundle(markType));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The counts change only when this mark comes back through onActivityResult
                    // with request code 1.
                    startActivityForResult(i, 1);
                    return;
                }

                return;
            }

            answerEdit.setText( text );
            soundEffects.playButtonClick();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.math);
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Needed before the EquationHelper lookups below, since which views are used depends on
        // it.
        difficulty = DifficultyArgs.getDifficulty(bundle);

        handler = new Handler();
        stage = new SyncedInt();

        // Only creates the player; sounds load on the first focus change.
        soundEffects = new SoundPlayer(getApplicationContext(), soundLoadListener);
        countDownLayout = (LinearLayout) findViewById(R.id.count_down_layout);
        countDownButton = (Button) findViewById(R.id.count_down_button);
        focusHandled = false;
        soundReady = false;

        coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        ((LinearLayout)findViewById(R.id.toolbar_back_button_layout))
                .setOnClickListener(backListener);
        difficultyText = (TextView)findViewById(R.id.difficulty_text_view);
        timeText = (TextView)findViewById(R.id.process_time_text_view);
        progressText = (TextView)findViewById(R.id.set_num_text_view);

        numberLayout = EquationHelper.findEquationLayout(this, difficulty);
        numberLayout.setVisibility(View.INVISIBLE);
        problemImage = EquationHelper.findLastHatenaView(this, difficulty);
        lastAnswerText = EquationHelper.findLastAnswerTextView(this, difficulty);
        answerEdit = (EditText)findViewById(R.id.my_answer_edit_text);
        // Input type 0 keeps the soft keyboard from editing the field, so digits arrive only
        // through keypadListener.
        answerEdit.setInputType(0);

        // Runs after all views are found, since it writes the header and resets the equation
        // views.
        resetGame();
        AdView adView = (AdView)this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficulty);
    }

    @Override
    public void onDestroy() {
        if ( soundEffects != null ) {
            soundEffects.release();
        }
        stopStopwatch();
        cancelResultTimer();
        // Drops queued countdown steps and posted timer callbacks so none run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCoins();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!focusHandled) {
            soundEffects.loadSounds();
            focusHandled = true;
        }
    }

    protected void updateHeader() {
        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficulty);
        difficultyText.setText(difficultyName);

        showElapsed(elapsedTime);

        // Locale.US keeps ASCII digits whatever the device locale, e.g. "3 / 5".
        String q_str = String.format( Locale.US, "%d / %d", questionCount, 5 );
        progressText.setText( q_str );
    }

    protected void generateQuestion() {
        ArrayList<Integer> operators =
                EquationHelper.chooseOperators(difficulty, questionCount);
        ArrayList<Integer> numbers =
                EquationHelper.generateOperands(difficulty, questionCount, operators, previousNumbers);
        answer = EquationHelper.computeAnswer(difficulty, operators, numbers);
        // A shallow copy of this question's operands becomes the input for the next one.
        previousNumbers = (ArrayList<Integer>)numbers.clone();
        EquationHelper.showEquation(this, difficulty, operators, numbers,
                numberLayout, problemImage, lastAnswerText);
        answerEdit.setText("");
    }

    protected void refreshCoins() {
        int coin = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(coin));
    }
}
