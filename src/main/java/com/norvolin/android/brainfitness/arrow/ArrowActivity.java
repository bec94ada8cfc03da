/*
 * Runs one arrow-swipe session of ten sets. Once the sounds load, a three-second countdown starts
 * a round; the player swipes, a mark screen reports a hit or miss, and after the tenth mark a
 * result screen opens. Progress is driven by one shared state value that every handler checks: 1
 * reset, 2 counting down, 4 board live and swipes count, 5 waiting for the mark screen, 6 result
 * scheduled. Swipes arrive both through a gesture detector's fling callback and through the raw
 * touch handler, and both apply the same direction check to the current board. The clock runs from
 * the first round to the last swipe, and its total goes to the result screen.
 */
package com.norvolin.android.brainfitness.arrow;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.SyncedInt;
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ArrowActivity extends AppCompatActivity {
	private LinearLayout countDownLayout;
	private Button countDownButton;
	private GestureDetector gestureDetector;
	private TextView coinText = null;
	private Integer level = null;
	private long startTime = 0;
	private long elapsedTime = 0;
	/**
	 * Number of the round being played; nextRound raises it before the board is built, so it is 0
	 * only before the first round and reaches 10 on the last.
	 */
	private int currentSet = 0;
	private int hitCount = 0;
	private int missCount = 0;

	/**
	 * Arrow and play-area sizes in pixels, read when the window first gains focus and passed to
	 * the board factory by createBoard.
	 */
	private int ballWidth = 0;
	private int ballHeight = 0;
	private int layoutWidth = 0;
	private int layoutHeight = 0;

	private ArrowBoard board = null;
	/**
	 * Changed only on the main thread here; checks against 4 gate every swipe, and checks against
	 * 6 gate nextRound, onPause and onResume.
	 */
	private SyncedInt gameState = null;
	private TextView difficultyText = null;
	private TextView timeText = null;
	private TextView setNumText = null;

	private Timer elapsedTimer = null;
	private Timer resultTimer = null;
	private FeedbackPlayer soundPlayer = null;
	FrameLayout ballLayout = null;
	private Handler handler = null;

	private float downX = 0.0f;
	private float downY = 0.0f;
	private float upX = 0.0f;
	private float upY = 0.0f;

	private boolean initialized = false;
	private boolean soundLoaded = false;

	/**
	 * Judges a raw touch from ACTION_DOWN to ACTION_UP and acts only while a board is live, so if
	 * onFling already handled the same gesture and moved the state to 5, this call returns at
	 * once.
	 */
	private void handleSwipe(float downx, float downy, float upx, float upy) {
		if (gameState.getValue() != 4)
			return;

		float deltaX = upx - downx;
		try {
			float deltaY = upy - downy;

			// moving too short
			boolean flag = true;
			// A move under 10 pixels on both axes counts as a tap: dx 8, dy -6 is ignored, while
			// dx 12, dy 0 goes on because one axis is enough.
			if ((Math.abs(deltaX) < 10.0f) && (Math.abs(deltaY) < 10.0f)) {
				flag = false;
			}

			if (!flag)
				return;

			// Freezes the board before the swipe is judged against it and the mark screen opens.
			board.pause();

			// Start MarkActivity
			Intent intent;
			if (ArrowBoardFactory.isCorrectSwipe(deltaX, deltaY, board)) {
				gameState.setValue(5);
				soundPlayer.playRightFeedback();
				// On the tenth set the clock stops at the swipe, so the time sent to the result
				// excludes the mark screen.
				if (currentSet >= 10)
					cancelElapsedTimer();

				intent = new Intent(this, MarkActivity.class);
				// Mark type 1 is a hit and 2 a miss; onActivityResult tallies them under request
				// code 1.
				Bundle b = MarkArgs.toBundle(Integer.valueOf(1));
				intent.putExtras(b);
			} else {
				gameState.setValue(5);
				soundPlayer.playWrongFeedback();
				if (currentSet >= 10)
					cancelElapsedTimer();

				intent = new Intent(this, MarkActivity.class);
				Bundle b = MarkArgs.toBundle(Integer.valueOf(2));
				intent.putExtras(b);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(intent, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows 3, 2, 1 on the overlay, posting each step 900 ms after the last, then starts a round
	 * when second reaches 0, so countDown(3, 0) begins play about 2.7 s later. Each call sets the
	 * state to 2, so swipes are ignored during the whole countdown.
	 */
	public void countDown(int second, long delay_millis) {
		gameState.setValue(2);
		handler.postDelayed(new Runnable() {
			public void run() {
				int nextSec = second - 1;
				if (second <= 0) { // start game
					countDownLayout.setVisibility(View.GONE);

					nextRound();
					// Later rounds come straight from onActivityResult, so after a start or a
					// restart currentSet is 1 here and the clock begins from zero.
					if (currentSet == 1)
						startElapsedTimer();
				} else {
					// Only the first step shows the overlay and refreshes the HUD, so the set
					// counter and the reset time are shown before counting starts.
					if (second == 3) {
						soundPlayer.playCountdown();
						refreshHud();
						countDownLayout.setVisibility(View.VISIBLE);
					} else
						soundPlayer.playCountdown();

					countDownButton.setText(String.valueOf(second));
					countDown(nextSec, 900);
				}
			}
		}, delay_millis);
	}

	/**
	 * State 6 stops nextRound and makes onPause cancel the board rather than pause it; after the
	 * delay the result screen gets the level, final elapsed time, ten sets and the hit and miss
	 * counts.
	 */
	public void scheduleResult(long delay_millis) {
		cancelResultTimer();
		gameState.setValue(6);

		// The daemon Timer thread cannot touch views, so its task only posts the work to the
		// main-thread handler.
		resultTimer = new Timer(true);
		resultTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// run on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						soundPlayer.playResult();

						Intent intent = new Intent(ArrowActivity.this,
								ArrowResultActivity.class);
						Bundle b = ResultBundles.createBundle(level,
								elapsedTime,
								Integer.valueOf(10),
								Integer.valueOf(hitCount),
								Integer.valueOf(missCount));
						intent.putExtras(b);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 2);
					}
				});
			}
		}, delay_millis);
	}

	/**
	 * Formats milliseconds as seconds with three zero-padded decimals: 12345 gives 12.345, and
	 * 5007 gives 5.007, the loop adding two zeros in front of 7.
	 */
	protected void updateTimeText(long elapsedTime) {
		long sec = elapsedTime / 1000;
		long ms = elapsedTime % 1000;
		String s = String.valueOf(sec);
		String m = String.valueOf(ms);
		for (int i = 0, ii = (3 - m.length()); i < ii; i++)
			m = "0" + m;
		String time = s + "." + m;
		timeText.setText(time);
	}

	public void cancelElapsedTimer() {
		if (elapsedTimer != null) {
			elapsedTimer.cancel();
			elapsedTimer = null;
		}
	}

	public void cancelResultTimer() {
		if (resultTimer != null) {
			resultTimer.cancel();
			resultTimer = null;
		}
	}

	/**
	 * Returns the counters and clock to zero and drops the old board so a restart begins at set 0;
	 * it does not start a countdown itself.
	 */
	public void resetGame() {
		gameState.setValue(1);

		currentSet = 0;
		hitCount = 0;
		missCount = 0;
		elapsedTime = 0;

		if (board != null) {
			board.cancel();
			board = null;
		}

		refreshHud();
		ballLayout.removeAllViews();
	}

	// Timer
	public void startElapsedTimer() {
		// Restarts the clock from now and refreshes the time text every 80 ms; elapsedTime is
		// written only inside the posted runnable, on the main thread.
		cancelElapsedTimer();
		startTime = System.currentTimeMillis();
		elapsedTimer = new Timer(true);
		elapsedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						elapsedTime = System.currentTimeMillis() - startTime;
						updateTimeText(elapsedTime);
					}
				});
			}
		}, 0, 80);
	}

	/**
	 * Skips once a result is pending; otherwise it makes swipes count, advances the set, updates
	 * the HUD and replaces the arrows with a fresh board.
	 */
	public void nextRound() {
		if (gameState.getValue() == 6)
			return;

		gameState.setValue(4);
		currentSet++;
		refreshHud();
		ballLayout.removeAllViews();
		createBoard();
	}

	// Event
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * SoundPool calls this once per loaded sample; the flag lets only the first completion start
	 * the countdown.
	 */
	private SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		public void onLoadComplete(SoundPool sp, int sid, int status) {
			if (!soundLoaded) {
				countDown(3, 0);
				soundLoaded = true;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle = null;
		if (data != null)
			bundle = data.getExtras();

		switch (requestCode) {
		case 2:
			if (bundle != null) {
				if (resultCode == RESULT_OK) { // start again
					resetGame();
					countDown(3, 0);
					return;
				}
			}
			break;
		case 1:
			if (bundle != null) {
				if (resultCode == RESULT_OK) { // next round
					Integer result = MarkArgs.getMarkType(bundle);
					// Any mark type other than 1 counts as a miss.
					if (result.intValue() == 1)
						hitCount++;
					else
						missCount++;

					if (currentSet >= 10)
						scheduleResult(0L);
					else
						nextRound();
					return;
				}
			}
			break;
		default:
			return;
		}

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.arrow);
		MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The level from the launching screen is read by refreshHud, createBoard and analytics;
		// resetGame below already uses it.
		level = DifficultyArgs.getDifficultyId(extras);
		handler = new Handler();

		gameState = new SyncedInt();
		soundPlayer = new FeedbackPlayer(this.getApplicationContext(),
				loadCompleteListener);

		gestureDetector = new GestureDetector(this, flingListener);

		// Load Resources
		countDownLayout = ((LinearLayout) findViewById(R.id.count_down_layout));
		countDownButton = ((Button) findViewById(R.id.count_down_button));

		initialized = false;
		soundLoaded = false;

		coinText = ((TextView) findViewById(R.id.toolbar_coin_num_text));
		((LinearLayout) findViewById(R.id.toolbar_back_button_layout))
				.setOnClickListener(backClickListener);

		difficultyText = ((TextView) findViewById(R.id.difficulty_text_view));
		timeText = ((TextView) findViewById(R.id.process_time_text_view));
		setNumText = ((TextView) findViewById(R.id.set_num_text_view));
		ballLayout = (FrameLayout) findViewById(R.id.movable_ball_layout);

		// Runs before layout, so it only clears counters and views; play waits for first focus and
		// sound loading.
		resetGame(); // reset to start the game

		// load ads
		AdView ad = (AdView) findViewById(R.id.ad_view);
		ad.loadAd(new AdRequest.Builder().build());

		// Analytics
		AnalyticsLogger logger = new AnalyticsLogger(
				getApplicationContext());
		logger.logContentSelect(this, level);
	}

	@Override
	public void onDestroy() {
		if (soundPlayer != null)
			soundPlayer.release();

		cancelElapsedTimer();
		cancelResultTimer();
		// Drops queued countdown steps and posted clock or result work so none of them run after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While a result is pending the board is cancelled, not paused, and onResume leaves it
		// alone.
		if (gameState.getValue() == 6) {
			if (board != null)
				board.cancel();
		} else {
			if (board != null)
				board.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCoins();
		if (gameState.getValue() != 6) {
			if (board != null)
				board.resume();
		}
	}

	/**
	 * Feeds every touch to the fling detector before the views get it, so a swipe that starts on
	 * an arrow (a clickable Button) still reaches the game.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Receives touches that no child view consumed; pairing the down and up points lets a slow
	 * drag that is no fling still count as a swipe.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			handleSwipe(downX, downY, upX, upY);
			break;
		default:
			break;
		}

		return true;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs once, on first focus, when the play area has been laid out and has real sizes;
		// because loading the sounds starts the countdown through the load callback, no board is
		// built before the sizes are known.
		if (!initialized) {
			ballWidth = (int) getResources()
					.getDimension(R.dimen.arrow_movable_ball_dp);
			ballHeight = (int) getResources()
					.getDimension(R.dimen.arrow_movable_ball_dp);
			layoutWidth = ballLayout.getWidth();
			layoutHeight = ballLayout.getHeight();

			soundPlayer.loadSounds();
			initialized = true;
		}
	}

	protected void refreshHud() {
		difficultyText.setText(BrainFitnessCommon.getDifficultyName(this.getApplicationContext(), level
				.intValue()));
		updateTimeText(elapsedTime);
		// Shows progress against the fixed ten sets, e.g. 3 / 10.
		String text = String.format(Locale.US, "%d / %d", currentSet,
				10);
		setNumText.setText(text);

	}

	protected void createBoard() {
		// Uses currentSet, already advanced by nextRound, and the sizes measured on first focus.
		board = ArrowBoardFactory.createBoard(this.getApplicationContext(),
				level.intValue(), currentSet, layoutWidth, layoutHeight,
				ballWidth, ballHeight);
		ArrowBoardFactory.addArrowsToLayout(ballLayout, board);
		ArrowBoardFactory.startArrows(board);
	}

	protected void refreshCoins() {
		int coins = CoinManager.getCoins(this.getApplicationContext());
		coinText.setText(String.valueOf(coins));
	}

	/**
	 * Decides a swipe when GestureDetector sees a fling; dispatchTouchEvent feeds the detector
	 * first, so on ACTION_UP this runs before onTouchEvent, and its move to state 5 makes
	 * handleSwipe skip the same gesture.
	 */
	private final GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (gameState.getValue() != 4)
				return true;

			try {
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();

				// moving too short
				boolean flag = true;
				if ((Math.abs(diffX) < 10.0f) && (Math.abs(diffY) < 10.0f)) {
					flag = false;
				}

				if (!flag)
					return false;

				// velocity too small
				flag = true;
				// Speeds under 10 pixels per second on both axes mean no real fling; either axis
				// above it is enough.
				if ((Math.abs(velocityX) < 10.0f)
						&& (Math.abs(velocityY) < 10.0f))
					flag = false;

				if (!flag)
					return false;

				board.pause();
				// Start MarkActivity

				Intent intent;
				if (ArrowBoardFactory.isCorrectSwipe(diffX, diffY, board)) {
					gameState.setValue(5);
					soundPlayer.playRightFeedback();
					if (currentSet >= 10)
						cancelElapsedTimer();

					intent = new Intent(ArrowActivity.this,
							MarkActivity.class);
					Bundle b = MarkArgs
							.toBundle(Integer.valueOf(1));
					intent.putExtras(b);
				} else {
					gameState.setValue(5);
					soundPlayer.playWrongFeedback();
					if (currentSet >= 10)
						cancelElapsedTimer();

					intent = new Intent(ArrowActivity.this,
							MarkActivity.class);
					Bundle b = MarkArgs
							.toBundle(Integer.valueOf(2));
					intent.putExtras(b);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
			}

			return false;
		}
	};
}
