/*
 * Shows the outcome of a finished math round. onCreate reads the round's figures from the
 * launching intent, computes a time-plus-penalty score, credits coins and calls showResult, which
 * stores the score in the daily and all-time tables, where a lower score is better, and fills in
 * the views. The three buttons open the score graph, hand the same round data back to the caller
 * as a RESULT_OK result, or play a rewarded video whose reward opens the roulette screen. The
 * rewarded-ad object is created in onCreate, follows the activity's pause, resume and destroy, and
 * is reloaded after each close.
 */
package com.norvolin.android.brainfitness.math;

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
import com.norvolin.android.brainfitness.graph.MathGraphActivity;
import com.norvolin.android.brainfitness.graph.ScoreBundleExtras;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

public class MathResultActivity extends AppCompatActivity {

	private TextView coinNumText = null;
	private Integer difficulty = null;
	/**
	 * Round duration in milliseconds from the result bundle; it is also echoed back unchanged when
	 * the player retries.
	 */
	private long elapsedMillis;
	private Integer totalCount = null;
	private Integer correctCount = null;
	private Integer wrongCount = null;
	private Float timeSeconds = null;
	private Float wrongPenalty = null;
	/**
	 * Seconds plus wrong-answer penalty; every comparison below treats the smaller value as the
	 * better result.
	 */
	private Float score = null;
	/**
	 * Built in onCreate and saved only when today has no row yet; also handed to the graph screen.
	 */
	private Score dailyRecord = null;
	private ScoreService dailyDao = null;
	private BestScoreService bestDao = null;
	private SoundPlayer soundPlayer = null;

	private RewardedVideoAd rewardAd = null;
	private AdRequest adRequest = null;
	/**
	 * Set by onRewarded and read and cleared on close, so one earned reward opens the roulette
	 * once.
	 */
	private boolean rewardEarned = false;

	/**
	 * Writes the score to the daily and best tables first, then uses the values read there to
	 * decide which banner and colours to show; it needs the DAOs, score and dailyRecord set by
	 * onCreate.
	 */
	protected void showResult() {
		String todaysDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
		Float todaysBest = null;
		Float previousBest = null;
		try {
			// Looked up by the same literal first key, difficulty and today's date used for the
			// Score built in onCreate.
			Score todaysRecord = dailyDao.findScore(
					Integer.valueOf(8), difficulty, todaysDate);
			if (todaysRecord == null) {
				dailyDao.saveScore(dailyRecord);
			} else {
				todaysBest = todaysRecord.getScore();
				// A lower score replaces today's row: stored 70.0 and new 65.3 overwrites it,
				// while new 72.0 keeps 70.0.
				if (score < todaysBest) {
					todaysRecord.setScore(score);
					dailyDao.saveScore(todaysRecord);
				}
			}
			BestScore bestScore = bestDao.findBestScore(
					Integer.valueOf(8), difficulty);
			// The first play at this difficulty creates the all-time record dated today.
			if (bestScore == null) {
				BestScore newBestScore = new BestScore(
						Integer.valueOf(8), difficulty, score, todaysDate);
				bestDao.saveBestScore(newBestScore);
			} else {
				previousBest = bestScore.getScore();
				if (score < previousBest) {
					bestScore.setScore(score);
					bestScore.setScoreDate(todaysDate);
					bestDao.saveBestScore(bestScore);
				}
			}
		} catch (AppException exception) {
			DialogUtils.showErrorDialog(this, exception.getErrorMessage(
					getApplicationContext()));
		}
		// A tie with today's best counts as no update, because only a strictly lower score keeps
		// this true.
		boolean bestUpdate = true;
		if (todaysBest != null) {
			if (score >= todaysBest) {
				bestUpdate = false;
			}
		}
		// previousBest becomes the value shown as the best: it stays the old value when not
		// beaten, for example 60.0 against 65.3, and becomes the new score otherwise.
		boolean totalBestUpdate = true;
		if (previousBest != null) {
			if (score >= previousBest) {
				totalBestUpdate = false;
			} else {
				previousBest = score;
			}
		} else {
			previousBest = score;
		}
		String difficultyName = BrainFitnessCommon.getDifficultyName(
				getApplicationContext(), difficulty);
		String resultText = getString(R.string.result_title_with_difficulty_format);
		resultText = String.format(Locale.US, resultText, difficultyName);
		TextView titleText = (TextView)findViewById(R.id.result_title_text_view);
		titleText.setText(resultText);
		TextView coinText = (TextView)findViewById(R.id.got_coin_num_text_view);
		// Shows a fixed 10, not a value read from CoinManager.
		coinText.setText(String.valueOf(10));
		// Converts to seconds as a float, for example 45300 ms gives 45.3.
		float processTimeSec = elapsedMillis / 1000F;
		resultText = getString(R.string.process_time_format_with_sec);
		resultText = String.format(Locale.US, resultText, processTimeSec);
		TextView timeText = (TextView)findViewById(R.id.process_time_text_view);
		timeText.setText(resultText);
		resultText = getString(R.string.math_result_wrong_format);
		resultText = String.format(Locale.US, resultText,
				wrongCount, wrongPenalty);
		TextView wrongText = (TextView)findViewById(R.id.wrong_num_text_view);
		wrongText.setText(resultText);
		resultText = getString(R.string.process_time_format_with_sec);
		resultText = String.format(Locale.US, resultText, score);
		TextView scoreText = (TextView)findViewById(R.id.score_text_view);
		scoreText.setText(String.valueOf(resultText));
		// The all-time banner takes precedence, and the daily banner is used only when the
		// all-time best was not beaten.
		if (totalBestUpdate) {
			TextView titleText2 = (TextView)findViewById(R.id.score_title_text_view);
			titleText2.setText(R.string.best_score_update);
			LinearLayout titleLayout = (LinearLayout)findViewById(R.id.score_title_layout);
			titleLayout.setBackgroundResource(R.drawable.title_background_yellow);
			scoreText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
		} else if (bestUpdate) {
			TextView titleText2 = (TextView)findViewById(R.id.score_title_text_view);
			titleText2.setText(R.string.todays_best_score_update);
			LinearLayout titleLayout = (LinearLayout)findViewById(R.id.score_title_layout);
			titleLayout.setBackgroundResource(R.drawable.title_background_yellow);
			scoreText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
		}
		resultText = getString(R.string.process_time_format_with_sec);
		resultText = String.format(Locale.US, resultText, previousBest);
		TextView bestText = (TextView)findViewById(R.id.best_score_text_view);
		bestText.setText(String.valueOf(resultText));
		if (totalBestUpdate) {
			bestText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
		}
		Button graphButton = (Button)findViewById(R.id.score_graph_button);
		graphButton.setOnClickListener(graphListener);

		Button retryButton = (Button)findViewById(R.id.retry_button);
		retryButton.setOnClickListener(retryListener);

		Button rouletteButton = (Button) findViewById(R.id.roulette_button);
		rouletteButton.setOnClickListener(rouletteListener);
	}

	/**
	 * Requests an ad only when none is loaded, reusing adRequest, so it must run after rewardAd
	 * and adRequest are assigned.
	 */
	protected void loadRewardAd() {
		if (!rewardAd.isLoaded()) {
		    rewardAd.loadAd(getApplicationContext().getString(
				    R.string.admob_reward_unit_id), adRequest);
		}
	}

	/**
	 * coinNumText must already be bound, which onCreate does before onResume calls this.
	 */
	protected void refreshCoinCount() {
		int coinCount = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(coinCount));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.math_result);
		MobileAds.initialize(this,
				getApplicationContext().getString(R.string.admob_app_id));

		// Incremented on every creation, including a recreation, since it is not guarded like the
		// coin grant.
		TapCounter.getInstance().increment();

		// These values must have been written through ResultBundle; wrongCount is unboxed below,
		// so it must be present.
		Bundle resultBundle = getIntent().getExtras();
		difficulty = ResultBundle.getDifficultyId(resultBundle);
		elapsedMillis = ResultBundle.getProcessTime(resultBundle);
		totalCount = ResultBundle.getTotalSetNum(resultBundle);
		correctCount = ResultBundle.getRightSetNum(resultBundle);
		wrongCount = ResultBundle.getWrongSetNum(resultBundle);

		soundPlayer = new SoundPlayer(getApplicationContext(), null);
		dailyDao = new ScoreService(getApplicationContext());
		bestDao = new BestScoreService(getApplicationContext());
		timeSeconds = elapsedMillis / 1000F;
		// Each wrong answer adds a 10 second penalty
		wrongPenalty = wrongCount * 10.0F;
		// For example, 45300 ms with 2 wrong answers gives 45.3 + 20.0 = 65.3.
		score = timeSeconds + wrongPenalty;
		String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
		// Built before showResult, which saves it when today has no record.
		dailyRecord =  new Score(
				Integer.valueOf(8), difficulty, score, today);
		// Added before onResume calls refreshCoinCount, so the toolbar shows the new total; only
		// on the first creation, not when the screen is recreated.
		if (savedInstanceState == null)
			CoinManager.addTenCoins(getApplicationContext());
		coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);
		LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
		backButton.setOnClickListener(backListener);

		// Must come after the score, DAOs and record are set, because showResult reads and stores
		// them.
		showResult();

		// Only onRewarded and onRewardedVideoAdClosed act; the other callbacks are left empty.
		RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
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
				// The roulette opens only if a reward was granted before the close, and the flag
				// is cleared so a later close without a reward does nothing.
				if (rewardEarned) {
					Intent rouletteIntent = new Intent(MathResultActivity.this,
							RouletteActivity.class);
					Bundle rouletteArgs = RouletteArgs.createEmpty();
					rouletteIntent.putExtras(rouletteArgs);
					rouletteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(rouletteIntent);

					rewardEarned = false;
				}
				// Reloads after every close so the next roulette tap can find a ready ad.
				loadRewardAd();
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		};

		// The banner uses its own request, separate from the one kept for the rewarded video.
		AdRequest.Builder builder = new AdRequest.Builder();
		AdView adView = (AdView)findViewById(R.id.ad_view);
		adView.loadAd(builder.build());
		rewardAd = MobileAds.getRewardedVideoAdInstance(this);
		// The listener is attached before the first load so every callback reaches it.
		rewardAd.setRewardedVideoAdListener(rewardListener);

		adRequest = new AdRequest.Builder().build();
		loadRewardAd();

		AnalyticsLogger logger = new AnalyticsLogger(
				getApplicationContext());
		logger.logContentSelect(MathResultActivity.this, difficulty);
	}

	@Override
	public void onDestroy() {
		// Releases the rewarded ad before the activity is torn down.
		rewardAd.destroy(MathResultActivity.this);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		rewardAd.pause(MathResultActivity.this);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reread on each resume so the toolbar matches the stored coin total whenever the screen
		// returns.
		refreshCoinCount();
		rewardAd.resume(MathResultActivity.this);
	}

	private	View.OnClickListener backListener 	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Finishes without setting a result, so the caller receives the default canceled
				// result.
				finish();
		}
	};

	private View.OnClickListener graphListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the difficulty and this round's record, then finishes so backing out of the
			// graph skips this screen.
			Intent graphIntent = new Intent(MathResultActivity.this,
					MathGraphActivity.class);
			graphIntent.putExtras(ScoreBundleExtras.buildArgs(
					difficulty, dailyRecord));
			graphIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(graphIntent);
			finish();
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			// Rebuilds the bundle from the values received, so the caller gets the same round data
			// with RESULT_OK.
			Bundle resultBundle = ResultBundle.createResultBundle(
					difficulty, elapsedMillis,
					totalCount, correctCount, wrongCount);
			resultIntent.putExtras(resultBundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	};

	private View.OnClickListener rouletteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Plays the ad only when one is loaded; otherwise a dialog explains it, and its single
			// button just dismisses it.
			if (rewardAd.isLoaded()) {
				rewardAd.show();
			} else {
				String title = getString(R.string.receive_present);
				String msg = getString(R.string.reward_video_not_available);
				SpannableString spMsg = new SpannableString(msg);
				new MessageDialog(MathResultActivity.this,
						2, title, spMsg, R.string.close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	};

}
