/*
 * Shows the outcome of one arrow round and records it. onCreate reads the difficulty, elapsed time
 * and counts from the intent extras. It turns them into a score of elapsed seconds plus three
 * seconds per wrong answer and grants coins on first creation. updateResultView then saves the
 * score as today's and all-time best when it is lower than the stored one, and fills in the result
 * views. The buttons go back, open the score graph, hand the same extras back for a retry, or play
 * a rewarded video whose reward opens the roulette screen. Lifecycle callbacks forward pause,
 * resume and destroy to the rewarded ad and refresh the coin count on each resume.
 */
package com.norvolin.android.brainfitness.arrow;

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
import com.norvolin.android.brainfitness.graph.ArrowGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class ArrowResultActivity extends AppCompatActivity {

    private TextView coinTextView = null;

    /**
     * These are set once in onCreate from the intent extras and reused by the retry and graph
     * listeners.
     */
    private Integer difficultyId = null;
    private long elapsedMillis;
    private Integer totalCount = null;
    private Integer rightCount = null;
    private Integer wrongCount = null;

    /**
     * These are derived in onCreate before updateResultView runs. A lower finalScore is better
     * throughout.
     */
    private Float elapsedSeconds = null;
    private Float penaltySeconds = null;
    private Float finalScore = null;
    private Score currentScore = null;

    private ScoreService recordDb = null;
    private BestScoreService bestDb = null;

    private FeedbackPlayer feedbackPlayer = null;
    private RewardedVideoAd rewardedAd = null;
    private AdRequest adRequest = null;
    /**
     * Set by onRewarded, then read and cleared when the video closes, so the roulette opens at
     * most once per earned reward.
     */
    private boolean rewardEarned = false;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener graphClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The graph screen gets the difficulty and this round's Score. The intent carries
            // FLAG_ACTIVITY_CLEAR_TOP, and finish() closes this screen.
            Intent intent = new Intent(ArrowResultActivity.this, ArrowGraphActivity.class);
            intent.putExtras(DifficultyScoreExtras.buildArgs(difficultyId, currentScore));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Retry rebuilds the extras this screen received and returns them with RESULT_OK to
            // the activity that started it.
            intent.putExtras(ResultBundles.createBundle(difficultyId, elapsedMillis, totalCount, rightCount, wrongCount));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener rouletteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The video plays only once one has loaded. Otherwise a dialog says none is available,
            // and nothing else happens.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                String title = getString(R.string.receive_present);
                String message = getString(R.string.reward_video_not_available);
                SpannableString s = new SpannableString(message);

                new MessageDialog(
                        ArrowResultActivity.this,
                        2,
                        title,
                        s,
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
     * Lower scores win. Today's record for type 7 and this difficulty is created from currentScore
     * or lowered to finalScore, and the all-time best is created or lowered with today's date. On
     * AppException an error dialog shows and the display still runs, with any value not yet read
     * left null. For example, today's 42.5 and best 38.0 with finalScore 40.0 lower only today's
     * record.
     */
    protected void updateResultView() {
        String currentDateStr = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // This must match the type given to the Score built in onCreate, or the lookups miss this
        // round's records.
        Integer type = Integer.valueOf(7);
        Float todaysBestScore = null;
        Float bestScore = null;
        try {
            Score todaysBest = recordDb.findScore(type, difficultyId, currentDateStr);
            if (todaysBest == null) {
                recordDb.saveScore(currentScore);
            } else {
                todaysBestScore = todaysBest.getScore();

                if (finalScore < todaysBestScore) {
                    todaysBest.setScore(finalScore);
                    recordDb.saveScore(todaysBest);
                }
            }
            BestScore best = bestDb.findBestScore(type, difficultyId);
            if (best == null) {
                BestScore newBest = new BestScore(type, difficultyId, finalScore, currentDateStr);
                bestDb.saveBestScore(newBest);
            } else {
                bestScore = best.getScore();
                if (finalScore < bestScore) {
                    best.setScore(finalScore);
                    best.setScoreDate(currentDateStr);
                    bestDb.saveBestScore(best);
                }
            }
        } catch (AppException x) {
            DialogUtils.showErrorDialog(ArrowResultActivity.this, x.getErrorMessage(getApplicationContext()));
        }

        // 記録表示
        boolean isUpdatedTodaysBestScore = (todaysBestScore == null) || (finalScore < todaysBestScore);
        // A null stored value means either no earlier record or a read that failed before it, and
        // it counts as an update.
        boolean isUpdatedBestScore = (bestScore == null) || (finalScore < bestScore);

        // The shown best is the lower of the stored best and this score, so a stored 38.0 with
        // finalScore 40.0 shows 38.0.
        bestScore = ((bestScore == null) || (finalScore < bestScore)) ?
                finalScore : bestScore;

        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficultyId);

        String titleFormat = this.getString(R.string.result_title_with_difficulty_format);
        String title = String.format(Locale.US, titleFormat, difficultyName);
        TextView resultTitle = (TextView) findViewById(R.id.result_title_text_view);
        resultTitle.setText(title);


        // コイン数表示
        ((TextView) findViewById(R.id.got_coin_num_text_view)).setText(String.valueOf(10));

        // クリア所要時間数表示
        float elapsedCaption = elapsedMillis / 1000f;
        // Elapsed time is shown without the penalty, so 45200 ms is passed as 45.2.
        String processTimeFormat = this.getString(R.string.process_time_format_with_sec);
        String processTimeText = String.format(Locale.US, processTimeFormat, elapsedCaption);
        ((TextView) findViewById(R.id.process_time_text_view)).setText(processTimeText);

        // 誤り数表示
        String wrongNumFormat = this.getString(R.string.arrow_result_wrong_format);
        // The text receives the wrong count and its penalty, for example 2 and 6.0.
        String wrongText = String.format(Locale.US, wrongNumFormat, wrongCount, penaltySeconds);
        ((TextView) findViewById(R.id.wrong_num_text_view)).setText(wrongText);

        // スコア表示
        String scoreFormat = this.getString(R.string.process_time_format_with_sec);
        String scoreText = String.format(Locale.US, scoreFormat, finalScore);
        // The caption checks below test the all-time best first, so a round that beats both
        // records shows only the best-score caption.
        TextView scoreView = (TextView) findViewById(R.id.score_text_view);
        scoreView.setText(String.valueOf(scoreText));

        // ベストスコア更新されたらタイトルと色も変える
        if (isUpdatedBestScore) {
            ((TextView) findViewById(R.id.score_title_text_view)).setText(R.string.best_score_update);
            ((LinearLayout) findViewById(R.id.score_title_layout)).setBackgroundResource(R.drawable.title_background_yellow);
            scoreView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        } else if (isUpdatedTodaysBestScore) {
            ((TextView) findViewById(R.id.score_title_text_view)).setText(R.string.todays_best_score_update);
            ((LinearLayout) findViewById(R.id.score_title_layout)).setBackgroundResource(R.drawable.title_background_yellow);
            scoreView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }

        // ベストスコア表示
        String bestScoreFormat = this.getString(R.string.process_time_format_with_sec);
        String bestScoreText = String.format(Locale.US, bestScoreFormat, bestScore);
        TextView bestScoreView = (TextView) findViewById(R.id.best_score_text_view);
        bestScoreView.setText(String.valueOf(bestScoreText));
        if (isUpdatedBestScore) {
            bestScoreView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }

        ((Button) findViewById(R.id.score_graph_button)).setOnClickListener(graphClickListener);
        ((Button) findViewById(R.id.retry_button)).setOnClickListener(retryClickListener);
        ((Button) findViewById(R.id.roulette_button)).setOnClickListener(rouletteClickListener);
    }

    protected void loadRewardedAd() {
        // Loading is skipped while a video is already loaded. adRequest must be built before the
        // first call, as onCreate does.
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(
                    getApplicationContext().getString(R.string.admob_reward_unit_id),
                    adRequest
            );
        }
    }

    protected void updateCoinView() {

        // The count is read on every resume, so coin changes made elsewhere appear when this
        // screen returns to the foreground.
        int numberOfCoin = CoinManager.getCoins(getApplicationContext());

        coinTextView.setText(String.valueOf(numberOfCoin));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 全画面表示にするための設定
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 音量キーでメディア音量を制御する
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.arrow_result);
        // admob
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // カウンター値を更新
        TapCounter.getInstance().increment();

        // intentからのデータ取得
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.difficultyId = ResultBundles.getDifficultyId(bundle);
        this.elapsedMillis = ResultBundles.getProcessTime(bundle);
        this.totalCount = ResultBundles.getTotalSetNum(bundle);
        this.rightCount = ResultBundles.getRightSetNum(bundle);
        this.wrongCount = ResultBundles.getWrongSetNum(bundle);

        this.feedbackPlayer = new FeedbackPlayer(getApplicationContext(), null);

        this.recordDb = new ScoreService(getApplicationContext());
        this.bestDb = new BestScoreService(getApplicationContext());

        // For example, 45200 ms with 2 wrong answers gives 45.2 + 6.0 = 51.2 seconds.
        this.elapsedSeconds = elapsedMillis / 1000f;
        this.penaltySeconds = (float) wrongCount * 3.0F;
        this.finalScore = elapsedSeconds + penaltySeconds;
        String currentDateStr = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Built before updateResultView, which saves it when no record exists for today.
        currentScore = new Score(Integer.valueOf(7), difficultyId, finalScore, currentDateStr);


        // Ten coins are granted when this screen is first created, not when it is recreated. The
        // result view shows the same fixed 10, so keep both in step.
        if (savedInstanceState == null)
            CoinManager.addTenCoins(getApplicationContext());

        // coinTextView must be found here, before the first onResume calls updateCoinView.
        coinTextView = (TextView) findViewById(R.id.toolbar_coin_num_text);

        ((LinearLayout) findViewById(R.id.toolbar_back_button_layout)).setOnClickListener(backClickListener);

        // 記録表示
        updateResultView();

        // バナー広告表示
        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerAdRequest);

        // Created after updateResultView wires the roulette button. That listener reads rewardedAd
        // only when clicked, after onCreate has finished.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The roulette opens only when onRewarded fired for this video, and the flag is
                // reset after starting it. Another video is requested whether or not a reward was
                // earned.
                if (rewardEarned) {
                    Intent i = new Intent(ArrowResultActivity.this, RouletteActivity.class);
                    Bundle bundle = RouletteArgs.createEmpty();
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    rewardEarned = false;
                }
                loadRewardedAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        // Built before loadRewardedAd, which passes it to loadAd. The banner uses its own request.
        adRequest = new AdRequest.Builder().build();
        loadRewardedAd();

        AnalyticsLogger l = new AnalyticsLogger(getApplicationContext());

        l.logContentSelect(this, difficultyId);
    }

    @Override
    public void onDestroy() {

        rewardedAd.destroy(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // The ad is paused before super.onPause. In onResume it is resumed only after
        // super.onResume and the coin refresh.
        rewardedAd.pause(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateCoinView();

        rewardedAd.resume(this);
    }
}
