/*
 * Scores a finished reflex game, records it and offers the next step. onCreate reads the
 * difficulty and the right and wrong counts from ResultArgs. It computes the score as three points
 * per right press minus one per wrong press, floored at zero, builds today's Score record, credits
 * ten coins on a fresh start and calls showResults. showResults compares the score with the stored
 * daily and all-time bests through the two services, saves any improvement and fills in the result
 * views and button listeners. Retry returns RESULT_OK to ReflexActivity, which then starts a new
 * game; back finishes with no result, so ReflexActivity finishes too. A rewarded video is loaded
 * on create and again after each close, and an earned reward opens the roulette screen.
 */
package com.norvolin.android.brainfitness.reflex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager.LayoutParams;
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
import com.norvolin.android.brainfitness.graph.ReflexGraphActivity;
import com.norvolin.android.brainfitness.roulette.RouletteActivity;
import com.norvolin.android.brainfitness.roulette.RouletteArgs;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.DialogUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

/**
 * result activity for reflex game.
 */
public class ReflexResultActivity extends AppCompatActivity {
	
	/* Fields */
	
	private TextView	coinNumText = null;

	/**
	 * Read from the launch intent in onCreate. Difficulty also goes to the score services, the
	 * graph extras and the retry result.
	 */
	private Integer		difficulty = null;
	private Integer 	rightCount = null;
	private Integer 	wrongCount = null;
	/**
	 * Derived in onCreate: rightScore is three times rightCount and wrongScore is the negated
	 * wrongCount. score is their sum as a float and is never below zero.
	 */
	private Integer		rightScore = null;
	private Integer		wrongScore = null;
	private Float		score = null;
	/**
	 * Today's record, built in onCreate. showResults saves it only when no record exists yet for
	 * today, and the graph listener passes it to the graph screen.
	 */
	private Score		dailyRecord = null;
	
	// daos
	private ScoreService dailyRecordDao = null;
	private BestScoreService bestRecordDao = null;

	// local objects
	private	SoundFeedback 	soundPlayer = null;
	private RewardedVideoAd	rewardAd = null;
	/**
	 * Request reused by loadRewardAd. The banner in onCreate builds a separate local request under
	 * the same name, which shadows this field there.
	 */
	private AdRequest 		adRequest = null;
	// reward state
	private	boolean	rewardEarned = false;
	
	/* Listeners */
	
	private View.OnClickListener backListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener scoreGraphListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the graph for this difficulty with today's record, then finishes so that going
			// back from the graph skips this screen.
			Intent i = new Intent(ReflexResultActivity.this, ReflexGraphActivity.class);
			Bundle extras = DifficultyScoreExtras.buildArgs(difficulty, dailyRecord);
			i.putExtras(extras);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	};
	
	private View.OnClickListener retryListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			// ReflexActivity.onActivityResult checks for RESULT_OK with non-null extras under
			// request code 1 before it calls startNewGame and runCountdown. Any other result makes
			// it finish.
			Intent i = new Intent();
			Bundle args = ResultArgs.newArgs(
					difficulty, rightCount, wrongCount);
			i.putExtras(args);
			setResult(RESULT_OK, i);
			finish();
		}
	};
	
	private View.OnClickListener rouletteListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			// When no reward ad is loaded yet, a dialog says so instead. Loads are requested only
			// from onCreate and after an ad closes.
			if (rewardAd.isLoaded()) {
				// show reward ad when loaded
				rewardAd.show();
			} else {
				// show alert dialog
				String title = getString(R.string.receive_present);
				String message = getString(R.string.reward_video_not_available);
				SpannableString text = new SpannableString(message);
				MessageDialog dialog;
				dialog = new MessageDialog(ReflexResultActivity.this,
						2,
						title, text, R.string.close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		};
	};
	
	/* Methods */
	
	/**
	 * calculate and show results for display and alert.
	 */
	protected void showResults() {
		// date string formatted as yyyy-MM-dd
		String date = DateUtils.formatCurrentDate("yyyy-MM-dd");
		// store today's and all-time best scores
		Float allTimeBestScore = null;
		Float todaysBestScore = null;
		try {
			// Looks up today's stored record for this difficulty by the yyyy-MM-dd date. A null
			// result means this is the first game today at this difficulty, so todaysBestScore
			// stays null and counts as a new daily best below.
			Score todaysRecord =
					dailyRecordDao.findScore(2, difficulty, date);
			if (todaysRecord == null) {
				// do not consider today's best score yet
				dailyRecordDao.saveScore(dailyRecord);
			} else {
				todaysBestScore = todaysRecord.getScore();
				// update when it is updated
				if (score > todaysBestScore) {
					todaysRecord.setScore(score);
					dailyRecordDao.saveScore(todaysRecord);
				}
			}
			BestScore allTimeRecord =
					bestRecordDao.findBestScore(2, difficulty);
			// With no all-time record, the current score becomes the record, dated today, and
			// allTimeBestScore stays null so the screen shows an all-time update.
			if (allTimeRecord == null) {
				// first play - set all time best score by today
				allTimeRecord = new BestScore(
						2, difficulty, score, date);
				bestRecordDao.saveBestScore(allTimeRecord);
			} else {
				allTimeBestScore = allTimeRecord.getScore();
				if (score > allTimeBestScore) {
					allTimeRecord.setScore(score);
					allTimeRecord.setScoreDate(date);
					bestRecordDao.saveBestScore(allTimeRecord);
				}
			}
		} catch (AppException e) {
			// A failed lookup or save shows an error dialog and the screen still fills in. Any
			// best value not yet read stays null.
			DialogUtils.showErrorDialog(this, e.getErrorMessage(getApplicationContext()));
		}
		// if today's best score not exists,
		// set getting number as today's best score
		boolean updatedTodays = (todaysBestScore == null) 
							|| (score > todaysBestScore);
		// Holds the current score truncated to an integer, for example 31.0 becomes 31. This is
		// what the total score view shows.
		Integer todaysBest = score.intValue();
		// if all time best score not exists,
		// set getting number as all time best score
		Integer bestScore = 0;
		boolean updatedAllTime = false;
		// Example: a score of 31 against a stored all-time best of 40 shows 40 and leaves
		// updatedAllTime false; against 25 it shows 31 and highlights it. The today-only highlight
		// applies only when the all-time best was not updated.
		if (allTimeBestScore == null
				|| score > allTimeBestScore) {
			updatedAllTime = true;
			bestScore = todaysBest;
		} else {
			updatedAllTime = false;
			bestScore = allTimeBestScore.intValue();
		}
		
		// find and set elements
		// title
		String diffName = BrainFitnessCommon.getDifficultyName(getApplicationContext(), difficulty);
		String resStr = getString(R.string.result_title_with_difficulty_format);
		String titleStr = String.format(Locale.US, resStr, diffName);
		TextView titleText = (TextView) findViewById(R.id.result_title_text_view);
		titleText.setText(titleStr);
		// got coins
		TextView gotCoinText = (TextView) findViewById(R.id.got_coin_num_text_view);
		// Shows ten to match the CoinManager.addTenCoins credit in onCreate.
		gotCoinText.setText(String.valueOf(10));
		// right count
		resStr = getString(R.string.reflex_result_right_format);
		// The format receives the count and its points, for example 12 and 36.
		String rightCountStr = String.format(Locale.US, resStr,
			(int) rightCount, rightScore);
		TextView countText = (TextView) findViewById(R.id.right_num_text_view);
		countText.setText(rightCountStr);
		// wrong count
		resStr = getString(R.string.reflex_result_wrong_format);
		String wrongCountStr = String.format(Locale.US, resStr,
			(int) wrongCount, wrongScore);
		countText = (TextView) findViewById(R.id.wrong_num_text_view);
		countText.setText(wrongCountStr);
		// total score
		TextView scoreText = (TextView) findViewById(R.id.score_text_view);
		scoreText.setText(String.valueOf(todaysBest));
		// score title
		if (updatedAllTime) {
			TextView scoreTitleText = (TextView) findViewById(R.id.score_title_text_view);
			scoreTitleText.setText(R.string.best_score_update);
			LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
			scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
			scoreText.setTextColor(
				android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
		} else if (updatedTodays) {
			TextView scoreTitleText = (TextView) findViewById(R.id.score_title_text_view);
			scoreTitleText.setText(R.string.todays_best_score_update);
			LinearLayout scoreTitleLayout = (LinearLayout) findViewById(R.id.score_title_layout);
			scoreTitleLayout.setBackgroundResource(R.drawable.title_background_yellow);
			scoreText.setTextColor(
				android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
		}
		// best score
		TextView bestText = (TextView) findViewById(R.id.best_score_text_view);
		bestText.setText(String.valueOf(bestScore));
		if (updatedAllTime)
			bestText.setTextColor(
				android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.dark_yellow));
		
		// set button actions
		Button scoreGraphButton = (Button) findViewById(R.id.score_graph_button);
		scoreGraphButton.setOnClickListener(scoreGraphListener);
		Button retryButton = (Button) findViewById(R.id.retry_button);
		retryButton.setOnClickListener(retryListener);
		Button rouletteButton = (Button) findViewById(R.id.roulette_button);
		rouletteButton.setOnClickListener(rouletteListener);
	}
	
	/**
	 * ask to load a reward ad.
	 */
	protected void loadRewardAd() {
		// Skips the request when an ad is already loaded. The loadAd call uses the adRequest
		// field, which onCreate sets just before its first call here.
		if (!rewardAd.isLoaded()) {
			Context appCt = getApplicationContext();
			String id = appCt.getString(R.string.admob_reward_unit_id);
			rewardAd.loadAd(id, adRequest);
		}
	};
	
	/**
	 * update text in coin text view.
	 */
	protected void updateCoinText() {
		int num = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(num));
	}
	
	/**
	 * initialize data fields and views.
	 * checks and updates daily score DB.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
        					 LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.reflex_result);
		// initialize AdMob
		MobileAds.initialize(this,
				getApplicationContext().getString(R.string.admob_app_id));
		// increment tap counter
		TapCounter.getInstance().increment();
		// get arguments
		Bundle args = getIntent().getExtras();
		difficulty = ResultArgs.getDifficulty(args);
		rightCount = ResultArgs.getRightNum(args);
		wrongCount = ResultArgs.getWrongNum(args);
		// create objects
		soundPlayer = new SoundFeedback(getApplicationContext(), null);
		dailyRecordDao = new ScoreService(getApplicationContext());
		bestRecordDao = new BestScoreService(getApplicationContext());
		// calculate scores
		rightScore = rightCount * 3;
		wrongScore = -1 * wrongCount;
		score = (float) (rightScore + wrongScore);
		if (score < 0) score = 0f;
		// create today's score record
		String date = DateUtils.formatCurrentDate("yyyy-MM-dd");
		// The same first argument 2 is used for every daily and best-score lookup and save in
		// showResults.
		dailyRecord = new Score(2, difficulty, score, date);
		// get reward coins, on the first creation only, not when the screen is recreated
		if (savedInstanceState == null)
			CoinManager.addTenCoins(getApplicationContext());
		// initialize views
		coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);
		LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
		backButtonLayout.setOnClickListener(backListener);
		// show results
		showResults();
		// load AdMob banner
		AdView adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// create reward ad
		rewardAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			public void onRewardedVideoAdLoaded() {}
			public void onRewardedVideoAdFailedToLoad(int errorCode) {}
			public void onRewarded(RewardItem item) {
				// Records that the reward was granted. It is acted on only when the ad closes.
				rewardEarned = true;
			}
			public void onRewardedVideoAdOpened() {}
			public void onRewardedVideoStarted() {}
			public void onRewardedVideoAdClosed() {
				// The roulette opens only if onRewarded fired before the close. The flag is then
				// reset, so a later ad that is closed early does not open the roulette again.
				if (rewardEarned) {
					Intent rouletteIntent = new Intent(
							ReflexResultActivity.this, RouletteActivity.class);
					Bundle args = RouletteArgs.createEmpty();
					rouletteIntent.putExtras(args);
					rouletteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(rouletteIntent);
					rewardEarned = false;
				}
				// reloads ad to show next one
				loadRewardAd();
			}
			public void onRewardedVideoAdLeftApplication() {}
			public void onRewardedVideoCompleted() {}
		});
		// create request for reward ad
		this.adRequest = new AdRequest.Builder().build();
		// load playable reward ad
		loadRewardAd();
		
		AnalyticsLogger analyticsLogger =
				new AnalyticsLogger(getApplicationContext());
		analyticsLogger.logContentSelect(this, difficulty);
	}
	
	/**
	 * common process of activity destruction.
	 * releases objects allocated in onCreate method or
	 * on overwritten onCreate method.
	 */
	@Override
	public void onDestroy() {
		// Releases the reward ad with this activity as context, matching the pause and resume
		// calls in the other lifecycle methods.
		rewardAd.destroy(this);
		super.onDestroy();
	}
	
	/**
	 * pause ad according to lifecycle
	 */
	@Override
	public void onPause() {
		rewardAd.pause(this);
		super.onPause();
	}
	
	/**
	 * update data, texts and layout configurations.
	 */
	@Override
	public void onResume() {
		// The coin count is reread on each resume, so coins added here or on other screens are
		// shown on return.
		super.onResume();
		// update data
		updateCoinText();
		// resume ad according to lifecycle
		rewardAd.resume(this);
	}
	
}
