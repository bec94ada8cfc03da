/*
 * Shows the outcome of one memory game, records it as today's score and as the best score for its
 * difficulty, and offers retry, a score graph and a roulette unlocked by a rewarded video.
 * onCreate reads the totals from the launching extras and awards coins on first creation.
 * showResults then compares the game's score with the stored records, saves any improvement and
 * highlights new bests. Retry returns RESULT_OK to MemoryActivity, which starts a new game, while
 * back and the graph button close without it. The rewarded video is loaded at creation and
 * reloaded after each close, and the roulette opens only when a reward was granted during that
 * viewing.
 */
package com.norvolin.android.brainfitness.memory;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norvolin.android.brainfitness.AppException;
import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.database.BestScore;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.Score;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.GraphArgsExtras;
import com.norvolin.android.brainfitness.graph.MemoryGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class MemoryResultActivity extends android.support.v7.app.AppCompatActivity
{

    //  Used to display user's coin num in the toolbar
    private TextView coinNumText = null;

    private Integer difficulty = null;  // 今回のゲームの難易度
    private Integer totalRounds = null; // 今回のセット数
    private Integer rightSetCount = null;  // 今回正答となったセット数
    private int maxMemorizedCount = 0;  // 今回覚えられた数字の個数の最大値
    private Integer score = null;  // 今回の正答スコア

    /**
     * The game's rightScore as a Float, because the stored scores are Floats and every comparison
     * uses floatValue.
     */
    private Float currentScore = null;  // 現在のスコア
    /**
     * Built in onCreate with today's date; saved unchanged when no record exists for today, and
     * passed to the score graph.
     */
    private Score dailyRecord = null;  // 今日のスコア
    private ScoreService recordStore = null;
    private BestScoreService bestScoreStore = null;
    private SoundEffects soundPlayer = null;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd = null;  // Roulette オープンのための広告
    private AdRequest adRequest = null;
    /**
     * Set by the reward callback and cleared once the roulette opens, so each granted reward opens
     * it once.
     */
    private boolean rewardEarned = false;

    /**
     * Called when the Back button is clicked
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * スコアグラフ Button の onClick.
     */
    private View.OnClickListener graphClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(MemoryResultActivity.this, MemoryGraphActivity.class);
            intent.putExtras(GraphArgsExtras.buildArgs(difficulty, dailyRecord));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    /**
     * もう一度 Button
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.putExtras(GameResultBundle.createArgs(difficulty, totalRounds, 
                    rightSetCount, Integer.valueOf(maxMemorizedCount), score));
            // MemoryActivity only checks that extras are present before
            // starting a new game; their values are not read there.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Roulette オープン
     */
    private View.OnClickListener rouletteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With a loaded video the roulette opens later, from onRewardedVideoAdClosed;
            // otherwise a dialog says no video is available.
            if (rewardedVideoAd.isLoaded())
            {  // A video is set up to be shown
                rewardedVideoAd.show();
            }
            else
            {  // A video is not ready yet
                String title = getString(R.string.receive_present);
                String message = getString(R.string.reward_video_not_available);
                SpannableString spannableMessage = new SpannableString(message);
                MessageDialog dialog = new MessageDialog(MemoryResultActivity.this,
                        2, title, spannableMessage,
                        R.string.close, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id)
                    {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * 結果表示処理
     */
    protected void showResults()
    {
        Float prevDailyScore = null;  // 前回までの当日最高スコア
        Float prevBestScore = null;  // 前回までの最高スコア

        // The same yyyy-MM-dd format builds dailyRecord in onCreate, so lookups and saves match on
        // the same date string.
        String todayDateStr = DateUtils.formatCurrentDate("yyyy-MM-dd");

        try
        {
            // Gets the daily score from before this session
            Score todaysRecord = recordStore.findScore(Integer.valueOf(1), difficulty, todayDateStr);
            // No row yet: dailyRecord, holding this game's score, becomes today's record and
            // prevDailyScore stays null.
            if (todaysRecord == null)
            {  // 本日の記録が パーシステンスストアにない場合
                recordStore.saveScore(dailyRecord);  // DBに保存
            }
            else
            {  // 本日の記録があった場合
                prevDailyScore = todaysRecord.getScore();
                // Strictly greater: an equal score leaves the stored record untouched and does not
                // count as a new daily best.
                if (currentScore.floatValue() > prevDailyScore.floatValue())
                {
                    todaysRecord.setScore(currentScore);
                    recordStore.saveScore(todaysRecord);  // DBに保存
                }
            }

            // The best score is kept per difficulty together with the date it was reached, and
            // that date is refreshed whenever it is beaten.
            BestScore prevBestScoreObj = bestScoreStore.findBestScore(Integer.valueOf(1), difficulty);
            if (prevBestScoreObj == null)
            {  // 現状この難易度での最高記録がない場合
                BestScore newBestScore = new BestScore(Integer.valueOf(1), difficulty, currentScore, 
                        todayDateStr);
                bestScoreStore.saveBestScore(newBestScore);  // DBに保存
            }
            else
            {  // 現状この難易度での最高記録があった場合
                prevBestScore = prevBestScoreObj.getScore();
                if (currentScore.floatValue() > prevBestScore.floatValue())
                {
                    prevBestScoreObj.setScore(currentScore);
                    prevBestScoreObj.setScoreDate(todayDateStr);
                    bestScoreStore.saveBestScore(prevBestScoreObj);  // DBに保存
                }
            }
        }
        catch (AppException appEx)
        {
            // The error is shown and the display continues; a previous score that was not read
            // before the failure stays null, and the flags below treat a null previous score as a
            // new best.
            DialogUtils.showErrorDialog(this, appEx.getErrorMessage(getApplicationContext()));
        }

        // Example: a previous daily score of 20 and this game's 24 give a daily best; a previous
        // 24 and this game's 24 do not.
        boolean isDailyBestRecord = prevDailyScore == null || (currentScore.floatValue() > 
                prevDailyScore.floatValue());
        boolean isTotalBestRecord = false;
        // The score field shows this game's score, truncated to an int.
        Integer displayedDailyBest = currentScore.intValue();
        Integer displayedTotalBest = Integer.valueOf(0);
        // Example: a stored best of 30 and this game's 24 show 30 without highlight; this game's
        // 36 shows 36 highlighted.
        if ((prevBestScore == null) || (currentScore.floatValue() > 
                prevBestScore.floatValue()))
        {
            isTotalBestRecord = true;
            displayedTotalBest = currentScore.intValue();
        }
        else
        {
            displayedTotalBest = prevBestScore.intValue();
        }

        String difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), 
                difficulty.intValue());
        String resultTitleFormat = getString(R.string.result_title_with_difficulty_format);
        String resultTitle = String.format(Locale.US, resultTitleFormat, difficultyName);
        ((TextView)findViewById(R.id.result_title_text_view)).setText(resultTitle);

        ((TextView)findViewById(R.id.got_coin_num_text_view)).setText(String.valueOf(10));
        ((TextView)findViewById(R.id.right_set_num_text_view)).setText(
                String.valueOf(rightSetCount));
        ((TextView)findViewById(R.id.max_memorized_num_text_view)).setText(
                String.valueOf(maxMemorizedCount));

        TextView scoreTextView = (TextView)findViewById(R.id.score_text_view);
        scoreTextView.setText(String.valueOf(displayedDailyBest.intValue()));
        // A new overall best takes precedence over a new daily best for the title text; both get
        // the yellow title background and dark yellow score.
        if (isTotalBestRecord)
        {
            ((TextView)findViewById(R.id.score_title_text_view)).setText(R.string.best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout)findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            int fontColor = android.support.v4.content.ContextCompat
                    .getColor(getApplicationContext(), R.color.dark_yellow);
            scoreTextView.setTextColor(fontColor);
        }
        else if (isDailyBestRecord)
        {
            ((TextView)findViewById(R.id.score_title_text_view)).setText(R.string.todays_best_score_update);
            LinearLayout scoreTitleLayout = (LinearLayout)findViewById(R.id.score_title_layout);
            scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
            int fontColor = android.support.v4.content.ContextCompat
                    .getColor(getApplicationContext(), R.color.dark_yellow);
            scoreTextView.setTextColor(fontColor);
        }
        TextView bestScoreTextView = (TextView)findViewById(R.id.best_score_text_view);
        bestScoreTextView.setText(String.valueOf(displayedTotalBest));
        // The best-score field is highlighted only for a new overall best.
        if (isTotalBestRecord)
        {
            int fontColor = android.support.v4.content.ContextCompat
                    .getColor(getApplicationContext(), R.color.dark_yellow);
            bestScoreTextView.setTextColor(fontColor);
        }

        Button graphButton = (Button)findViewById(R.id.score_graph_button);
        graphButton.setOnClickListener(graphClickListener);
        Button retryButton = (Button)findViewById(R.id.retry_button);
        retryButton.setOnClickListener(retryClickListener);
        Button rouletteButton = (Button)findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(rouletteClickListener);
    }

    /**
     * Video の準備
     */
    protected void loadRewardedVideo()
    {
       // Loading is skipped while a video is ready; adRequest must already be built, which
       // onCreate does just before the first call.
       if (!rewardedVideoAd.isLoaded())  // A video doesn't yet exist
       {
          rewardedVideoAd.loadAd(getApplicationContext().getString(R.string.admob_reward_unit_id),
             adRequest);
       }
    }

    /**
     * Updates the coin number shown on the toolbar
     */
    protected void updateCoinDisplay()
    {
       // Read on each resume, so the ten coins added in onCreate already appear on first display.
       int coinNum = CoinManager.getCoins(getApplicationContext());
       coinNumText.setText(String.valueOf(coinNum));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.memory_result);

        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // Counted on every creation, including recreation, unlike the coin award below.
        TapCounter.getInstance().increment();
       
        Bundle args = getIntent().getExtras();
        // difficulty is read with DifficultyBundle from the same bundle MemoryActivity built with
        // GameResultBundle.createArgs.
        difficulty = DifficultyBundle.getDifficulty(args);
        totalRounds = GameResultBundle.getTotalSetNum(args);
        rightSetCount = GameResultBundle.getRightSetNum(args);
        maxMemorizedCount = GameResultBundle.getMaxMemorizedNum(args);
        score = GameResultBundle.getRightScore(args);
        soundPlayer = new SoundEffects(this.getApplicationContext(), null);
        recordStore = new ScoreService(getApplicationContext());
        bestScoreStore = new BestScoreService(getApplicationContext());
        // The score used for records is the sum of set sizes answered correctly during the game.
        currentScore = Float.valueOf(score.intValue());

        String dateStr = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // The record uses key 1, the same value showResults passes for every lookup and new best
        // score.
        dailyRecord = new Score(Integer.valueOf(1), difficulty, currentScore, dateStr);

        // Coins are added on the first creation only, not when the screen is recreated.
        if (savedInstanceState == null)
        {
            CoinManager.addTenCoins(getApplicationContext());
        }

        // Set up the coin display
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);

        // Set up the Back button
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        // Back finishes without setting a result, so MemoryActivity receives no RESULT_OK and
        // closes too.
        backButtonLayout.setOnClickListener(backClickListener);

        // Display results and update local database
        showResults();

        // Show the Admob banner
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest bannerRequest = builder.build();
        adView.loadAd(bannerRequest);

        // Admob video
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Only two callbacks do work: onRewarded records that the reward was granted, and
        // onRewardedVideoAdClosed acts on it.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoAdLoaded() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {}

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem)
            {  // Reward Video
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoAdClosed()
            {  // If user stopped the video prematurely, activity should not be started
               if (rewardEarned)
               {
                  // Open Roulette screen
                  Intent intent = new Intent(MemoryResultActivity.this, RouletteActivity.class);
                  intent.putExtras(RouletteArgs.createEmpty());
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                  // Cleared so the next video must grant its own reward before the roulette opens
                  // again.
                  rewardEarned = false;
               }
               // Reloading on every close, rewarded or not, keeps a video ready for the next
               // roulette tap.
               loadRewardedVideo();  // Load the next video
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoCompleted() {}
        });
        // Built after the listener is attached and before the first loadRewardedVideo, which reads
        // this field; later reloads reuse it.
        adRequest = new AdRequest.Builder().build();  // Empty
        loadRewardedVideo();  // Load the video

        // Update for Analytics
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, difficulty);
    }

    @Override
    public void onDestroy()
    {
        // The rewarded video instance receives this activity's destroy, pause and resume so it
        // follows the screen's lifecycle.
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Refreshing on resume also picks up coin changes made while another screen was in front.
        super.onResume();
       
        // Update coin amount
        updateCoinDisplay();

        rewardedVideoAd.resume(this);
    }
}
