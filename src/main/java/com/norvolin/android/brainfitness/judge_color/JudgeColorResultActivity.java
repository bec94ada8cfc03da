/*
 * Shows the outcome of one colour-judging run and records it. onCreate reads the run's figures
 * from the intent extras and turns them into a score where lower is better. It then grants coins
 * on first creation and calls showResult, which updates the daily and all-time best records and
 * fills the screen. The buttons leave the screen in different ways: back just finishes, the graph
 * button opens the score graph, retry hands the figures back as the activity result, and the
 * roulette button shows a rewarded video. That video's close callback opens the roulette once the
 * reward has been earned.
 */
package com.norvolin.android.brainfitness.judge_color;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norvolin.android.brainfitness.AppException;
import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.database.BestScore;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.DifficultyEntityExtras;
import com.norvolin.android.brainfitness.graph.JudgeColorGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class JudgeColorResultActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Toolbar coin total, refreshed on each resume.
     */
    private TextView coinNumText = null;
    private Integer difficultyId = null;
    private Integer totalSetNum = null;
    private Integer rightSetNum = null;
    private Integer wrongSetNum = null;
    /**
     * Run duration in milliseconds as passed in; processTimeSec holds the same value in seconds.
     */
    private long processTime;
    private Float processTimeSec = null;
    private Float wrongPenalty = null;
    /**
     * Seconds taken plus five seconds per wrong answer; smaller is better throughout showResult.
     */
    private Float score = null;
    private Score currentRecord = null;
    private ScoreService dailyRecordDao = null;
    private BestScoreService bestRecordDao = null;
    private FeedbackPlayer feedbackPlayer = null;
    private RewardedVideoAd rewardedAd = null;
    private AdRequest adRequest = null;
    /**
     * Set by onRewarded and consumed by onRewardedVideoAdClosed, so the roulette opens only after
     * a video that actually paid out.
     */
    private boolean rewardGranted = false;

    private View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener graphListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(JudgeColorResultActivity.this, JudgeColorGraphActivity.class);
            // Passes the difficulty and this run's record to the graph screen.
            Bundle args = DifficultyEntityExtras.buildArgs(difficultyId, currentRecord);
            intent.putExtras(args);
            // CLEAR_TOP closes any activities above an existing graph screen in the task, and this
            // screen also finishes so back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            // Returns the same figures this screen received; setResult only reaches an activity
            // that started this one for a result.
            Bundle args = ResultExtras.packResult(difficultyId, processTime, totalSetNum, rightSetNum, wrongSetNum);
            intent.putExtras(args);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    private View.OnClickListener rouletteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the video only when one has finished loading; otherwise a dialog says no video
            // is available and nothing else happens.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                String title = getString(R.string.receive_present);
                String message = getString(R.string.reward_video_not_available);
                SpannableString spannable = new SpannableString(message);
                new MessageDialog(JudgeColorResultActivity.this, 2, title, spannable, R.string.close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    };


    /**
     * Compares the score with the stored records for game id 10 and this difficulty, saving
     * wherever it improves, then fills in the result views and wires the buttons. It is called
     * once from onCreate after score and currentRecord are set.
     */
    protected void showResult() {
        String currentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
        Float todaysBest = null;
        Float currentBest = null;
        try {
            // The daily record is looked up by today's date; if there is none yet, the current
            // record becomes today's, and otherwise it is replaced only by a strictly lower score.
            Score dailyRecordEntity = dailyRecordDao.findScore(10, difficultyId, currentDate);
            if (dailyRecordEntity == null) {
                dailyRecordDao.saveScore(currentRecord);
            } else {
                todaysBest = dailyRecordEntity.getScore();
                if (score < todaysBest) {
                    dailyRecordEntity.setScore(score);
                    dailyRecordDao.saveScore(dailyRecordEntity);
                }
            }
            // The all-time best follows the same rule and also stores the date it was set.
            BestScore bestRecordEntity = bestRecordDao.findBestScore(10, difficultyId);
            if (bestRecordEntity == null) {
                BestScore newBestRecordEntity = new BestScore(10, difficultyId, score, currentDate);
                bestRecordDao.saveBestScore(newBestRecordEntity);
            } else {
                currentBest = bestRecordEntity.getScore();
                if (score < currentBest) {
                    bestRecordEntity.setScore(score);
                    bestRecordEntity.setScoreDate(currentDate);
                    bestRecordDao.saveBestScore(bestRecordEntity);
                }
            }
        } catch (AppException e) {
            // On a storage error a dialog is shown, and any best not yet read stays null, so the
            // checks below treat the run as a new best.
            DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
        }
        boolean isTodaysBest = false;
        // A tie does not count as an update: for example, 22.0 against a stored 22.0 leaves both
        // flags false and the header unchanged.
        if (todaysBest == null || score < todaysBest) {
            isTodaysBest = true;
        }
        boolean isBest = false;
        if (currentBest == null || score < currentBest) {
            // When this run is the best, currentBest takes the new score so the best-score line
            // shows it.
            currentBest = score;
            isBest = true;
        }
        String difficulty = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficultyId);

        String titleFormat = getString(R.string.result_title_with_difficulty_format);
        String title = String.format(Locale.US, titleFormat, difficulty);
        TextView titleText = (TextView) findViewById(R.id.result_title_text_view);
        titleText.setText(title);

        // Displays ten coins, matching the fixed grant made in onCreate.
        int coinNum = 10;
        TextView gotCoinNumText = (TextView) findViewById(R.id.got_coin_num_text_view);
        gotCoinNumText.setText(String.valueOf(coinNum));
        String processTimeFormat = getString(R.string.process_time_format_with_sec);
        String processTimeText = String.format(Locale.US, processTimeFormat, processTimeSec);
        TextView processTimeTextView = (TextView) findViewById(R.id.process_time_text_view);
        processTimeTextView.setText(processTimeText);
        String wrongLabelFormat = getString(R.string.judge_color_result_wrong_format);
        String wrongText = String.format(Locale.US, wrongLabelFormat, wrongSetNum, wrongPenalty);
        TextView wrongNumTextView = (TextView) findViewById(R.id.wrong_num_text_view);
        wrongNumTextView.setText(wrongText);
        // The score and the best score reuse the seconds format used for the time.
        String scoreFormat = getString(R.string.process_time_format_with_sec);
        String scoreText = String.format(Locale.US, scoreFormat, score);
        TextView scoreTextView = (TextView) findViewById(R.id.score_text_view);
        scoreTextView.setText(scoreText);
        // The all-time best takes priority over today's best when choosing the header text; both
        // use the yellow highlight.
        if (isBest) {
            TextView scoreTitleText = (TextView) findViewById(R.id.score_title_text_view);
            scoreTitleText.setText(R.string.best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            scoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        } else if (isTodaysBest) {
            TextView scoreTitleText = (TextView) findViewById(R.id.score_title_text_view);
            scoreTitleText.setText(R.string.todays_best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            scoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }
        String bestScoreFormat = getString(R.string.process_time_format_with_sec);
        String bestScoreText = String.format(Locale.US, bestScoreFormat, currentBest);
        TextView bestScoreTextView = (TextView) findViewById(R.id.best_score_text_view);
        bestScoreTextView.setText(bestScoreText);
        if (isBest) {
            bestScoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }
        Button graphButton = (Button) findViewById(R.id.score_graph_button);
        graphButton.setOnClickListener(graphListener);
        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(retryListener);
        Button rouletteButton = (Button) findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(rouletteListener);
    }

    /**
     * Skips the request if a video is already loaded; it reads the adRequest field, so it must run
     * after that field is set.
     */
    protected void loadRewardedAd() {
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(getApplicationContext().getString(R.string.admob_reward_unit_id),
                    adRequest);
        }
    }

    /**
     * Reads the stored coin total; it runs on every resume so the toolbar reflects coins changed
     * while another screen was in front.
     */
    protected void updateCoinNum() {
        int coinNum = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coinNum));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is in front.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.judge_color_result);
        // MobileAds is initialised before the banner and the rewarded ad below are requested.
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));


        TapCounter.getInstance().increment();
        Intent starter = getIntent();
        // Extras are read with the ResultExtras keys, the same ones that retry packs back.
        Bundle args = starter.getExtras();
        this.difficultyId = ResultExtras.unpackDifficultyId(args);
        processTime = ResultExtras.unpackProcessTime(args);
        totalSetNum = ResultExtras.unpackTotalSetNum(args);
        rightSetNum = ResultExtras.unpackRightSetNum(args);
        wrongSetNum = ResultExtras.unpackWrongSetNum(args);
        this.feedbackPlayer = new FeedbackPlayer(getApplicationContext(), null);
        // Daily and all-time record stores used by showResult.
        this.dailyRecordDao = new ScoreService(getApplicationContext());
        this.bestRecordDao = new BestScoreService(getApplicationContext());
        // Worked example: 12345 ms with 2 wrong answers gives 12.345 s plus a 10.0 s penalty, so
        // the score is 22.345.
        processTimeSec = processTime / 1000f;
        wrongPenalty = wrongSetNum * 5.0f;
        score = processTimeSec + wrongPenalty;
        String currentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Game id 10 and today's date match the keys that showResult uses for lookups.
        this.currentRecord = new Score(10, difficultyId, score, currentDate);
        // Coins are granted on the first creation, not on a recreation, and not per saved record.
        if (savedInstanceState == null)
            CoinManager.addTenCoins(getApplicationContext());
        // coinNumText must be found here, before onResume calls updateCoinNum.
        this.coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(finishListener);
        showResult();

        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The rewarded ad must exist before onPause, onResume and onDestroy, which all forward to
        // it.
        this.rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        this.rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only marks the reward. The roulette opens in onRewardedVideoAdClosed() so it does not start while the
                // video is still showing.
                rewardGranted = true;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardGranted) {
                    Intent intent = new Intent(JudgeColorResultActivity.this, RouletteActivity.class);
                    Bundle args = RouletteArgs.createEmpty();
                    intent.putExtras(args);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Clearing the flag stops a later close without a reward from opening the
                    // roulette again.
                    rewardGranted = false;
                }
                // Reloads after every onRewardedVideoAdClosed() call, whether or not a reward was earned.
                loadRewardedAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }
        });
        // Assigned before the first loadRewardedAd call, which reads this field.
        this.adRequest = new AdRequest.Builder().build();
        loadRewardedAd();
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficultyId);
    }

    @Override
    public void onDestroy() {
        // Lifecycle calls are forwarded to the rewarded ad so it pauses, resumes and releases
        // along with the activity.
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCoinNum();
        rewardedAd.resume(this);
    }
}
