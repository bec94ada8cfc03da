/*
 * Scores a finished focus round from the elapsed time and miss count handed over by FocusActivity,
 * and fills the result screen. The score is seconds plus 0.5 per miss, and lower is better: it is
 * stored as today's record or the all-time best when it beats them. onCreate computes the score
 * and awards coins, then showResult reads and writes the score services and binds the buttons.
 * Retry returns RESULT_OK to FocusActivity, and the graph button opens FocusGraphActivity. The
 * roulette button plays a rewarded video, and RouletteActivity opens when that video closes after
 * a reward.
 */
package com.norvolin.android.brainfitness.focus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.MenuItem;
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
import com.norvolin.android.brainfitness.graph.FocusGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class FocusResultActivity extends AppCompatActivity {
    private TextView coinText = null;
    
    private Integer difficulty = null;   //!< Difficulty level
    private long gameTime;  //!< Game time
    private int wrongCount; //!< Miss count

    /**
     * Record for this run, built in onCreate. It is saved as today's entry when none exists, and
     * is passed to the graph screen.
     */
    private Score scoreRecord = null;  //!< Score
    
    private ScoreService scoreDao = null;   //!< スコア保存用のデータベース
    private BestScoreService bestScoreDao = null;   //!< ベストスコア保存用のデータベース
    private FocusFeedback soundPlayer = null;   //!< サウンド管理

    private Float seconds = null;  //!< 経過時間(秒)
    private Float wrongPenalty = null;    //!< 間違い回数によるペナルティ
    /**
     * seconds plus wrongPenalty; every comparison in showResult treats the smaller value as
     * better.
     */
    private Float score = null;

    private RewardedVideoAd rewardedAd = null;
    private AdRequest adRequest = null;
    /**
     * Set by onRewarded and consumed in onRewardedVideoAdClosed, so the roulette opens only when a
     * rewarded video closes.
     */
    private boolean rewardPending = false;


    /**
     * Finishing without setResult leaves the default RESULT_CANCELED, which makes FocusActivity
     * close as well.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Hands the difficulty and this run's record to the graph screen, then closes this one.
     */
    private View.OnClickListener graphClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent(FocusResultActivity.this, FocusGraphActivity.class);
            intent.putExtras(DifficultyScoreExtras.buildArgs(difficulty, scoreRecord));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };


    /**
     * もう一度チャレンジボタン
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent();
            // FocusActivity checks only for RESULT_OK and non-null extras, then resets and counts
            // down again.
            intent.putExtras(FocusArgs.newArgs(difficulty, gameTime, wrongCount));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };


    /**
     * ルーレットへ行くボタン
     */
    private View.OnClickListener rouletteClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            // The ad may still be loading or may have failed to load; in that case a dialog says
            // the video is not available.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                String title = FocusResultActivity.this.getString(R.string.receive_present);
                String message = FocusResultActivity.this.getString(R.string.reward_video_not_available);
                new MessageDialog(FocusResultActivity.this,
                        2,
                        title,
                        new SpannableString(message),
                        R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        }
    };


    /**
     * 結果を表示する.
     */
    protected void showResult() {
        // Same yyyy-MM-dd key as the record built in onCreate, so the lookup finds records from
        // the same day.
        String currentDateString = DateUtils.formatCurrentDate("yyyy-MM-dd");

        Float todayBestScore = null;
        Float allTimeBestScore = null;


        try {
            // When nothing is stored for today, this run becomes today's record, and
            // todayBestScore stays null, which counts as an update below.
            Score todayScore = scoreDao.findScore(3, difficulty, currentDateString);
            if (todayScore == null) {
                scoreDao.saveScore(this.scoreRecord);
                todayBestScore = null;
            } else {
                todayBestScore = todayScore.getScore();
                // Example: stored 14.2 and this run 13.845, so the stored record is lowered. An
                // equal score is not an improvement.
                if (this.score < todayBestScore) {
                    todayScore.setScore(this.score);
                    scoreDao.saveScore(todayScore);
                }
            }


            // The all-time best follows the same rule and also records the date of the improving
            // run.
            BestScore best = bestScoreDao.findBestScore(3, difficulty);
            if (best == null) {
                best = new BestScore(3, difficulty, score, currentDateString);
                bestScoreDao.saveBestScore(best);
            } else {
                allTimeBestScore = best.getScore();
                if (score < allTimeBestScore) {
                    best.setScore(score);
                    best.setScoreDate(currentDateString);
                    bestScoreDao.saveBestScore(best);
                }
            }

        } catch (AppException e) {
            // On a storage error a dialog is shown, but the screen is still filled from whatever
            // values were read before the failure.
            DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
        }


        // The comparisons use the bests read before any save, so a run that just replaced them
        // still counts as an update.
        boolean updatedTodayBest = ((todayBestScore == null) || (score < todayBestScore));

        boolean updatedAllTimeBest = ((allTimeBestScore == null) || (score < allTimeBestScore));
        // When this run is the new best, the best label shows its score.
        if (updatedAllTimeBest) {
            allTimeBestScore = score;
        }

        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficulty);


        TextView titleText = (TextView)findViewById(R.id.result_title_text_view);
        String titleFormat = getString(R.string.result_title_with_difficulty_format);
        String title = String.format(Locale.US, titleFormat, difficultyName);
        titleText.setText(title);


        TextView gotCoinText = (TextView)findViewById(R.id.got_coin_num_text_view);
        // The displayed amount is fixed at 10. The coins themselves are added by
        // CoinManager.addTenCoins in onCreate.
        gotCoinText.setText(String.valueOf(10));


        TextView timeText = (TextView)findViewById(R.id.process_time_text_view);
        // Example: 12345 ms gives 12.345. Locale.US keeps a dot as the decimal separator in every
        // formatted value here.
        float time = (float)gameTime / 1000f;
        String timeFormat = getString(R.string.process_time_format_with_sec);
        String timeTitle = String.format(Locale.US, timeFormat, time);
        timeText.setText(timeTitle);

        TextView wrongText = (TextView)findViewById(R.id.wrong_num_text_view);
        String wrongFormat = getString(R.string.focus_result_wrong_format);
        // Shows the miss count and its penalty, for example 3 misses and 1.5.
        String wrong = String.format(Locale.US, wrongFormat, wrongCount, wrongPenalty);
        wrongText.setText(wrong);


        TextView scoreTitle = (TextView)findViewById(R.id.score_title_text_view);
        String scoreFormat = getString(R.string.process_time_format_with_sec);
        String scoreString = String.format(Locale.US, scoreFormat, score);
        TextView scoreText = (TextView)findViewById(R.id.score_text_view);
        scoreText.setText(scoreString);
        // The all-time message takes precedence over today's. With neither, the layout's defaults
        // stay.
        if (updatedAllTimeBest) {
            scoreTitle.setText(R.string.best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout)findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            scoreText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        } else if (updatedTodayBest) {
            scoreTitle.setText(R.string.todays_best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout)findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            scoreText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }


        TextView bestScoreText = (TextView)findViewById(R.id.best_score_text_view);
        String bestFormat = getString(R.string.process_time_format_with_sec);
        String bestString = String.format(Locale.US, bestFormat, allTimeBestScore);
        bestScoreText.setText(bestString);
        if (updatedAllTimeBest) {
            bestScoreText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }

        Button graphButton = (Button)findViewById(R.id.score_graph_button);
        graphButton.setOnClickListener(graphClickListener);

        Button retryButton = (Button)findViewById(R.id.retry_button);
        retryButton.setOnClickListener(retryClickListener);

        Button rouletteButton = (Button)findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(rouletteClickListener);
    }


    /**
     * Skips the request while an ad is already loaded. It is called at start and after each video
     * closes, so a video can be ready for the next tap.
     */
    protected void loadRewardAd() {
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(getApplicationContext().getString(R.string.admob_reward_unit_id), adRequest);
        }
    }


    protected void showCoinCount() {
        Context context = this.getApplicationContext();
        int coins = CoinManager.getCoins(context);
        coinText.setText(String.valueOf(coins));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.focus_result);

        MobileAds.initialize(FocusResultActivity.this, getApplicationContext().getString(R.string.admob_app_id));

        TapCounter tapCounter = TapCounter.getInstance();
        tapCounter.increment();

        Bundle extras = getIntent().getExtras();
        difficulty = FocusArgs.getDifficultyId(extras);
        gameTime = FocusArgs.getProcessTime(extras);
        wrongCount = FocusArgs.getWrongNum(extras);

        soundPlayer = new FocusFeedback(getApplicationContext(), null);
        scoreDao = new ScoreService(getApplicationContext());
        bestScoreDao = new BestScoreService(getApplicationContext());

        // Example: 12345 ms and 3 misses give 12.345 + 1.5 = 13.845.
        this.seconds = (float)gameTime / 1000f;
        this.wrongPenalty = (float)wrongCount * 0.5f;
        this.score = this.seconds + this.wrongPenalty;
        String currentDateString = DateUtils.formatCurrentDate("yyyy-MM-dd");
        scoreRecord = new Score(3, difficulty, score, currentDateString);

        // A recreated activity receives a saved state, so the ten coins are awarded only on the
        // first creation of this screen.
        if (savedInstanceState == null)
            CoinManager.addTenCoins(getApplicationContext());

        coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);

        LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(backClickListener);

        // showResult needs difficulty, score and scoreRecord set above, and the layout already in
        // place.
        showResult();

        AdView adView = (AdView)findViewById(R.id.ad_view);
        // This local request is for the banner; the rewarded ad uses the field set further down.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Only marks the reward; the roulette opens once the video is closed.
                rewardPending = true;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The flag is cleared after starting the roulette, so a later close without a
                // reward does not open it again.
                if (rewardPending) {
                    Intent intent = new Intent(FocusResultActivity.this, RouletteActivity.class);
                    intent.putExtras(RouletteArgs.createEmpty());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    rewardPending = false;
                }
                // Requests the next video after every close, rewarded or not.
                loadRewardAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // Must be set before loadRewardAd, which passes this field.
        this.adRequest = new AdRequest.Builder().build();
        loadRewardAd();


        AnalyticsLogger tracker = new AnalyticsLogger(getApplicationContext());
        tracker.logContentSelect(FocusResultActivity.this, difficulty);

        return;
    }


    @Override
    public void onDestroy() {
        // The rewarded ad follows the activity lifecycle through pause, resume and destroy.
        rewardedAd.destroy(this);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // オプションメニューの「戻る」キーが押下された場合の処理
                finish();
                break;
            default:
        }
        return true;
    }


    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        showCoinCount();
        rewardedAd.resume(this);
    }
}
