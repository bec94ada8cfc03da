/*
 * Shows the outcome of one finished round, records it, and offers the next steps. onCreate reads
 * the round figures from the intent extras and turns them into a score where lower is better. It
 * then builds today's Score record and, on first creation only, grants ten coins. showResult saves
 * the daily and all-time best records and fills in the views. Retry hands the same figures back to
 * the calling screen. The roulette button shows a rewarded video ad and, only if a reward was
 * earned, opens the roulette when the ad closes.
 */
package com.norvolin.android.brainfitness.find_char;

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
import com.norvolin.android.brainfitness.graph.FindCharGraphActivity;
import com.norvolin.android.brainfitness.graph.ScoreEntityExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class FindCharResultActivity extends AppCompatActivity {
    /**
     * Toolbar coin count; it is refreshed on every resume from the stored total.
     */
    private TextView coinNumText = null;
    private Integer difficultyId = null;
    /**
     * Elapsed round time in milliseconds as received in the extras; processSeconds is this value
     * divided by 1000.
     */
    private long processTime;
    private Integer totalSetNum = null;
    private Integer rightSetNum = null;
    private Integer wrongSetNum = null;
    private Float processSeconds = null;
    /**
     * Ten seconds for each wrong answer.
     */
    private Float wrongPenalty = null;
    /**
     * processSeconds plus wrongPenalty; throughout showResult a smaller value counts as better.
     */
    private Float score = null;
    private Score resultRecord = null;
    private ScoreService dailyRecordStore = null;
    private BestScoreService bestRecordStore = null;
    private FeedbackSounds feedbackSounds = null;
    private RewardedVideoAd rewardedAd = null;
    private AdRequest adRequest = null;
    /**
     * Set by onRewarded and read when the ad closes. It decides whether the roulette opens, and it
     * is cleared after opening so one reward gives one visit.
     */
    private boolean rewardEarned = false;

    private View.OnClickListener backClickListener = new View.OnClickListener(){
        public void onClick(View view){
            finish();
        }
    };

    /**
     * Sends the difficulty and this round's record to the graph screen, then finishes so this
     * result screen is not left behind it.
     */
    private View.OnClickListener graphClickListener = new View.OnClickListener(){
        public void onClick(View view){
            Intent intent = new Intent(FindCharResultActivity.this,
                    FindCharGraphActivity.class);
            intent.putExtras(ScoreEntityExtras.buildArgs(difficultyId,
                    resultRecord));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Echoes the figures received in onCreate back through ResultExtras, so the caller gets the
     * same difficulty, time and counts it sent.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener(){
        public void onClick(View view){
            Intent intent = new Intent();
            intent.putExtras(ResultExtras.newBundle(difficultyId,
                    processTime, totalSetNum, rightSetNum, wrongSetNum));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * If no rewarded ad has loaded yet, a dialog explains that the video is unavailable and the
     * roulette is not opened.
     */
    private View.OnClickListener rouletteClickListener = new View.OnClickListener(){
        public void onClick(View view){
            if(rewardedAd.isLoaded()){
                rewardedAd.show();
            } else{
                String title = getString(R.string.receive_present);
                String description = getString(R.string.reward_video_not_available);
                SpannableString spanDescription = new SpannableString(description);

                new MessageDialog(FindCharResultActivity.this,
                        2, title, spanDescription,
                        R.string.close, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int which){
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    };

    /**
     * Must run after onCreate has set score, difficultyId, resultRecord and both record stores.
     * Records are looked up by game id 11 and the difficulty, plus today's date for the daily
     * record. A new daily or best record is written only when none exists or the new score is
     * lower.
     */
    protected void showResult(){
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // 今日のベストスコア
        Float todaysBestScore= null;
        // ベストスコア
        Float bestScore = null;
        
        // 結果を保存する
        try{
            // 保存されたその日のスコアを取得する
            Score recordEntity =
                    dailyRecordStore.findScore(11, 
                            difficultyId, today);
            // 未保存の場合
            if(recordEntity == null){
                dailyRecordStore.saveScore(resultRecord);
            }
            // 保存されている場合
            else{
                // より良いスコアの場合
                todaysBestScore= recordEntity.getScore();
                // For example, a stored 70.0 and a new 62.5 replaces the stored value, while a tie
                // keeps the existing record.
                if(score < todaysBestScore){
                    recordEntity.setScore(score);
                    dailyRecordStore.saveScore(recordEntity);
                }
            }
            
            // ベストスコアを保存する
            BestScore bestScoreEntity =
                    bestRecordStore.findBestScore(
                            11, 
                            difficultyId);
            
            // 未保存の場合
            if(bestScoreEntity == null){
                BestScore newBestScoreEntity =
                        new BestScore(
                                11, 
                                difficultyId, 
                                score, 
                                today);
                bestRecordStore.saveBestScore(newBestScoreEntity);
            }
            // 保存されている場合
            else{
                // より良いスコアの場合
                bestScore = bestScoreEntity.getScore();
                // The date moves with the score so the best record shows the day it was set.
                if(score < bestScore){
                    bestScoreEntity.setScore(score);
                    bestScoreEntity.setScoreDate(today);
                    bestRecordStore.saveBestScore(bestScoreEntity);
                }
            }
        } catch(AppException ex){
            // After the error dialog, the method still goes on to fill the views using whatever
            // stored values were read before the exception.
            DialogUtils.showErrorDialog(this, ex.getErrorMessage(getApplicationContext()));
        }
        
        // 記録が無い場合もスコア更新として扱う
        boolean todayBestScoreUpdate =
                todaysBestScore == null || score < todaysBestScore;
        // If no stored value was read, bestScore is still null and the round counts as a new
        // all-time best.
        boolean bestScoreUpdate;
        if(bestScore == null || score < bestScore){
            // On a new best, the best-score view below shows this round's score.
            bestScore = score;
            bestScoreUpdate = true;
        } else{
            bestScoreUpdate = false;
        }
        
        String difficultyName = BrainFitnessCommon.
                getDifficultyName(getApplicationContext(), difficultyId);
        String titleFormat = getString(
                R.string.result_title_with_difficulty_format);
        String title = 
                String.format(Locale.US, titleFormat, difficultyName);
        TextView resultTextView = 
                (TextView)findViewById(R.id.result_title_text_view);
        resultTextView.setText(title);
        
        // コイン数
        String coinNum = String.valueOf(10);
        // The shown count is the fixed 10 that onCreate grants through addTenCoins, so the two
        // must stay in step.
        TextView gotCoinNumTextView = 
                (TextView)findViewById(R.id.got_coin_num_text_view);
        gotCoinNumTextView.setText(coinNum);
        
        // 処理時間
        String processTimeFormat = getString(
                R.string.process_time_format_with_sec);
        String processTimeMessage =
                String.format(Locale.US, processTimeFormat, processSeconds);
        TextView processTimeTextView = 
                (TextView)findViewById(R.id.process_time_text_view);
        processTimeTextView.setText(processTimeMessage);
        
        // 間違い数
        String wrongFormat = getString(
                R.string.find_char_result_wrong_format);
        String wrongMessage =
                String.format(Locale.US, wrongFormat, this.wrongSetNum, wrongPenalty);
        TextView wrongNumTextView = 
                (TextView)findViewById(R.id.wrong_num_text_view);
        wrongNumTextView.setText(wrongMessage);
        
        // スコア
        String scoreFormat = getString(R.string.process_time_format_with_sec);
        // The score reuses the seconds format because it is itself a number of seconds: time plus
        // penalty.
        String scoreMessage =
                String.format(Locale.US, scoreFormat, score);
        TextView scoreTextView = 
                (TextView)findViewById(R.id.score_text_view);
        scoreTextView.setText(scoreMessage);
        // An all-time best takes precedence over a daily best. Only one of the two titles appears,
        // and both use the same yellow highlight.
        if(bestScoreUpdate){
            TextView scoreTitleTextView = 
                    (TextView)findViewById(R.id.score_title_text_view);
            scoreTitleTextView.setText(R.string.best_score_update);
            LinearLayout scoreTitlelayout = 
                    (LinearLayout)findViewById(R.id.score_title_layout);
            scoreTitlelayout.setBackgroundResource(
                    R.drawable.title_background_yellow);
            scoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), 
                    R.color.dark_yellow));
        } else if(todayBestScoreUpdate){
            TextView scoreTitleTextView = 
                    (TextView)findViewById(R.id.score_title_text_view);
            scoreTitleTextView.setText(R.string.todays_best_score_update);
            LinearLayout scoreTitlelayout = 
                    (LinearLayout)findViewById(R.id.score_title_layout);
            scoreTitlelayout.setBackgroundResource(
                    R.drawable.title_background_yellow);
            scoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), 
                    R.color.dark_yellow));
        }
        
        // ベストスコア
        String bestScoreFormat = getString(R.string.process_time_format_with_sec);
        String bestScoreMessage = 
                String.format(Locale.US, bestScoreFormat, bestScore);
        TextView bestScoreTextView = 
                (TextView)findViewById(R.id.best_score_text_view);
        bestScoreTextView.setText(bestScoreMessage);
        // Only an all-time best colours the best-score value; a daily best leaves it unchanged.
        if(bestScoreUpdate){
            bestScoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), 
                    R.color.dark_yellow));
        }
        
        Button scoreGraphButton = 
                (Button)findViewById(R.id.score_graph_button);
        scoreGraphButton.setOnClickListener(graphClickListener);
        
        Button retryButton = (Button)findViewById(R.id.retry_button);
        retryButton.setOnClickListener(retryClickListener);
        
        Button rouletteButton = (Button)findViewById(R.id.roulette_button);
        rouletteButton.setOnClickListener(rouletteClickListener);
    }

    /**
     * Does nothing if an ad is already loaded. It needs rewardedAd and the adRequest field to be
     * set, which onCreate does before its first call.
     */
    protected void loadRewardAd(){
        if(!rewardedAd.isLoaded()){
            String adUnitId = getApplicationContext().getString(R.string.admob_reward_unit_id);
            rewardedAd.loadAd(adUnitId, adRequest);
        }
    }

    /**
     * Reads the stored coin total, so the count includes the ten coins added in onCreate.
     */
    protected void updateCoinNum(){
        int coinNum = CoinManager.getCoins(getApplicationContext());
        String coinNumStr = String.valueOf(coinNum);
        coinNumText.setText(coinNumStr);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 全画面表示にする
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The hardware volume keys adjust the music stream, which is where the sound effects play.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Viewを設定する
        setContentView(R.layout.find_char_result);

        // Initialize the Mobile Ads SDK with an AdMob App ID.
        MobileAds.initialize(this,
                getApplicationContext().getString(R.string.admob_app_id));

        // タップカウンタに追加する
        TapCounter.getInstance().increment();
        
        // パラメータ取得用のBundleを取得する
        final Bundle extras = getIntent().getExtras();
        
        // 難易度IDを取得する
        this.difficultyId = ResultExtras.getDifficultyId(extras);
        // All five values must be present in the extras. The wrong count is unboxed further down,
        // so it must not be null.
        this.processTime = ResultExtras.getProcessTime(extras);
        this.totalSetNum = ResultExtras.getTotalSetNum(extras);
        this.rightSetNum = ResultExtras.getRightSetNum(extras);
        this.wrongSetNum = ResultExtras.getWrongSetNum(extras);
        
        feedbackSounds = new FeedbackSounds(getApplicationContext(), null);
        
        dailyRecordStore = new ScoreService(getApplicationContext());   
        bestRecordStore = new BestScoreService(getApplicationContext());   
        // This is float division. For example, 42500 ms gives 42.5 s; with 2 wrong answers the
        // penalty is 20.0, so the score is 62.5.
        processSeconds = this.processTime/1000F;
        wrongPenalty = this.wrongSetNum * 10F;
        score = processSeconds + wrongPenalty;
        
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // This round's daily record. showResult saves it when today has no record for this
        // difficulty yet, and the graph button passes it to the graph screen.
        this.resultRecord = 
                new Score(
                        11, 
                        difficultyId, 
                        score, 
                        today);
        
        // Coins are added when the screen is first created, not when it is recreated.
        if (savedInstanceState == null)
            CoinManager.addTenCoins(getApplicationContext());
        
        // Assigned here so that onResume, which runs after onCreate, can write the coin count into
        // it.
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        // 戻るボタンを使用可能にする
        LinearLayout backButtonLayout = 
                (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backClickListener);
        
        // Called before rewardedAd exists. The roulette listener installed here only reads
        // rewardedAd on a click, which comes after onCreate has finished.
        showResult();

        // Start loading the ad.
        AdView adView = (AdView) findViewById(R.id.ad_view);
        // This local request is used only for the banner; the rewarded ad uses the adRequest field
        // set further down.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Use an activity context to get the rewarded video instance.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing the ad without earning a reward only reloads it. After an earned reward,
                // the roulette opens with empty arguments and the flag is cleared.
                if(rewardEarned) {
                    Intent intent = new Intent(FindCharResultActivity.this,
                            RouletteActivity.class);
                    intent.putExtras(RouletteArgs.createEmpty());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    rewardEarned = false;
                }
                // Reloads after every close so a later tap on the roulette button can find a
                // loaded ad.
                loadRewardAd();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }
        });

        // Must be set before loadRewardAd runs, because that method passes this field to loadAd.
        this.adRequest = new AdRequest.Builder().build();
        loadRewardAd();

        AnalyticsLogger logger = new AnalyticsLogger(this.getApplicationContext());
        logger.logContentSelect(this, difficultyId);
    }

    @Override
    public void onDestroy() {
        // The rewarded ad is released before the activity's own teardown, in the same way that
        // pause and resume are forwarded to it below.
        rewardedAd.destroy(FindCharResultActivity.this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        rewardedAd.pause(FindCharResultActivity.this);
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        updateCoinNum();

        rewardedAd.resume(FindCharResultActivity.this);
    }
}
