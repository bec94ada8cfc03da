/*
 * Shows the outcome of one finished round. It reads the counts and elapsed time from the launching
 * intent and turns them into a score where lower is better. That score is recorded as today's and
 * the all-time result for game id 4 and the given difficulty, and the result views are filled in.
 * It also credits ten coins on a fresh start, shows a banner ad, and keeps a rewarded video loaded
 * whose granted reward opens the roulette screen. The buttons close the screen, return the round
 * to the caller for a retry, or open the score graph.
 */
package com.norvolin.android.brainfitness.plus;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.norvolin.android.brainfitness.graph.GameArgsExtras;
import com.norvolin.android.brainfitness.graph.PlusGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class PlusResultActivity extends AppCompatActivity {
    private TextView coinText = null;
    private Integer difficulty = null;
    private Integer totalSetNum = null;
    private Integer rightSetNum = null;
    private Integer wrongSetNum = null;
    private Integer passSetNum = null;
    /**
     * Elapsed time in milliseconds; onCreate and showResult divide it by 1000 to get seconds.
     */
    private long processTime;
    private Float processSeconds = null;
    private Float wrongScore = null;
    private Float passScore = null;
    private Float totalScore = null;
    /**
     * Built in onCreate from this run's total. It is saved as today's record when none exists and
     * is passed to the graph screen.
     */
    private Score dailyRecord = null;
    private ScoreService dailyRecordDao = null;
    private BestScoreService bestRecordDao = null;
    private SoundFeedback soundFeedback = null;
    private RewardedVideoAd rewardedAd = null;
    private AdRequest adRequest = null;
    private boolean rewardGranted = false;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Opens the graph with the difficulty and this run's record, then finishes so this screen is
     * no longer on the back stack.
     */
    private View.OnClickListener graphClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PlusResultActivity.this, PlusGraphActivity.class);

            Bundle args = GameArgsExtras.buildArgs(difficulty, dailyRecord);
            intent.putExtras(args);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    };

    /**
     * Repacks the round's values with ResultExtras and returns them as RESULT_OK before finishing.
     * The launcher receives them only if it started this screen for a result.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle resultArgs = ResultExtras.packResult(difficulty, processTime, totalSetNum, rightSetNum, wrongSetNum, passSetNum);
            intent.putExtras(resultArgs);

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener rouletteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Plays the video only once it has loaded. Otherwise a dialog shows the
            // reward_video_not_available message, and its button only dismisses it.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                String title = getString(R.string.receive_present);
                String message = getString(R.string.reward_video_not_available);
                SpannableString spannedMessage = new SpannableString(message);
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                MessageDialog dialog = new MessageDialog(PlusResultActivity.this,
                        2,
                        title,
                        spannedMessage,
                        R.string.close,
                        positiveListener);

                dialog.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Lets the volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.plus_result);

        // The ads SDK is initialized before the banner and rewarded ads below are requested.
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        TapCounter.getInstance().increment();

        // Values come from extras packed with ResultExtras. A missing wrong or pass count is null
        // and fails on unboxing in the score arithmetic below.
        Bundle results = this.getIntent().getExtras();
        difficulty = ResultExtras.getDifficulty(results);
        processTime = ResultExtras.getProcessTime(results);
        totalSetNum = ResultExtras.getTotalSetNum(results);
        rightSetNum = ResultExtras.getRightSetNum(results);
        wrongSetNum = ResultExtras.getWrongSetNum(results);
        passSetNum = ResultExtras.getPassSetNum(results);

        soundFeedback = new SoundFeedback(getApplicationContext(), null);
        dailyRecordDao = new ScoreService(getApplicationContext());
        bestRecordDao = new BestScoreService(getApplicationContext());

        // Each wrong or passed set adds 7.5 seconds to the elapsed time. For example, 42300 ms
        // with 2 wrong and 1 pass gives 42.3 + 15 + 7.5 = 64.8.
        processSeconds = (float) processTime / 1000.0f;
        wrongScore = wrongSetNum * 7.5f;
        passScore = passSetNum * 7.5f;
        totalScore = processSeconds + wrongScore + passScore;

        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Game id 4 and the same date pattern match the lookups in showResult, so today's record
        // is found again.
        dailyRecord = new Score(4, difficulty, totalScore, today);

        // Coins are added only on a fresh start, so a recreation with saved state does not pay
        // twice.
        if (savedInstanceState == null)
            CoinManager.addTenCoins(getApplicationContext());

        // Looked up here because onResume writes the coin count into it after onCreate returns.
        coinText = (TextView) findViewById(R.id.toolbar_coin_num_text);

        LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(backClickListener);

        // showResult uses the counts, score, dailyRecord and both services set above, so it must
        // run after them.
        showResult();

        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);

        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // Only onRewarded and onRewardedVideoAdClosed act; the other callbacks are left empty.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoCompleted() {
                // Nothing to do
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Nothing to do
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // rewardGranted is set only in the onRewarded callback and consumed here. It is
                // cleared after starting the roulette so one grant opens it once.
                if (rewardGranted) {
                    Intent intent = new Intent(PlusResultActivity.this, RouletteActivity.class);
                    Bundle args = RouletteArgs.createEmpty();
                    intent.putExtras(args);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    rewardGranted = false;
                }

                // Loads the next ad after every close, granted or not, so the roulette
                // button has one ready.
                loadRewardAd();
            }

            @Override
            public void onRewardedVideoStarted() {
                // Nothing to do
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Nothing to do
            }

            @Override
            public void onRewarded(RewardItem rb) {
                rewardGranted = true;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int err) {
                // Nothing to do
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // Nothing to do
            }
        });

        // Built before the first loadRewardAd call and reused by every later load, including the
        // reload after each close.
        adRequest = new AdRequest.Builder().build();

        loadRewardAd();

        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficulty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so the toolbar shows the stored count again after returning
        // from another screen.
        refreshCoinCount();

        rewardedAd.resume(this);
    }

    @Override
    public void onPause() {
        // The rewarded ad is resumed after super, but paused and destroyed before super.
        rewardedAd.pause(this);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        rewardedAd.destroy(this);

        super.onDestroy();
    }

    /**
     * Reads the stored coin total and writes it into the toolbar text.
     */
    protected void refreshCoinCount() {
        int coins = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(coins));
    }

    /**
     * Today's record and the all-time best are each created when absent, or overwritten when the
     * new total is lower; the best record also takes today's date. On an AppException an error
     * dialog appears. Any of todayBest and bestScore not yet read stay null, so the labels below
     * treat the run as a new record.
     */
    protected void showResult() {
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");

        Float todayBest = null;
        Float bestScore = null;
        try {
            Score dailyRec = dailyRecordDao.findScore(4, difficulty, today);
            if (dailyRec == null) {
                dailyRecordDao.saveScore(dailyRecord);
            } else {
                todayBest = dailyRec.getScore();
                if (totalScore < todayBest) {
                    dailyRec.setScore(totalScore);
                    dailyRecordDao.saveScore(dailyRec);
                }
            }

            BestScore bestRecord = bestRecordDao.findBestScore(4, difficulty);
            if (bestRecord == null) {
                BestScore newBestRecord = new BestScore(4,
                        difficulty,
                        totalScore,
                        today);

                bestRecordDao.saveBestScore(newBestRecord);
            } else {
                bestScore = bestRecord.getScore();

                if (totalScore < bestScore) {
                    bestRecord.setScore(totalScore);
                    bestRecord.setScoreDate(today);

                    bestRecordDao.saveBestScore(bestRecord);
                }
            }
        } catch (AppException e) {
            String message = e.getErrorMessage(getApplicationContext());

            DialogUtils.showErrorDialog(this, message);
        }

        // Check if today's best score updated
        boolean isTodaysBest = false;
        // Having no record for today counts as a new daily best. A stored 70.0 against 64.8 also
        // counts, but an equal score does not.
        if (todayBest == null) {
            isTodaysBest = true;
        } else if (totalScore < todayBest) {
            isTodaysBest = true;
        }

        // Check if best score updated
        // When this run is the best, bestScore is set to it so the best line shows the same value
        // as the score line.
        boolean todaysScoreIsBest = false;
        if (bestScore == null) {
            todaysScoreIsBest = true;
            bestScore = totalScore;
        } else if (totalScore < bestScore) {
            todaysScoreIsBest = true;
            bestScore = totalScore;
        }

        // Show result
        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficulty);
        String formatString = this.getString(R.string.result_title_with_difficulty_format);
        String title = String.format(Locale.US, formatString, difficultyName);
        TextView titleText = (TextView) findViewById(R.id.result_title_text_view);
        titleText.setText(title);

        TextView gotCoinNumText = (TextView) findViewById(R.id.got_coin_num_text_view);
        // Shows 10 to match the coins credited in onCreate, even on a recreated screen where no
        // coins were added.
        gotCoinNumText.setText(String.valueOf(10));

        float fprocessSecond = (float) processTime / 1000;
        formatString = this.getString(R.string.process_time_format_with_sec);
        String processTimeStr = String.format(Locale.US, formatString, fprocessSecond);
        TextView processTimeText = (TextView) findViewById(R.id.process_time_text_view);
        processTimeText.setText(processTimeStr);

        formatString = this.getString(R.string.plus_result_wrong_and_pass_format);
        // Wrong and passed sets share one count and a combined penalty; 2 wrong and 1 pass show 3
        // and 22.5.
        int wrongAndPassNum = wrongSetNum + passSetNum;
        float wrongAndPassScore = wrongScore + passScore;
        String wrongAndPassStr = String.format(Locale.US, formatString, wrongAndPassNum, wrongAndPassScore);
        TextView wrongAndPassText = (TextView) findViewById(R.id.wrong_and_pass_num_text_view);
        wrongAndPassText.setText(wrongAndPassStr);

        formatString = this.getString(R.string.process_time_format_with_sec);
        String scoreStr = String.format(Locale.US, formatString, totalScore);
        TextView score = (TextView) findViewById(R.id.score_text_view);
        score.setText(scoreStr);
        // The all-time label takes precedence; when both apply, only best_score_update is shown.
        if (todaysScoreIsBest) {
            TextView scoreTitle = (TextView) findViewById(R.id.score_title_text_view);
            scoreTitle.setText(R.string.best_score_update);

            LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);

            int textColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow);
            score.setTextColor(textColor);
        } else if (isTodaysBest) {
            TextView scoreTitle = (TextView) findViewById(R.id.score_title_text_view);
            scoreTitle.setText(R.string.todays_best_score_update);

            LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);

            int textColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow);
            score.setTextColor(textColor);
        }

        formatString = this.getString(R.string.process_time_format_with_sec);
        // Uses the same seconds pattern as the time and score lines.
        String bestScoreStr = String.format(Locale.US, formatString, bestScore);
        TextView bestScoreText = (TextView) findViewById(R.id.best_score_text_view);
        bestScoreText.setText(bestScoreStr);

        if (todaysScoreIsBest) {
            int textColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow);
            bestScoreText.setTextColor(textColor);
        }

        // Listeners are attached here, so the buttons do nothing until showResult has run.
        Button graphButton = (Button) findViewById(R.id.score_graph_button);
        graphButton.setOnClickListener(graphClickListener);

        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(retryClickListener);

        Button rouletteButton = (Button) findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(rouletteClickListener);
    }

    /**
     * Requests a new reward ad only when isLoaded() is false, so an ad already held is not replaced.
     */
    protected void loadRewardAd() {
        if (!rewardedAd.isLoaded()) {
            String admobId = getApplicationContext().getString(R.string.admob_reward_unit_id);
            rewardedAd.loadAd(admobId,
                    adRequest);
        }
    }
}
