/*
 * Shows the outcome of one quick-sort round and records it. onCreate reads the round's figures
 * from the launching intent's ResultBundles extras and computes the score as seconds taken plus 3
 * seconds per wrong set. It then adds coins on first creation and calls showResult, which saves
 * today's best and the all-time best through the two score stores and fills in the text views. The
 * buttons close the screen, open the score graph, return the same figures to the caller as a retry
 * result, or play a rewarded video that opens the roulette screen once it pays out. Lower scores
 * are better throughout.
 */
package com.norvolin.android.brainfitness.quick_sort;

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
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.graph.QuickSortGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class QuickSortResultActivity extends AppCompatActivity {
    private TextView coinText = null;
    private Integer difficultyId = null;
    private long elapsedMillis;
    private Integer totalSetNum = null, rightSetNum = null, wrongSetNum = null;
    private Float processTimeSec = null, wrongPenalty = null, score = null;
    /**
     * Built in onCreate from the fixed first argument 9, the difficulty, the score and today's
     * date. showResult saves it only when no record exists for today, and it is also passed to the
     * graph screen.
     */
    private Score todayRecord = null; // 今日のハイスコア候補
    // スコアストア
    private com.norvolin.android.brainfitness.database.ScoreService dailyStore = null;
    private BestScoreService bestStore = null;
    // フィードバック(効果音・バイブ)再生
    private FeedbackPlayer feedbackPlayer = null;
    // リワード広告
    private RewardedVideoAd rewardAd = null;
    private AdRequest adRequest = null;
    // 報酬を獲得していれば広告終了時にルーレット画面に遷移する
    private boolean rewardEarned = false;

    // 戻るボタンリスナー
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    // スコアグラフを表示へのリスナー
    private View.OnClickListener graphListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // スコアグラフ画面に遷移して結果画面を閉じる
            Intent intent = new Intent(QuickSortResultActivity.this, QuickSortGraphActivity.class);
            intent.putExtras(DifficultyScoreExtras.buildArgs(difficultyId, todayRecord));
            // CLEAR_TOP reuses an existing graph screen in the back stack and drops the activities
            // above it, and this screen also finishes itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    // 再度解くリスナー
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // 結果を埋め込む
            intent.putExtras(ResultBundles.createResultBundle(difficultyId, elapsedMillis, totalSetNum, rightSetNum, wrongSetNum));
            setResult(RESULT_OK, intent);
            // 実行を終了する
            finish();
        }
    };

    // 広告を見る
    private View.OnClickListener rouletteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If the video is not loaded yet, a dialog is shown instead of waiting; loading starts
            // in onCreate and again after each close.
            if (rewardAd.isLoaded()) {
                rewardAd.show(); // 動画再生
            } else {
                // 広告を読み込めなかった
                String title = getString(R.string.receive_present);
                String messageString = getString(R.string.reward_video_not_available);
                SpannableString message = new SpannableString(messageString);
                new MessageDialog(QuickSortResultActivity.this, 2, title, message, R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        }
    };


    // 過去に比べて今回の方が速かったかチェックして結果画面にメッセージを表示する
    protected void showResult() {
        String todays = DateUtils.formatCurrentDate("yyyy-MM-dd");
        Float todaysBestScore = null;
        Float bestScore = null;
        boolean todaysBestScoreRenewed = false;
        boolean bestScoreRenewed = false;
        try {
            // 今日の記録(無ければ保存、今回の方が速ければ更新)
            Score today = dailyStore.findScore(9, difficultyId, todays);
            if (today == null) {
                // The first round of the day saves todayRecord as it is; todaysBestScore stays
                // null, which the check below counts as a new daily best.
                dailyStore.saveScore(todayRecord);
            } else {
                todaysBestScore = today.getScore();
                if (score < todaysBestScore) {
                    today.setScore(score);
                    dailyStore.saveScore(today);
                    todaysBestScoreRenewed = true;
                }
            }
            // ベストスコア(無ければ作成して保存、今回の方が速ければ更新)
            BestScore best = bestStore.findBestScore(9, difficultyId);
            if (best == null) {
                // When there is no best yet, a new one is stored from this round; bestScore stays
                // null here and is filled in below for display.
                BestScore newBest = new BestScore(9, difficultyId, score, todays);
                bestStore.saveBestScore(newBest);
            } else {
                bestScore = best.getScore();
                if (score < bestScore) {
                    best.setScore(score);
                    best.setScoreDate(todays);
                    bestStore.saveBestScore(best);
                }
            }
        } catch (AppException e) {
            // On a store error the dialog is shown and the screen is still filled in; any value
            // not read before the error stays null and counts as a new best below.
            DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
        }

        // 今日のベストが存在しないか、過去よりも今回の方が速かったかチェック
        if ((todaysBestScore == null) || (score < todaysBestScore)) {
            todaysBestScoreRenewed = true;
        }

        // ベストスコア(一度も記録が無い場合は無条件でベストスコア)
        if ((bestScore == null) || (score < bestScore)) {
            bestScoreRenewed = true;
            bestScore = score;
        }

        // 難易度名
        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficultyId);
        String resultTitleString = getString(R.string.result_title_with_difficulty_format);
        String resultTitleMessage = String.format(Locale.US, resultTitleString, difficultyName);
        TextView resultTitle = (TextView) findViewById(R.id.result_title_text_view);
        resultTitle.setText(resultTitleMessage);
        // コイン枚数
        TextView getCoinNumTextView = (TextView) findViewById(R.id.got_coin_num_text_view);
        // The fixed 10 shown here matches the addTenCoins call in onCreate.
        getCoinNumTextView.setText(String.valueOf(10));
        // 処理時間 秒単位でフォーマットする
        Float sec = elapsedMillis / 1000.0f;
        String processTimeFormat = getString(R.string.process_time_format_with_sec);
        String resultMessage = String.format(Locale.US, processTimeFormat, sec);
        TextView resultTextView = (TextView) findViewById(R.id.process_time_text_view);
        resultTextView.setText(resultMessage);
        // 間違えた回数とペナルティ
        String wrongResultFormat = getString(R.string.quick_sort_result_wrong_format);
        // wrongPenalty is wrongSetNum times 3 seconds, so 2 wrong sets are shown as 2 with a
        // penalty of 6.0.
        String wrongStr = String.format(Locale.US, wrongResultFormat, wrongSetNum, wrongPenalty);
        TextView wrongTextView = (TextView) findViewById(R.id.wrong_num_text_view);
        wrongTextView.setText(wrongStr);
        // 今回のスコア
        String todaysBestScoreFormat = getString(R.string.process_time_format_with_sec);
        String todaysBestScoreStr = String.format(Locale.US, todaysBestScoreFormat, score);
        TextView scoreView = (TextView) findViewById(R.id.score_text_view);
        scoreView.setText(String.valueOf(todaysBestScoreStr));

        // ベストスコア
        String bestScoreFormat = getString(R.string.process_time_format_with_sec);
        String bestScoreStr = String.format(Locale.US, bestScoreFormat, bestScore);
        TextView bestScoreView = (TextView) findViewById(R.id.best_score_text_view);
        bestScoreView.setText(String.valueOf(bestScoreStr));

        // ベストスコア更新ならメッセージを黄色背景にして表示する
        if (bestScoreRenewed) {
            TextView scoreTitleTextView = (TextView) findViewById(R.id.score_title_text_view);
            scoreTitleTextView.setText(R.string.best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            scoreView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        } else if (todaysBestScoreRenewed) {
            // 今日の自己ベスト更新 タイムは黄色文字、タイトルは黄色背景
            TextView scoreTitleTextView = (TextView) findViewById(R.id.score_title_text_view);
            scoreTitleTextView.setText(R.string.todays_best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            scoreView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }
        // ベストスコア更新ならベストスコアも黄色文字にする
        if (bestScoreRenewed) {
            bestScoreView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
        }
        // ボタンにリスナーを設定
        Button graphButton = (Button) findViewById(R.id.score_graph_button);
        graphButton.setOnClickListener(graphListener);

        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(retryListener);

        Button rouletteButton = (Button) findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(rouletteListener);

    }

    // リワード広告をあらかじめ読み込み
    protected void loadRewardAd() {
        // A video is requested only when none is loaded, and adRequest must already be built
        // before this runs, as onCreate ensures.
        if (!rewardAd.isLoaded()) {
            rewardAd.loadAd(getApplicationContext().getString(R.string.admob_reward_unit_id), adRequest);
        }
    }

    // コイン表示を更新
    protected void refreshCoinCount() {
        // 表示させる
        int coinNum = CoinManager.getCoins(getApplicationContext());
        // Called from onResume so the toolbar shows coins added in onCreate or while this screen
        // was in the background.
        coinText.setText(String.valueOf(coinNum));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.quick_sort_result);
        // Ads are initialised before any ad view or rewarded-video instance is used below.
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));
        // タップカウンタを更新
        TapCounter.getInstance().increment();

        Bundle extras = getIntent().getExtras();
        difficultyId = ResultBundles.getDifficultyId(extras);
        elapsedMillis = ResultBundles.getProcessTime(extras);
        totalSetNum = ResultBundles.getTotalSetNum(extras);
        rightSetNum = ResultBundles.getRightSetNum(extras);
        wrongSetNum = ResultBundles.getWrongSetNum(extras);
        feedbackPlayer = new FeedbackPlayer(getApplicationContext(), null);
        dailyStore = new com.norvolin.android.brainfitness.database.ScoreService(getApplicationContext());
        bestStore = new BestScoreService(getApplicationContext());
        // 今日のスコア計算
        processTimeSec = elapsedMillis / 1000.0f;
        wrongPenalty = wrongSetNum * 3.0f;
        score = processTimeSec + wrongPenalty;
        // 今日の記録
        String todays = DateUtils.formatCurrentDate("yyyy-MM-dd");
        todayRecord = new Score(9, difficultyId, score, todays);
        // コイン獲得 (once; not again when the screen is recreated)
        if (savedInstanceState == null)
            CoinManager.addTenCoins(getApplicationContext());

        coinText = (TextView) findViewById(R.id.toolbar_coin_num_text);
        // リスナーを登録
        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backListener);

        // showResult must run after score, todayRecord and both stores are set, because it saves
        // and displays them.
        showResult();

        // バナー広告
        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerRequest);

        // リワード広告
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewarded(RewardItem ev) {
                // 報酬を獲得
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // 広告終了
                if (rewardEarned) {
                    // ルーレット画面に遷移
                    Intent intent = new Intent(QuickSortResultActivity.this, RouletteActivity.class);
                    intent.putExtras(RouletteArgs.createEmpty());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    rewardEarned = false;
                }
                // A new video is requested after every close, whether or not a reward was earned.
                loadRewardAd(); // 次の広告準備
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // adRequest must exist before loadRewardAd runs, because that method passes it to loadAd.
        adRequest = new AdRequest.Builder().build();
        loadRewardAd();

        // コンテンツ選択
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, difficultyId);

    }

    @Override
    public void onDestroy() {
        // The ad instance follows this activity's lifecycle: it is paused, resumed and destroyed
        // along with the activity.
        rewardAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        rewardAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCoinCount();
        rewardAd.resume(this);
    }

}
