/*
 * The result screen for one finished round of the observation game (game id 6). onCreate reads the
 * difficulty id, set counts and score from the intent extras, builds today's Score record and adds
 * ten coins on first creation only, then calls updateResult. updateResult saves today's and the
 * all-time best score through the two services and fills the views, highlighting whichever best
 * was beaten. A banner ad is loaded and a rewarded video is preloaded; when the roulette button's
 * video closes after a reward, RouletteActivity starts and another video is requested. The retry,
 * graph and back buttons each finish this screen.
 */
package com.norvolin.android.brainfitness.observe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.norvolin.android.brainfitness.graph.ObserveGraphActivity;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

/** 観察ゲーム結果画面 */
public class ObserveResultActivity extends AppCompatActivity {

  /** コイン数表示テキストビュー */
  private TextView coinTextView = null;
  /** ゲーム難易度ID */
  private Integer difficultyId = null;
  /** 総セット数 */
  private Integer totalSetNum = null;
  /** 正解セット数 */
  private Integer rightSetNum = null;
  /** スコア */
  private Float score = null;

  /** 本日の記録 */
  private Score todayRecord = null;

  /** 記録取得クラス */
  private ScoreService dailyScoreStore = null;
  /** 最高記録取得クラス */
  private BestScoreService bestScoreStore = null;

  /** 効果音再生 */
  private SoundPlayer soundPlayer = null;

  /** リワードビデオ広告 */
  private RewardedVideoAd rewardAd = null;

  /**
   * Request reused by every loadRewardAd call; it is built just before the first call in onCreate,
   * so loadRewardAd must not run earlier.
   */
  private AdRequest adRequest = null;

  /** リワード獲得済みフラグ */
  private boolean rewardEarned = false;

  // --------------------------------------
  // メソッド (protected)
  // --------------------------------------

  /** 記録と表示内容更新 */
  protected void updateResult() {

    //*** 記録更新 ***//

    // 本日の日付
    String todaysDateStr = DateUtils.formatCurrentDate("yyyy-MM-dd");

    // 本日の最高記録格納用
    Float todaysBestLevel = null;

    // 最高記録格納用
    Float topLevel = null;

    // 本日のゲーム記録更新
    try {

      // 本日のゲーム記録取得
      Score currentTodayRecord = dailyScoreStore.findScore(Integer.valueOf(6), difficultyId, todaysDateStr);

      // 記録無しの場合
      if (currentTodayRecord == null) {

        // 記録登録
        dailyScoreStore.saveScore(todayRecord);

      } else {

        // 記録格納
        todaysBestLevel = currentTodayRecord.getScore();

        // ゲーム結果が上回る場合
        if (score > todaysBestLevel) {

          // 記録更新
          currentTodayRecord.setScore(score);

          // 記録登録
          dailyScoreStore.saveScore(currentTodayRecord);
        }
      }

      // 最高記録取得
      BestScore currentTopScore = bestScoreStore.findBestScore(Integer.valueOf(6), difficultyId);

      // 最高記録無しの場合
      if (currentTopScore == null) {

        // モデル生成
        BestScore topScore = new BestScore(Integer.valueOf(6), difficultyId, score, todaysDateStr);

        // 記録登録
        bestScoreStore.saveBestScore(topScore);

      } else {

        // レベル記録格納
        topLevel = currentTopScore.getScore();

        // 最高記録を超える場合
        if (score > topLevel) {

          // 最高記録更新
          currentTopScore.setScore(score);
          // The daily record needs no date change because it is looked up by today's date, but the
          // best record keeps the date it was set.
          currentTopScore.setScoreDate(todaysDateStr);

          // 登録
          bestScoreStore.saveBestScore(currentTopScore);
        }
      }

    } catch (AppException e) {

      // エラーダイアログ
      DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
    }

    // 本日の記録更新しか否か
    boolean isTodaysHighScore = false;
    // 本日の結果表示
    Integer todaysResult = 0;
    // 本日の前回の最高記録表示
    Integer todaysPreviousHighScore = 0;
    // 全体の最高記録書き換しか否か
    boolean isTopHighScore = false;
    // 最高記録表示
    Integer topScoreDisplay = 0;
    // 問題難易度名表示
    String difficultyName = null;

    // 本日の最高記録と比較
    if (todaysBestLevel == null) {

      // With no stored daily record (first game today, or an AppException before it was read),
      // this game counts as today's best.
      isTodaysHighScore = true;
    } else {

      // 記録が超えるか否か
      if (score > todaysBestLevel) {

        isTodaysHighScore = true;
      }
    }

    // 当日記録表示
    todaysResult = score.intValue();

    // 本日の前回の最高記録(未使用)
    todaysPreviousHighScore = 0;

    // 最高レベルと比較
    if (topLevel == null || score > topLevel) {
      // A null topLevel means no stored best was found or the lookup failed, so this game is shown
      // as the new overall best.
      isTopHighScore = true;
    }

    // 最高記録表示
    if (isTopHighScore == false) {

      // Only reached when topLevel is non-null, since a null topLevel sets isTopHighScore above.
      // Example: score 7.6, stored best 9.0 shows 9.
      topScoreDisplay = topLevel.intValue();

    } else {

      topScoreDisplay = score.intValue();
    }

    // レベル種類名取得
    difficultyName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficultyId);

    //*** 表示 ***//

    // ページタイトル
    String pageTitle = getString(R.string.result_title_with_difficulty_format);
    // The difficulty name fills the placeholder in the title format string.
    String pageTitleText = String.format(Locale.US, pageTitle, difficultyName);

    // タイトルテキストビュー
    TextView resultTitleTextView = (TextView) findViewById(R.id.result_title_text_view);
    resultTitleTextView.setText(pageTitleText);

    // 獲得コイン枚数
    TextView coinNumTextView = (TextView)findViewById(R.id.got_coin_num_text_view);
    // This always shows 10, the coins that onCreate adds for every game.
    coinNumTextView.setText(String.valueOf(10));

    // 正解セット数
    TextView rightSetNumTextView = (TextView) findViewById(R.id.right_set_num_text_view);
    rightSetNumTextView.setText(String.valueOf(rightSetNum));

    // 結果テキストビュー
    TextView resultTextView = (TextView) findViewById(R.id.score_text_view);
    // Shows this game's score truncated by intValue (7.6 shows 7), not today's stored best.
    resultTextView.setText(String.valueOf(todaysResult));

    // A new overall best takes priority over a new daily best; both get the yellow styling, and
    // with neither the layout's default title stays.
    if (isTopHighScore) {

      TextView statusTextView = (TextView) findViewById(R.id.score_title_text_view);
      statusTextView.setText(R.string.best_score_update);
      LinearLayout statusLayout = (LinearLayout) findViewById(R.id.score_title_layout);
      statusLayout.setBackgroundResource(R.drawable.title_background_yellow);
      resultTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
    } else if (isTodaysHighScore) {

      TextView statusTextView = (TextView) findViewById(R.id.score_title_text_view);
      statusTextView.setText(R.string.todays_best_score_update);
      LinearLayout statusLayout = (LinearLayout) findViewById(R.id.score_title_layout);
      statusLayout.setBackgroundResource(R.drawable.title_background_yellow);
      resultTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
    }

    // 最高結果表示テキストビュー
    TextView bestScoreTextView = (TextView) findViewById(R.id.best_score_text_view);
    bestScoreTextView.setText(String.valueOf(topScoreDisplay));

    // Only the overall best turns the best-score figure yellow; a daily best alone leaves it
    // unchanged.
    if (isTopHighScore) {
      bestScoreTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
    }

    // グラフボタン
    Button graphButton = (Button) findViewById(R.id.score_graph_button);
    graphButton.setOnClickListener(graphClickListener);

    // リトライボタン
    Button retryButton = (Button) findViewById(R.id.retry_button);
    retryButton.setOnClickListener(retryClickListener);

    // ルーレットボタン
    Button rouletteButton = (Button) findViewById(R.id.roulette_button);
    rouletteButton.setOnClickListener(rouletteClickListener);
  }

  /**
   * Runs at startup and again after each onRewardedVideoAdClosed() callback in the listener, so another reward ad is
   * requested each time.
   */
  protected void loadRewardAd() {
    // Skips the request when a video is already loaded, so repeated calls do not load twice.
    if (rewardAd.isLoaded() == false) {
      Context context = getApplicationContext();
      String rewardUnitId = context.getString(R.string.admob_reward_unit_id);
      rewardAd.loadAd(rewardUnitId, adRequest);
    }
  }

  /** コイン数更新 */
  protected void updateCoinText() {

    // コイン数を取得
    int coinNum = CoinManager.getCoins(getApplicationContext());

    // 表示を変更
    coinTextView.setText(String.valueOf(coinNum));
  }

  /**
   * 生成<br>
   * インテントで下記を受け取る<br>
   * <ul>
   * <li>難易度ID ... Integer</li>
   * <li>総セット数 ... Integer</li>
   * <li>正解セット数 ... Integer</li>
   * <li>スコア ... Float</li>
   * </ul>
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // フルスクリーン
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // 設定
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // 画面レイアウト設定
    setContentView(R.layout.observe_result);

    // アプリ ID でAdMob SDK を初期化
    Context context = getApplicationContext();
    String applicationId = context.getString(R.string.admob_app_id);
    // The SDK is initialised with the app id before any banner or rewarded ad is loaded below.
    MobileAds.initialize(this, applicationId);

    // タップカウントインクリメント
    TapCounter.getInstance().increment();

    // インテント取得
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();

    // ゲーム難易度ID
    difficultyId = ResultBundles.getDifficultyId(bundle);
    // 総セット数
    totalSetNum = ResultBundles.getTotalSetNum(bundle);
    // 正解セット数
    rightSetNum = ResultBundles.getRightSetNum(bundle);
    // スコア
    score = ResultBundles.getScore(bundle);

    // 効果音再生クラス初期化
    soundPlayer = new SoundPlayer(getApplicationContext(), null);

    // 記録取得サービス生成
    dailyScoreStore = new ScoreService(getApplicationContext());
    // The services and todayRecord must exist before updateResult runs, which reads and writes
    // through them.
    bestScoreStore = new BestScoreService(getApplicationContext());

    // 本日の日付
    String todaysDateStr = DateUtils.formatCurrentDate("yyyy-MM-dd");
    // 本日の記録生成
    todayRecord = new Score(Integer.valueOf(6), difficultyId, score, todaysDateStr);

    // 10コイン加算
    if (savedInstanceState == null)
      CoinManager.addTenCoins(getApplicationContext());

    // コイン枚数テキスト
    coinTextView = (TextView) findViewById(R.id.toolbar_coin_num_text);
    // 戻るボタン
    LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
    // The toolbar back button finishes without setResult, so the caller receives RESULT_CANCELED.
    backButtonLayout.setOnClickListener(closeClickListener);

    // 記録表示更新
    this.updateResult();

    // AdView アド初期化
    AdView adView = (AdView) findViewById(R.id.ad_view);
    // The banner builds its own local request; the adRequest field for the rewarded video is set
    // separately further down.
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);

    // リワードビデオのインスタンス作成
    rewardAd = MobileAds.getRewardedVideoAdInstance(this);
    // The listener is attached before the first loadAd so load and reward callbacks reach it.
    rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
      @Override
      public void onRewardedVideoAdLoaded() {
      }

      @Override
      public void onRewarded(RewardItem reward) {
        // ルーレットに飛べるようにする
        rewardEarned = true;
      }

      @Override
      public void onRewardedVideoAdClosed() {
        // rewardEarned is set only in onRewarded, so closing the video before earning the reward
        // just reloads without opening the roulette.
        if (rewardEarned) {
          // ルーレットに飛ぶ
          Intent intent = new Intent(ObserveResultActivity.this, RouletteActivity.class);
          Bundle args = RouletteArgs.createEmpty();
          intent.putExtras(args);
          // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing RouletteActivity in
          // the task instead of stacking a second one.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          // Reset so the next close needs a fresh onRewarded before the roulette opens again.
          rewardEarned = false;
        }

        // A shown video is no longer loaded, so this requests the next one for a later roulette
        // tap.
        loadRewardAd();
      }

      @Override
      public void onRewardedVideoCompleted() {
      }

      @Override
      public void onRewardedVideoAdLeftApplication() {
      }

      @Override
      public void onRewardedVideoStarted() {
      }

      @Override
      public void onRewardedVideoAdOpened() {
      }

      @Override
      public void onRewardedVideoAdFailedToLoad(int i) {
        // NOP
      }
    });
    this.adRequest = new AdRequest.Builder().build();

    // リワードビデオを読み込む
    loadRewardAd();

    AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
    // Records which difficulty was played on this result screen.
    logger.logContentSelect(this, difficultyId);
  }

  @Override
  public void onDestroy() {
    // Releases the rewarded video before the activity itself is torn down.
    rewardAd.destroy(this);
    super.onDestroy();
  }

  /**
   * 再開
   */
  @Override
  public void onResume() {
    super.onResume();
    // Coins are read again from CoinManager on each resume, so the toolbar count reflects changes
    // made while this screen was hidden, such as on the roulette screen.
    this.updateCoinText();
    rewardAd.resume(this);
  }

  /** 中断時 */
  @Override
  public void onPause() {

    // The video is paused before super.onPause, mirroring onResume, which resumes it after
    // super.onResume.
    rewardAd.pause(this);

    super.onPause();
  }

  // --------------------------------------
  // 内部リスナクラス (protected)
  // --------------------------------------

  /** 閉じるボタン押下リスナ */
  private OnClickListener closeClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {

      finish();
    }
  };


  /** グラフボタン押下リスナ */
  private View.OnClickListener graphClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      // グラフ表示画面へ
      Intent graphIntent = new Intent(ObserveResultActivity.this, ObserveGraphActivity.class);

      // todayRecord is the Score built in onCreate from this game's score and today's date, not
      // the stored daily best.
      graphIntent.putExtras(DifficultyScoreExtras.buildArgs(difficultyId, todayRecord));
      graphIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(graphIntent);

      // Finishing removes the result screen, so back from the graph does not return here.
      finish();
    }
  };

  /** やり直しボタン押下リスナ */
  private OnClickListener retryClickListener = new OnClickListener() {

    @Override
    public void onClick(View view) {

      // 返却準備
      Intent returnIntent = new Intent();
      // Echoes the four values received in onCreate back to the starting activity with RESULT_OK.
      Bundle bundle = ResultBundles.buildResultBundle(difficultyId, totalSetNum, rightSetNum, score);
      returnIntent.putExtras(bundle);

      // 結果返却
      setResult(RESULT_OK, returnIntent);

      // 終了
      finish();
    }
  };

  private OnClickListener rouletteClickListener = new OnClickListener() {

    @Override
    public void onClick(View view) {
      // The roulette is reached only through a completed video; with no loaded video the user gets
      // a message dialog instead.
      if (rewardAd.isLoaded()) {
        rewardAd.show();
      } else {
        String title = getString(R.string.receive_present);
        String message = getString(R.string.reward_video_not_available);
        SpannableString spanText = new SpannableString(message);
        // The dialog's single close button only dismisses it, leaving the result screen as it was.
        MessageDialog dialog = new MessageDialog(ObserveResultActivity.this, 2, title, spanText, R.string.close, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        } );
        dialog.show();
      }
    }
  };

}
