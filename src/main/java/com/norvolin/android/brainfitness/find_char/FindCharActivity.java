/*
 * Runs one game of spotting the odd character in a grid. After the sounds load, a 3-2-1 countdown
 * starts three rounds, and each round fills the grid with one character pair where a single button
 * shows the pair's second character. A touch during an open round is scored by opening
 * MarkActivity, and its result, returned through onActivityResult, either starts the next round
 * or, after the third, opens the result screen, whose return decides between replaying and
 * finishing. gameState marks the phase (1 reset, 2 countdown, 4 round open, 5 answer given, 6
 * result pending), and every timer tick is posted through handler so that view updates run on the
 * main thread.
 */
package com.norvolin.android.brainfitness.find_char;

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

public class FindCharActivity extends AppCompatActivity {

    private TextView coinNumText = null;
    private Integer difficulty = null;
    /**
     * Wall-clock start of the first round in ms; elapsedTime is measured from it and stops
     * changing once the elapsed timer is cancelled on the last answer.
     */
    private long startTime = 0;
    private long elapsedTime = 0;
    /**
     * Rounds started so far, raised in nextRound before its runnable is posted; 3 marks the last
     * round.
     */
    private int roundCount = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private SyncedInt gameState = null;

    /**
     * Buttons of the current round in grid order, so a button's position here must match the index
     * held in its tag.
     */
    private ArrayList<FindCharPushButton> buttons = null;
    /**
     * Ids of pairs already shown in this game, handed to pickPair each round and reset only by
     * startGame.
     */
    private ArrayList<Integer> usedPairIds = null;

    private LinearLayout countDownLayout = null;
    private Button countDownButton = null;

    private TextView difficultyText = null;
    private TextView processTimeText = null;
    private TextView setNumText = null;

    private LinearLayout gameLayout = null;

    /**
     * Daemon timers whose tasks run off the main thread and only post work to handler.
     */
    private Timer elapsedTimer = null;
    private Timer resultTimer = null;

    private FeedbackSounds soundPlayer = null;

    private Handler handler = null;

    /**
     * Keeps the grid sizing and sound loading in onWindowFocusChanged to the first focus change
     * only.
     */
    private boolean sizedFlag = false;
    private boolean soundLoaded = false;

    private View.OnClickListener finishListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The listener can fire once per loaded sample, so soundLoaded lets only the first completion
     * start the countdown.
     */
    private SoundPool.OnLoadCompleteListener soundLoadListener =
            new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (soundLoaded == false) {
                    startCountDown(3, 0);
                    soundLoaded = true;
                }
            }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            int action = e.getAction();
            // Only the press counts as an answer; other events are consumed so that a move or
            // release cannot score again.
            if (action != MotionEvent.ACTION_DOWN) {
                return true;
            }
            // Answers are only accepted while a round is in progress
            if (gameState.getValue() != 4) {
                return true;
            }
            // The tag must be the decimal grid index, or parseIndex throws NumberFormatException.
            String tag = (String)v.getTag();
            int index = parseIndex(tag);
            FindCharPushButton button = buttons.get(index);
            button.setSelect(true);
            button.updateBackground(2);
            Intent intent = null;
            Integer result = null;
            // Both branches leave state 4 before MarkActivity opens, which blocks further touches
            // so each round gets one answer.
            if (button.isAbnormal()) {
                gameState.setValue(5);
                soundPlayer.playCorrectFeedback();
                // Only the third answer stops the clock, so elapsedTime spans all three rounds
                // from the start of the first.
                if (roundCount >= 3) {
                    cancelElapsedTimer();
                }
                intent = new Intent(FindCharActivity.this, MarkActivity.class);
                result = 1;
            }
            else {
                gameState.setValue(5);
                soundPlayer.playWrongFeedback();
                if (roundCount >= 3) {
                    cancelElapsedTimer();
                }
                intent = new Intent(FindCharActivity.this, MarkActivity.class);
                result = 2;
            }
            // Mark type 1 means correct and 2 means wrong; onActivityResult reads it back under
            // request code 1.
            intent.putExtras(MarkArgs.toBundle(result));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
            return true;
        }
    };

    protected int parseIndex(String tag) {
        return Integer.valueOf(tag).intValue();
    }

    /**
     * Counts down by recursion: each step posts itself again with count - 1 after 900 ms, so
     * startCountDown(3, 0) shows 3 at once, 2 at 900 ms and 1 at 1800 ms, and starts round one at
     * 2700 ms. The header and overlay are shown only at count 3.
     */
    public void startCountDown(final int count, long delay) {
        gameState.setValue(2);
        handler.postDelayed(new Runnable() {
            public void run() {
                int nextCount = count - 1;
                if (count <= 0) {
                    countDownLayout.setVisibility(View.GONE);
                    nextRound(0);
                    // nextRound has already raised roundCount synchronously, so this holds only
                    // for the first round and the clock starts once per game.
                    if (roundCount == 1) {
                        startTimer();
                    }
                }
                else {
                    if (count == 3) {
                        soundPlayer.playCountdown();
                        updateHeader();
                        countDownLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        soundPlayer.playCountdown();
                    }
                    countDownButton.setText(String.valueOf(count));
                    startCountDown(nextCount, 900L);
                }
            }
        }, delay);
    }

    public void nextRound(long delay) {
        // State 6 means the result is pending, so no round starts after it.
        if (gameState.getValue() == 6) {
            return;
        }
        // Counted here rather than in the runnable, so a caller that checks roundCount right after
        // this call sees the new value.
        roundCount += 1;
        handler.postDelayed(new Runnable() {
            public void run() {
                gameState.setValue(4);
                updateHeader();
                loadRound();
           }
        }, delay);
    }

    /**
     * Setting state 6 first makes any later nextRound return early. The screen opens after delay,
     * which is 1000 ms after a wrong last answer so that the revealed answer stays visible.
     */
    public void showResult(long delay) {
        cancelResultTimer();
        gameState.setValue(6);
        resultTimer = new Timer(true);
        resultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                   public void run() {
                       soundPlayer.playResult();
                       Intent intent = new Intent(FindCharActivity.this, FindCharResultActivity.class);
                       // The fixed 3 is the number of rounds, the same limit checked in the touch
                       // handler and in onActivityResult.
                       intent.putExtras(ResultExtras.newBundle(difficulty, elapsedTime, 3, correctCount, wrongCount));
                       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       startActivityForResult(intent, 2);
                   }
                });
            }
        }, delay);
    }

    /**
     * Formats ms as seconds and three zero-padded millisecond digits: 12345 gives "12.345", and
     * 5007 gives 5 and "7", padded to "5.007".
     */
    protected void updateTime(long ms) {
        long sec = ms / 1000;
        long roundMs = ms % 1000;
        String secStr = String.valueOf(sec);
        String msStr = String.valueOf(roundMs);
        int digit = 3;
        digit -= msStr.length();
        for (int i = 0; i < digit; i++) {
            msStr = "0" + msStr;
        }
        String timeStr = secStr + "." + msStr;
        processTimeText.setText(timeStr);
    }

    /**
     * Does nothing when no timer is set; clearing the field lets the next start build a fresh
     * Timer, since a cancelled Timer cannot schedule again.
     */
    public void cancelElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    public void cancelResultTimer() {
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    /**
     * Resets the counters, used pairs and button list for a fresh game and blanks every grid
     * button in gray; the list stays empty until loadRound fills it.
     */
    public void startGame() {
        gameState.setValue(1);
        roundCount = 0;
        correctCount = 0;
        wrongCount = 0;
        elapsedTime = 0;
        usedPairIds = new ArrayList<Integer>();
        buttons = new ArrayList<FindCharPushButton>();
        updateHeader();
        // Initialize buttons
        int gridSize = FindCharHelper.getGridSize(difficulty);
        for (int i = 0; i < gridSize; i++) {
            FindCharPushButton button = FindCharHelper.getPushButton(FindCharActivity.this,
                    difficulty, i);
            button.setContent("", false, false);
            button.updateBackground(1);
        }
    }

    /**
     * Ticks at once and then every 80 ms. elapsedTime is recomputed from startTime on each tick
     * instead of being added up, so a late tick causes no drift.
     */
    public void startTimer() {
        cancelElapsedTimer();
        startTime = System.currentTimeMillis();
        elapsedTimer = new Timer(true);
        elapsedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                   public void run() {
                       elapsedTime = System.currentTimeMillis() - startTime;
                       updateTime(elapsedTime);
                   }
                });
            }
        }, 0, 80L);
    }

    protected void updateHeader() {
        difficultyText.setText(BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficulty));
        updateTime(elapsedTime);
        // Shows, for example, "2 / 3" during the second of three rounds.
        String setNumStr =  String.format(Locale.US, "%d / %d", roundCount,
                3);
        setNumText.setText(setNumStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        switch(requestCode) {
        case 1:
            long delay = 0;
            if ((extras != null) && (resultCode == RESULT_OK)) {
                // Get marking result and increment corresponding data
                int markType = MarkArgs.getMarkType(extras);
                if (markType == 1) {
                    correctCount += 1;
                }
                else {
                    wrongCount += 1;
                    for (int i = 0; i < buttons.size(); i++) {
                        // Type 3 turns only the abnormal button yellow, revealing the answer, and
                        // the 1000 ms delay keeps it in view before the grid changes.
                        buttons.get(i).updateBackground(3);
                    }
                    delay = 1000;
                }
                if (roundCount >= 3) {
                    showResult(delay);
                }
                else {
                    nextRound(delay);
                }
                break;
            }
        case 2:
            // A RESULT_OK return with extras from the result screen replays at the same
            // difficulty; any other return finishes this activity.
            if ((extras != null) && (resultCode == RESULT_OK)) {
                startGame();
                startCountDown(3, 0);
                break;
            }
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.find_char);
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // Init start parameters
        difficulty = DifficultyExtras.getDifficultyId(getIntent().getExtras());
        handler = new Handler();
        gameState = new SyncedInt();

        soundPlayer = new FeedbackSounds(getApplicationContext(),
                soundLoadListener);
        countDownLayout = (LinearLayout)findViewById(R.id.count_down_layout);
        countDownButton = (Button)findViewById(R.id.count_down_button);

        sizedFlag = false;
        soundLoaded = false;

        // Setup tool bar
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(finishListener);

        // Setup header
        difficultyText = (TextView)findViewById(R.id.difficulty_text_view);
        processTimeText = (TextView)findViewById(R.id.process_time_text_view);
        setNumText = (TextView)findViewById(R.id.set_num_text_view);

        // Setup game layout
        gameLayout = FindCharHelper.getButtonPanelLayout(FindCharActivity.this, difficulty);
        gameLayout.setVisibility(View.VISIBLE);
        // startGame runs before the sounds are loaded, so the grid waits blank and gray.
        startGame();

        // Load ads
        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Logging
        AnalyticsLogger analytics = new AnalyticsLogger(this.getApplicationContext());
        analytics.logContentSelect(this, difficulty);
    }

    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        cancelElapsedTimer();
        cancelResultTimer();
        // Dropping every pending handler callback stops queued countdown, round and tick runnables
        // from touching views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the coin count each time the screen returns, such as from MarkActivity or the
        // result screen.
        updateCoins();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (sizedFlag == false) {
            // Width is read on the first focus change, after layout has measured the grid; using
            // it as the minimum height makes the grid square. Loading the sounds then leads to the
            // countdown through soundLoadListener.
            int w = gameLayout.getWidth();
            gameLayout.setMinimumHeight(w);
            soundPlayer.loadSounds();
            sizedFlag = true;
        }
    }

    protected void loadRound() {
        // Pick pair
        CharPairTable pair = FindCharHelper.pickPair(difficulty, usedPairIds);
        String normal = pair.getFirstChar();
        String abnormal = pair.getSecondChar();
        Integer pairId = pair.getIndex();
        usedPairIds.add(pairId);

        // Pick position of the abnormal letter
        int abnormalIndex = FindCharHelper.pickIndex(difficulty);
        // A new list each round keeps positions equal to grid indices for the touch handler.
        buttons = new ArrayList<FindCharPushButton>();

        // Initialize buttons
        int gridSize = FindCharHelper.getGridSize(difficulty);
        for (int i = 0; i < gridSize; i++) {
            FindCharPushButton button = FindCharHelper.getPushButton(FindCharActivity.this,
                                                                     difficulty, i);
            if (i == abnormalIndex) {
                button.setContent(abnormal, true, false);
            }
            else {
                button.setContent(normal, false, false);
            }
            // Type 2 with selection cleared gives every button the plain blue background.
            button.updateBackground(2);
            button.setOnTouchListener(touchListener);
            buttons.add(button);
        }
    }

    protected void updateCoins() {
        int coins = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coins));
    }
}
