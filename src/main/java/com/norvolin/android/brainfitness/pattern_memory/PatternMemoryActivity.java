/*
 * Runs one pattern-memory game in which a grid of push buttons shows a pattern and, for 15 rounds,
 * the player says whether the new pattern matches the one before. The game phase is an int in
 * stateMachine: 1 after reset, 2 during the countdown, 4 once a slide ends and answers are
 * allowed, 5 after an answer, and 6 while the result screen is due. The first window focus loads
 * sounds, and the first finished sound starts a countdown that calls nextRound. Each answer opens
 * MarkActivity, and onActivityResult tallies it and then starts the next round or, after the
 * fifteenth, the result screen.
 */
package com.norvolin.android.brainfitness.pattern_memory;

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
import android.widget.FrameLayout;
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
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PatternMemoryActivity extends AppCompatActivity {
    private TextView coinNumText = null;

    /**
     * Difficulty from the launching intent: 1 picks the easy panels, 2 the normal ones, and any
     * other value the hard ones.
     */
    private Integer difficulty = null;
    /**
     * Wall-clock start of the game clock; elapsedTime is measured from it in milliseconds and is
     * what the header and result screen show.
     */
    private long startTime = 0;
    private long elapsedTime = 0;
    /**
     * Rounds set up so far, raised after each setupRound; round 0 only shows the first pattern, so
     * answers arrive while this is 2 to 16.
     */
    private int roundCount = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    /**
     * One entry per round after round 0: 1 for a round that keeps the pattern, 2 for one that
     * changes it; PatternGenerator.keepsPattern reads it.
     */
    private ArrayList<Integer> answerTypes = null;
    private PatternSlideAnimator patternPlayer = null;
    /**
     * Game phase as an int, set in resetGame, startCountdown, onAnimationEnd, answer and
     * showResult.
     */
    private SyncedInt stateMachine = null;

    /**
     * Both lists hold the same panel views for the whole game, found by findPushButton; only the
     * buttons' stored states change.
     */
    private ArrayList<PatternMemoryPushButton> prevButtons = null;
    private ArrayList<PatternMemoryPushButton> currentButtons = null;

    private TextView difficultyText = null;
    private TextView processTimeText = null;
    private TextView setNumText = null;

    private LinearLayout contentLayout = null;
    private LinearLayout prevPanelLayout = null;
    private LinearLayout currentPanelLayout = null;

    private ImageButton sameButton = null;
    private ImageButton differentButton = null;

    private LinearLayout countDownLayout;
    private Button countDownButton;

    /**
     * Daemon timers whose tasks run off the main thread and post back through handler; each cancel
     * method cancels and nulls its timer.
     */
    private Timer timeTimer = null;
    private Timer resultTimer = null;

    private FeedbackPlayer soundPlayer = null;

    private Handler handler = null;

    /**
     * Guards so sounds load only on the first focus and the countdown starts only on the first
     * completed sound load.
     */
    private boolean focusHandled = false;
    private boolean soundLoaded = false;

    /**
     * Picks the root, previous and current panel layouts for the chosen difficulty, shows that
     * root panel, wires the answer buttons and resets the game; the countdown waits until sounds
     * load after the first window focus.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setContentView(R.layout.pattern_memory);

        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        this.difficulty = DifficultyArgs.getDifficultyId(this.getIntent().getExtras());
        this.handler = new Handler();
        this.stateMachine = new SyncedInt();
        this.soundPlayer = new FeedbackPlayer(this.getApplicationContext(),
                this.soundLoadListener);
        this.countDownLayout = (LinearLayout) this.findViewById(R.id.count_down_layout);
        this.countDownButton = (Button) this.findViewById(R.id.count_down_button);
        this.focusHandled = false;
        this.soundLoaded = false;

        this.coinNumText =  (TextView) this.findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButtonLayout =
                (LinearLayout) this.findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(this.backListener);

        this.difficultyText = (TextView) this.findViewById(R.id.difficulty_text_view);
        this.processTimeText = (TextView) this.findViewById(R.id.process_time_text_view);
        this.setNumText = (TextView) this.findViewById(R.id.set_num_text_view);

        this.contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        FrameLayout rootPanelLayout = null;
        int currentPanelLayoutId = 0;
        if (this.difficulty == 1) {
            rootPanelLayout = (FrameLayout) this.findViewById(
                    R.id.root_push_button_panel_layout_for_easy);
            this.prevPanelLayout = (LinearLayout) this.findViewById(
                    R.id.prev_push_button_panel_layout_for_easy);
            currentPanelLayoutId = R.id.current_push_button_panel_layout_for_easy;
        } else if (this.difficulty == 2) {
            rootPanelLayout = (FrameLayout) this.findViewById(
                    R.id.root_push_button_panel_layout_for_normal);
            this.prevPanelLayout = (LinearLayout) this.findViewById(
                    R.id.prev_push_button_panel_layout_for_normal);
            currentPanelLayoutId = R.id.current_push_button_panel_layout_for_normal;
        } else {
            rootPanelLayout = (FrameLayout) this.findViewById(
                    R.id.root_push_button_panel_layout_for_hard);
            this.prevPanelLayout = (LinearLayout) this.findViewById(
                    R.id.prev_push_button_panel_layout_for_hard);
            currentPanelLayoutId = R.id.current_push_button_panel_layout_for_hard;
        }
        this.currentPanelLayout =
                (LinearLayout) this.findViewById(currentPanelLayoutId);

        rootPanelLayout.setVisibility(View.VISIBLE);

        this.sameButton = (ImageButton) this.findViewById(R.id.same_button);
        this.sameButton.setOnClickListener(this.sameListener);
        this.differentButton = (ImageButton) this.findViewById(R.id.different_button);
        this.differentButton.setOnClickListener(this.differentListener);

        // resetGame calls updateHeader and findPushButton, so the difficulty and header views must
        // be bound before this point.
        this.resetGame();

        AdView mAdView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, this.difficulty);
    }

    @Override
    public void onDestroy() {
        // Releasing the sounds, cancelling both timers and clearing the handler stops their
        // callbacks from doing work after the activity is gone.
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
        }
        this.cancelTimeTimer();
        this.cancelResultTimer();
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * While the result is pending (state 6) the slide animation is cancelled outright; in any
     * other state it is only paused so onResume can continue it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.stateMachine.getValue() == 6) {
            if (this.patternPlayer != null) {
                this.patternPlayer.cancelAnimation(); // stop animation
            }
        } else {
            if (this.patternPlayer != null) {
                this.patternPlayer.pauseAnimation();
            }
        }
    }

    /**
     * Refreshes the toolbar coin count on every return to the screen and resumes a paused slide
     * unless the game is in state 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.updateCoins();
        if (this.stateMachine.getValue() != 6) {
            if (this.patternPlayer != null) {
                this.patternPlayer.resumeAnimation();
            }
        }
    }

    /**
     * Sounds load on the first focus only; their load callback then starts the countdown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!this.focusHandled) {
            this.soundPlayer.loadSounds();
            this.focusHandled = true;
        }
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryActivity.this.finish();
        }
    };

    /**
     * When a pattern slide ends, the game moves to state 4, the only state answer accepts, and the
     * animator's hardware layer is disabled.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(android.animation.Animator animation) {
        }

        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            PatternMemoryActivity.this.stateMachine.setValue(4);
            if (PatternMemoryActivity.this.patternPlayer != null) {
                PatternMemoryActivity.this.patternPlayer.disableHardwareLayer();
            }
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
        }
    };

    /**
     * SoundPool reports each sample's load separately, so soundLoaded lets only the first report
     * start a countdown from 3 with no delay.
     */
    private SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId,
                         int status) {
            if (!PatternMemoryActivity.this.soundLoaded) {
                PatternMemoryActivity.this.startCountdown(3, 0);
                PatternMemoryActivity.this.soundLoaded = true;
            }
        }
    };

    /**
     * The same button answers 1 and the different button answers 2.
     */
    private View.OnClickListener sameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryActivity.this.answer(1);
        }
    };

    private View.OnClickListener differentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryActivity.this.answer(2);
        }
    };

    /**
     * Checks the guess against the stored states of the previous and current panels and opens
     * MarkActivity with mark 1 for correct or 2 for wrong under request code 1; the tally happens
     * in onActivityResult. Setting state 5 rejects more taps until the next slide ends. Example:
     * buttonId 2 with differing states gives isCorrect true.
     */
    private void answer(int buttonId) {
        if (this.stateMachine.getValue() != 4) {
            // Wrong state, ignores
            return;
        }
        this.stateMachine.setValue(5);
        // Cancels timer before changing to result display mode
        if (this.roundCount > 15) {
            // roundCount above 15 means this is the fifteenth answer, so the clock stops and
            // elapsedTime stays fixed for the result screen.
            this.cancelTimeTimer();
        }
        // Marks answer
        boolean isCorrect = false;
        // The previous panel is drawn dark by setupRound, so the player answers from memory of it.
        boolean sameAnswer =
                PatternGenerator.sameButtonStates(this.prevButtons, this.currentButtons);
        if (buttonId == 1) {
            isCorrect = sameAnswer;
        } else {
            isCorrect = !sameAnswer;
        }
        Intent intent = null;
        if (isCorrect) {
            this.soundPlayer.playCorrect();
            intent = new Intent(PatternMemoryActivity.this, MarkActivity.class);
            intent.putExtras(MarkArgs.toBundle(1));
        } else {
            this.soundPlayer.playWrong();
            intent = new Intent(PatternMemoryActivity.this, MarkActivity.class);
            intent.putExtras(MarkArgs.toBundle(2));
       }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Resolves a panel button by building its resource id name from panel, difficulty and index
     * and looking it up at run time; prevOrCurrent 1 means the previous panel and any other value
     * the current one. Example: (2, 2, 3) builds "current_push_button3_for_normal".
     */
    protected PatternMemoryPushButton findPushButton(
            int prevOrCurrent, int difficulty, int index) {
        String idName = null;

        if (difficulty == 1) {
            if (prevOrCurrent == 1) {
                idName =
                        String.format(Locale.US, "prev_push_button%d_for_easy", index);
            } else {
                idName =
                        String.format(Locale.US, "current_push_button%d_for_easy", index);
            }
        } else if (difficulty == 2) {
            if (prevOrCurrent == 1) {
                idName =
                        String.format(Locale.US, "prev_push_button%d_for_normal", index);
            } else {
                idName =
                        String.format(Locale.US, "current_push_button%d_for_normal", index);
            }
        } else {
            if (prevOrCurrent == 1) {
                idName =
                        String.format(Locale.US, "prev_push_button%d_for_hard", index);
            } else {
                idName =
                        String.format(Locale.US, "current_push_button%d_for_hard", index);
            }
        }

        // The lookup is by name, so the layout needs an id in this naming pattern for every index
        // of every panel and difficulty.
        int id = BrainFitnessCommon.getResourceId(
                this.getApplicationContext(), this.getPackageName(), idName);
        return (PatternMemoryPushButton) this.findViewById(id);
    }

    /**
     * Builds a fresh random pattern on the current panel, with litCount cells lit. The buttons get
     * their state but are not redrawn; refresh is called later.
     */
    protected ArrayList<PatternMemoryPushButton> createButtons(int gridSize, int litCount){
        ArrayList<PatternMemoryPushButton> buttons = new ArrayList<PatternMemoryPushButton>();

        // Gets random flags for initial setting.
        ArrayList<Boolean> flags =
                PatternGenerator.randomFlags(gridSize, litCount);

        // Creates random color sequence for the grid.
        ArrayList<Integer> colorIds =
                PatternGenerator.generateSequence(gridSize);

        // Index i pairs the i-th flag with the i-th colour, so both generated lists need at least
        // gridSize entries.
        for (int i = 0; i < gridSize; i++) {
            // Buttons come from the current panel (prevOrCurrent 2), so the same views are reused
            // each time this runs.
            PatternMemoryPushButton pushButton =
                    this.findPushButton(2,
                            this.difficulty, i);
            int colorIdInGrid = colorIds.get(i);
            boolean is_light = flags.get(i);
            pushButton.setState(colorIdInGrid, is_light);
            buttons.add(pushButton);
        }

        return buttons;
    }

    /**
     * Changes the current pattern in place and returns the same list. PatternGenerator.randomSide
     * chooses between recolouring one lit button and swapping colour and light between a lit
     * button and another one. Both branches draw from the lit indexes, so the pattern needs at
     * least one lit cell.
     */
    protected ArrayList<PatternMemoryPushButton> shuffleColors(
            ArrayList<PatternMemoryPushButton> current_buttons) {
        // Splits buttons into lighted and non-lighted lists.
        ArrayList<Integer> lighted_indexes = new ArrayList<Integer>();
        ArrayList<Integer> lighted_colors = new ArrayList<Integer>();
        ArrayList<Integer> non_lighted_indexes = new ArrayList<Integer>();
        ArrayList<Integer> non_lighted_colors = new ArrayList<Integer>();
        for (int i = 0; i < current_buttons.size(); i++) {
            PatternMemoryPushButton selected_button = current_buttons.get(i);
            int current_color = selected_button.getColorId();
            if (selected_button.isLit()) {
                lighted_indexes.add(i);
                lighted_colors.add(current_color);
            } else {
                non_lighted_indexes.add(i);
                non_lighted_colors.add(current_color);
            }
        }

        int changed_color = -1;
        // Side 1 changes only one lit button's colour, to what pickUnused returns for the lit
        // colours and that button's own colour.
        if (PatternGenerator.randomSide() == 1) {
            int color_selected_lighted_index = RandomUtil.randomElement(lighted_indexes);
            PatternMemoryPushButton selected_button =
                    current_buttons.get(color_selected_lighted_index);
            changed_color = PatternGenerator.pickUnused(
                    lighted_colors,
                    selected_button.getColorId());
            selected_button.setColorId(changed_color);
        } else {
            // Other side swaps a random lit button with a random unlit one, which moves the light
            // to another cell; with no unlit cells the partner comes from randomIntExcluding over
            // the button indexes, with the lit index as the one excluded.
            int lighted_index = RandomUtil.randomElement(lighted_indexes);
            int non_lighted_index = -1;
            if (non_lighted_indexes.size() > 0) {
                non_lighted_index = RandomUtil.randomElement(non_lighted_indexes);
            } else {
                non_lighted_index = RandomUtil.randomIntExcluding(
                        0, current_buttons.size() - 1, lighted_index);
            }
            PatternMemoryPushButton lighted_button =
                    current_buttons.get(lighted_index);
            int lighted_color = lighted_button.getColorId();
            boolean lighted_on = lighted_button.isLit();
            PatternMemoryPushButton non_lighted_button =
                    current_buttons.get(non_lighted_index);
            int non_lighted_color = non_lighted_button.getColorId();
            boolean non_lighted_on = non_lighted_button.isLit();
            // Both buttons' values were read before any write, so the swap keeps each state.
            lighted_button.setColorId(non_lighted_color);
            lighted_button.setLight(non_lighted_on);
            non_lighted_button.setColorId(lighted_color);
            non_lighted_button.setLight(lighted_on);
        }

        return current_buttons;
    }

    /**
     * Copies the colour and lit flag of each src button onto the dst button at the same index and
     * returns dst; dst must hold at least as many buttons as src.
     */
    protected ArrayList<PatternMemoryPushButton>
        copyButtonStates(ArrayList<PatternMemoryPushButton> src,
        ArrayList<PatternMemoryPushButton> dst) {
        for (int i = 0; i < src.size(); i++) {
            int src_color_id = -1;
            boolean src_on = false;
            PatternMemoryPushButton source_button = src.get(i);
            src_color_id = source_button.getColorId();
            src_on = source_button.isLit();
            PatternMemoryPushButton destination_button = dst.get(i);
            destination_button.setState(src_color_id, src_on);
            dst.add(destination_button);
        }
        return dst;
    }

    /**
     * Counts down by posting itself on the main handler: the first step plays a sound, refreshes
     * the header and shows the overlay, and each step shows its number and schedules the next 900
     * ms later. From (3, 0): "3" at 0 ms, "2" at 900, "1" at 1800, and at 2700 ms count 0 hides
     * the overlay and starts the next round. Each step sets state 2.
     */
    public void startCountdown(final int count, long delay) {
        this.stateMachine.setValue(2);

        this.handler.postDelayed(new Runnable() {
            public void run() {
                int next_count = count-1;
                if (count <= 0) {
                    PatternMemoryActivity.this.countDownLayout.setVisibility(View.GONE);
                    PatternMemoryActivity.this.nextRound();
                    // nextRound has just raised roundCount from 0 to 1, so the clock starts only
                    // on the first round after a reset.
                    if (PatternMemoryActivity.this.roundCount == 1) {
                        PatternMemoryActivity.this.startTimer();
                    }
                } else {
                    if (count == 3) {
                        PatternMemoryActivity.this.soundPlayer.playCountdown();
                        PatternMemoryActivity.this.updateHeader();
                        PatternMemoryActivity.this.countDownLayout.setVisibility(View.VISIBLE);
                    } else {
                        PatternMemoryActivity.this.soundPlayer.playCountdown();
                    }
                    PatternMemoryActivity.this.countDownButton.setText(String.valueOf(count));
                    PatternMemoryActivity.this.startCountdown(next_count, 900);
                }
            }
        }, delay);
    }

    /**
     * After delay ms on a daemon timer, plays the result sound and opens
     * PatternMemoryResultActivity under request code 2 with the difficulty, elapsed time, a total
     * of 15 rounds and the correct and wrong counts. State 6 makes nextRound return at once and
     * changes how onPause and onResume treat the slide.
     */
    public void showResult(long delay) {
        this.cancelResultTimer();
        this.stateMachine.setValue(6);
        this.resultTimer =
                new Timer(true);
        this.resultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the UI work and the activity launch
                // are posted back through handler.
                PatternMemoryActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PatternMemoryActivity.this.soundPlayer.playResult();
                        Intent intent = new Intent(PatternMemoryActivity.this, PatternMemoryResultActivity.class);
                        intent.putExtras(ResultArgs.packResult(
                                PatternMemoryActivity.this.difficulty,
                                PatternMemoryActivity.this.elapsedTime,
                                Integer.valueOf(15),
                                Integer.valueOf(PatternMemoryActivity.this.correctCount),
                                Integer.valueOf(PatternMemoryActivity.this.wrongCount)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PatternMemoryActivity.this.startActivityForResult(intent, 2);
                    }
                });
            }
        }, delay);
    }

    /**
     * Formats milliseconds as seconds plus three millisecond digits: 5007 gives "5.007" and 12345
     * gives "12.345".
     */
    protected void showElapsedTime(long elapsedTime) {
        long seconds = elapsedTime / 1000;
        long millis = elapsedTime % 1000;
        String secondStr = String.valueOf(seconds);
        String millisStr = String.valueOf(millis);
        // Left-pads the millisecond part with zeros to three digits, so 7 becomes "007".
        int zeroPadding = 3 - millisStr.length();
        for (int i = 0; i < zeroPadding; i++) {
            millisStr = "0" + millisStr;
        }
        String timeText = secondStr + "." + millisStr;
        this.processTimeText.setText(timeText);
    }

    public void cancelTimeTimer() {
        if (this.timeTimer != null) {
            this.timeTimer.cancel();
            this.timeTimer = null;
        }
    }

    public void cancelResultTimer() {
        if (this.resultTimer != null) {
            this.resultTimer.cancel();
            this.resultTimer = null;
        }
    }

    /**
     * Returns to state 1 with all counters and the elapsed time at zero, drops any running slide
     * and rebuilds both button lists from the chosen difficulty's panels, each drawn dark. turnOff
     * changes only the drawing, so stored states stay until round 0 sets new ones.
     */
    public void resetGame() {
        this.stateMachine.setValue(1);
        this.roundCount = 0;
        this.correctCount = 0;
        this.wrongCount = 0;
        this.elapsedTime = 0;
        this.answerTypes = new ArrayList<Integer>();
        this.prevButtons = new ArrayList<PatternMemoryPushButton>();
        this.currentButtons = new ArrayList<PatternMemoryPushButton>();
        if (this.patternPlayer != null) {
            this.patternPlayer.cancelAnimation();
            this.patternPlayer = null;
        }
        this.updateHeader();
        int gridSize =
                PatternGenerator.gridSizeFor(this.difficulty);
        for (int i = 0; i < gridSize; i++) {
            PatternMemoryPushButton prevButton =
                    this.findPushButton(1,
                    this.difficulty, i);
            prevButton.turnOff();
            this.prevButtons.add(prevButton);
            PatternMemoryPushButton currentButton =
                    this.findPushButton(2,
                    this.difficulty, i);
            currentButton.turnOff();
            this.currentButtons.add(currentButton);
        }
    }

    /**
     * Restarts the game clock: every 80 ms, starting at once, the timer posts a main-thread update
     * of elapsedTime and its text.
     */
    public void startTimer() {
        this.cancelTimeTimer();
        this.startTime = System.currentTimeMillis();
        this.timeTimer =
                new Timer(true);
        this.timeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                PatternMemoryActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();
                        PatternMemoryActivity.this.elapsedTime = endTime - PatternMemoryActivity.this.startTime;
                        PatternMemoryActivity.this.showElapsedTime(PatternMemoryActivity.this.elapsedTime);
                    }
                });
            }
        }, 0, 80);
    }

    /**
     * Does nothing once the result is pending (state 6). The header is drawn before setupRound and
     * the increment, so it shows the round being set up: setting up with roundCount 1 shows "1 /
     * 15".
     */
    public void nextRound() {
        if (this.stateMachine.getValue() == 6) {
            return;
        }
        this.updateHeader();
        this.setupRound();
        this.roundCount ++;
    }

    /**
     * Request 1 returns from the mark screen: with extras and RESULT_OK, mark 1 counts as correct
     * and any other mark as wrong, and the game then shows the result after the fifteenth answer
     * or starts the next round. Request 2 returns from the result screen and, with extras and
     * RESULT_OK, starts a new game. For either code, no extras or another result code finishes the
     * activity; any other request code is ignored.
     */
    @Override
    protected void onActivityResult(
              int requestCode,
              int resultCode,
              Intent data) {
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        if (requestCode == 2) {
            if (extras != null) {
                if (resultCode == RESULT_OK) {
                    this.resetGame();
                    this.startCountdown(3, 0);
                    return;
                }
            }
        } else if (requestCode == 1) {
            if (extras != null) {
                if (resultCode == RESULT_OK) {
                    int marked = MarkArgs.getMarkType(extras);
                    if (marked == 1) {
                        this.correctCount++;
                    } else {
                        this.wrongCount++;
                    }

                    // roundCount is 16 after the fifteenth answered round.
                    if (this.roundCount > 15) {
                        this.showResult(0);
                    } else {
                        this.nextRound();
                    }
                    return;
                }
            }
        } else {
            return;
        }

        this.finish();
    }

    /**
     * Shows the difficulty name, the elapsed time and progress as "roundCount / 15".
     */
    protected void updateHeader() {
        this.difficultyText.setText(
                BrainFitnessCommon.getDifficultyName(
                this.getApplicationContext(), this.difficulty));
        this.showElapsedTime(this.elapsedTime);
        String set_text = String.format(Locale.US, "%d / %d", this.roundCount,
                15);
        this.setNumText.setText(set_text);
    }

    /**
     * Builds the pattern for the round numbered by roundCount. Current states are copied into the
     * previous panel first, because createButtons and shuffleColors change the current views in
     * place. Round 0 only draws a random first pattern and schedules the next round after 1000 ms;
     * later rounds get a new, kept or shuffled pattern and slide it in.
     */
    protected void setupRound() {
        int lighted_square_count = PatternGenerator.litCellCount(
                this.difficulty, this.roundCount);
        int gridSize =
                PatternGenerator.gridSizeFor(this.difficulty);
        this.prevButtons =
                this.copyButtonStates(this.currentButtons,
                this.prevButtons);
        if (this.roundCount == 0) {
            this.currentButtons =
                    this.createButtons(gridSize, lighted_square_count);
        } else {
            // A lit-cell count that differs from the previous round's forces a new random pattern,
            // recorded as a "different" round (2).
            boolean light_count_changed =
                    (lighted_square_count
						    != PatternGenerator.litCellCount(
                            this.difficulty, this.roundCount - 1));
            if (light_count_changed) {
                this.currentButtons = 
                        this.createButtons(gridSize, lighted_square_count);
                this.answerTypes.add(2);
            } else {
                // When keepsPattern returns true the current pattern is kept unchanged, which makes
                // this a "same" round.
                boolean shall_have_same_pattern =
                        PatternGenerator.keepsPattern(this.answerTypes, this.roundCount);
                if (shall_have_same_pattern) {
                    this.answerTypes.add(1);
                } else {
                    // Shuffling alters the pattern, so the round is recorded as "different" (2).
                    this.currentButtons = this.shuffleColors(this.currentButtons);
                    this.answerTypes.add(2);
                }
            }
        }

        // The previous panel is drawn dark so it must be remembered, while the current panel is
        // drawn from its stored states.
        for (int i = 0; i < gridSize; i++) {
            PatternMemoryPushButton prevButton =
                    this.prevButtons.get(i);
            prevButton.turnOff();
            PatternMemoryPushButton currentButton = this.currentButtons.get(i);
            currentButton.refresh();
        }

        // Round 0 has no slide, so state 4 is not reached and answers are rejected until the first
        // slide ends.
        if (this.roundCount == 0) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    PatternMemoryActivity.this.nextRound();
                }
            }, 1000);
        } else {
            // A new animator is made each round, and its end callback sets state 4 to allow an
            // answer.
            this.patternPlayer = new PatternSlideAnimator(
                    this.getApplicationContext(),
                    this.contentLayout,
                    this.currentPanelLayout,
                    PatternMemoryActivity.this.animationListener);
            this.patternPlayer.startSlide();
            // Resets both answer buttons' background and icon for the new round.
            this.updateAnswerButtons();
        }
    }

    protected void updateAnswerButtons() {
        this.sameButton.setBackgroundResource(R.drawable.metal_small_button);
        this.sameButton.setImageResource(R.drawable.white_check_button);
        this.differentButton.setBackgroundResource(R.drawable.metal_small_button);
        this.differentButton.setImageResource(R.drawable.white_batsu_button);
    }

    /**
     * Reads the stored coin total and shows it in the toolbar.
     */
    protected void updateCoins() {
        int coins = CoinManager.getCoins(getApplicationContext());
        this.coinNumText.setText(String.valueOf(coins));
    }
}
