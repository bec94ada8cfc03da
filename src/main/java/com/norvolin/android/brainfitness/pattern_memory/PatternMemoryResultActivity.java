/*
 * Shows the outcome of one pattern-memory run. onCreate reads the run's difficulty, elapsed
 * milliseconds and set counts from the launch extras and turns them into a score in seconds with a
 * three-second penalty for each wrong set. It then grants ten coins and calls showResults, which
 * stores the run as today's or the all-time record under the fixed id 5 when it is lower, and
 * fills in the screen. A lower score is better throughout. The buttons lead to the graph, to a
 * retry that hands the same results back to the caller, or to a roulette that opens only after a
 * rewarded video grants its reward.
 */
package com.norvolin.android.brainfitness.pattern_memory;

import android.app.Activity;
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
import com.norvolin.android.brainfitness.graph.PatternMemoryGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class PatternMemoryResultActivity extends AppCompatActivity {
    private TextView coinText = null;

    private Integer difficultyId = null;
    /**
     * The run's elapsed time in milliseconds as received from the extras; it is divided by 1000
     * for display and scoring.
     */
    private long processTime;
    private Integer totalSets = null;
    private Integer rightSets = null;
    private Integer wrongSets = null;
    private Float processTimeSec = null;
    private Float penaltySec = null;
    /**
     * Elapsed seconds plus the penalty; every comparison treats a smaller value as better.
     */
    private Float score = null;

    /**
     * This run's record, dated today. It is saved unchanged when today has no record yet, and it
     * is passed to the graph screen.
     */
    private Score dailyScore = null;

    private ScoreService dailyScoreDb = null;
    private BestScoreService bestScoreDb = null;

    private FeedbackPlayer feedback = null;

    private RewardedVideoAd rewardAd = null;
    private AdRequest adRequest = null;
    /**
     * Set by onRewarded and cleared once the roulette has started, so only a rewarded viewing
     * opens it.
     */
    private boolean rewardEarned = false;

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED, unlike with the retry
     * button.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener graphListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PatternMemoryResultActivity.this,
                    PatternMemoryGraphActivity.class);
            // The graph gets this run's score even when that score did not replace today's stored
            // record.
            intent.putExtras(DifficultyScoreExtras.buildArgs(difficultyId, dailyScore));
            // CLEAR_TOP brings an existing graph activity in the task to the top instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Repacks the values received at launch unchanged, so the caller can start a new run
            // at the same difficulty; RESULT_OK is what tells a retry apart from closing.
            intent.putExtras(ResultArgs.packResult(
                    difficultyId, processTime, totalSets, rightSets, wrongSets));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener rouletteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 広告が利用可能
            if (rewardAd.isLoaded()) {
                rewardAd.show();
            }
            else {
                // With no ad loaded, a dialog with a single button explains why and only dismisses
                // itself; the roulette does not open.
                String title = getString(R.string.receive_present);
                String reason = getString(R.string.reward_video_not_available);
                SpannableString message = new SpannableString(reason);
                new MessageDialog(
                        PatternMemoryResultActivity.this,
                        2,
                        title,
                        message,
                        R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    };

    /**
     * Must run after onCreate has computed score and dailyScore and created both services. A
     * database failure shows an error dialog and the screen is still filled in; any previous value
     * not yet read stays null, and the run is then treated as a best.
     */
    protected void showResults() {
        // 日毎スコア
        Score todaysScore = null;
        Float todaysBestScore = null;
        // ベストスコア
        BestScore bestScore = null;
        Float bestScore_value = null;

        String date = DateUtils.formatCurrentDate("yyyy-MM-dd");

        try {
            // 日毎スコアを更新する
            todaysScore = this.dailyScoreDb.findScore(
                    5, this.difficultyId, date);
            // No record exists for today yet, so this run's record is stored.
            if (todaysScore == null) {
                this.dailyScoreDb.saveScore(this.dailyScore);
            }
            else {
                todaysBestScore = todaysScore.getScore();
                // Only a strictly lower time replaces the stored one, and a tie keeps the earlier
                // record. For example, a stored 42.5 and a run of 40.0 saves 40.0.
                if (this.score < todaysBestScore) {
                    // 現在の記録がベスト
                    todaysScore.setScore(this.score);
                    this.dailyScoreDb.saveScore(todaysScore);
                }
            }

            // ベストスコアを更新する
            bestScore = bestScoreDb.findBestScore(
                    5, this.difficultyId);
            if (bestScore == null) {
                bestScore = new BestScore(
                        5,
                        this.difficultyId,
                        this.score,
                        date
                );
                this.bestScoreDb.saveBestScore(bestScore);
            }
            else {
                bestScore_value = bestScore.getScore();
                if (this.score < bestScore_value) {
                    bestScore.setScore(this.score);
                    // The all-time best also records the date on which it was set.
                    bestScore.setScoreDate(date);
                    this.bestScoreDb.saveBestScore(bestScore);
                }
            }
        }
        catch (AppException e) {
            DialogUtils.showErrorDialog(this, e.getErrorMessage(this.getApplicationContext()));
        }

        // 日ベスト達成
        boolean isTodaysBest = false;
        // Compares against the value read before any update, so a run that just replaced today's
        // record still counts as today's best.
        if ((todaysBestScore == null)
                || (this.score < todaysBestScore)) {
            isTodaysBest = true;
        }

        // ベスト達成
        boolean isBest = false;
        if ((bestScore_value == null)
                || (this.score < bestScore_value)) {
            // Replaced with this run's value so that the best-score line below shows the new best.
            bestScore_value = this.score;
            isBest = true;
        }

        String difficultyName = BrainFitnessCommon.getDifficultyName(
                this.getApplicationContext(), this.difficultyId);

        // 難易度表示
        String format = getString(R.string.result_title_with_difficulty_format);
        String text = String.format(Locale.US, format, difficultyName);
        TextView resultTitleTextView = (TextView) findViewById(R.id.result_title_text_view);
        resultTitleTextView.setText(text);

        // 獲得コイン数
        TextView coinNumTextView = (TextView) findViewById(R.id.got_coin_num_text_view);
        // Matches the ten coins that CoinManager.addTenCoins grants in onCreate.
        coinNumTextView.setText(String.valueOf(10));

        // 所要時間
        float processedTimeValue = this.processTime / 1000.0f;
        format = getString(R.string.process_time_format_with_sec);
        text = String.format(Locale.US, format, processedTimeValue);
        TextView processTimeTextView = (TextView) findViewById(R.id.process_time_text_view);
        processTimeTextView.setText(text);

        // 誤答数とペナルティ
        format = getString(R.string.pattern_memory_result_wrong_format);
        text = String.format(Locale.US, format, this.wrongSets, this.penaltySec);
        TextView wrongNumTextView = (TextView) findViewById(R.id.wrong_num_text_view);
        wrongNumTextView.setText(text);

        // トータルスコア
        format = getString(R.string.process_time_format_with_sec);
        text = String.format(Locale.US, format, this.score);
        TextView scoreValueTextView = (TextView) findViewById(R.id.score_text_view);
        scoreValueTextView.setText(text);

        // An all-time best takes precedence; the daily-best styling applies only when the all-time
        // record was not beaten.
        int colorId;
        // ベスト更新
        if (isBest) {
            // タイトル
            TextView textView = (TextView) findViewById(R.id.score_title_text_view);
            textView.setText(R.string.best_score_update);
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            titleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            colorId = ContextCompat.getColor(
                    this.getApplicationContext(), R.color.dark_yellow);
            scoreValueTextView.setTextColor(colorId);
        }
        // 日ベスト更新
        else if (isTodaysBest) {
            // タイトル
            TextView textView = (TextView) findViewById(R.id.score_title_text_view);
            textView.setText(R.string.todays_best_score_update);
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            titleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            colorId = ContextCompat.getColor(
                    this.getApplicationContext(), R.color.dark_yellow);
            scoreValueTextView.setTextColor(colorId);
        }

        String totalScoreFormat = getString(R.string.process_time_format_with_sec);
        text = String.format(Locale.US, totalScoreFormat, bestScore_value);
        TextView bestScoreTextView = (TextView) findViewById(R.id.best_score_text_view);
        bestScoreTextView.setText(text);
        // The best-score line turns yellow only for an all-time best, not for a daily one.
        if (isBest) {
            colorId = ContextCompat.getColor(
                    this.getApplicationContext(), R.color.dark_yellow);
            bestScoreTextView.setTextColor(colorId);
        }

        Button graphButton = (Button) findViewById(R.id.score_graph_button);
        graphButton.setOnClickListener(this.graphListener);

        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this.retryListener);

        Button rouletteButton = (Button) findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(this.rouletteListener);
    }

    /**
     * Skips loading when an ad is already waiting. It is called from onCreate and again after each
     * ad closes, so a later tap can find an ad.
     */
    protected void loadRewardAd() {
        if (!this.rewardAd.isLoaded()) {
            String adUnitId = this.getApplicationContext().getString(R.string.admob_reward_unit_id);
            this.rewardAd.loadAd(adUnitId, this.adRequest);
        }
    }

    /**
     * Read again on every onResume, so the toolbar shows any coin change made while another screen
     * was in front.
     */
    protected void refreshCoinText() {
        // コイン数表示
        int coins = CoinManager.getCoins(this.getApplicationContext());
        this.coinText.setText(String.valueOf(coins));
    }

    /**
     * Coins are added only when savedInstanceState is null, so a recreation with saved state, such
     * as after a rotation, does not pay again. showResults attaches the roulette listener before
     * rewardAd is assigned; the listener reads rewardAd only when it is tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The volume keys on this screen adjust the music stream, which is the stream
        // FeedbackPlayer plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.setContentView(R.layout.pattern_memory_result);

        // 広告表示用SDKを初期化する
        MobileAds.initialize(
                this, this.getApplicationContext().getString(R.string.admob_app_id));

        TapCounter.getInstance().increment();

        // 引数を取得する
        Bundle extras = this.getIntent().getExtras();
        this.difficultyId = ResultArgs.getDifficultyId(extras);
        this.processTime = ResultArgs.getProcessTime(extras);
        this.totalSets = ResultArgs.getTotalSets(extras);
        this.rightSets = ResultArgs.getRightSets(extras);
        // The wrong-set count must be present in the extras, because it is unboxed for the penalty
        // below and a null count throws there.
        this.wrongSets = ResultArgs.getWrongSets(extras);

        // 効果音・バイブレーション再生用インスタンスを生成する
        this.feedback = new FeedbackPlayer(this.getApplicationContext(), null);

        // スコアデータベースサービス
        this.dailyScoreDb = new ScoreService(this.getApplicationContext());
        this.bestScoreDb = new BestScoreService(this.getApplicationContext());

        // 秒に換算する
        this.processTimeSec = this.processTime / 1000.0f;
        // Each wrong set adds three seconds.
        this.penaltySec = this.wrongSets * 3.0f;
        // For example, 45230 ms with 2 wrong sets gives 45.23 + 6.0 = 51.23 s.
        this.score = this.processTimeSec + this.penaltySec;
        String date = DateUtils.formatCurrentDate("yyyy-MM-dd");
        this.dailyScore = new Score(
                5,
                this.difficultyId,
                this.score,
                date
        );

        // コインを加算する
        if (savedInstanceState == null)
            CoinManager.addTenCoins(this.getApplicationContext());

        // コイン数テキスト(ツールバー)
        this.coinText = (TextView) findViewById(R.id.toolbar_coin_num_text);

        // 戻るボタン
        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(this.closeListener);

        // 結果表示
        this.showResults();

        // バナー広告を表示する
        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // リワード広告を読み込む
        this.rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        this.rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            // リワードを取得
            @Override
            public void onRewarded(RewardItem reward) {
                // Only records the reward; onRewardedVideoAdClosed() below acts on it.
                PatternMemoryResultActivity.this.rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // リワードを取得済みならルーレットを開始する
                if (PatternMemoryResultActivity.this.rewardEarned) {
                    Intent intent = new Intent(
                            PatternMemoryResultActivity.this, RouletteActivity.class);
                    intent.putExtras(RouletteArgs.createEmpty());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Cleared so that closing a later ad without a reward does not open the
                    // roulette again.
                    PatternMemoryResultActivity.this.rewardEarned = false;
                }

                // リワード広告資源を再読み込み
                loadRewardAd();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }
        });
        // Must be set before loadRewardAd, which passes this field to loadAd.
        this.adRequest = new AdRequest.Builder().build();
        this.loadRewardAd();

        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this.getApplicationContext());
        analyticsLogger.logContentSelect(this, this.difficultyId);
    }

    @Override
    public void onDestroy() {
        // The rewarded video instance must be told of destroy, pause and resume, and each of these
        // overrides forwards its own lifecycle event.
        this.rewardAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.rewardAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // コイン数表示
        this.refreshCoinText();

        this.rewardAd.resume(this);
    }
}
