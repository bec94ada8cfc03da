package com.norvolin.android.brainfitness.reflex;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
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
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * the reflex game: each round lights a random set of the 16 buttons, and the player presses the
 * lit ones. Presses on unlit buttons are counted as wrong until the game stops.
 */
public class ReflexActivity extends AppCompatActivity {
	
	/* Constants */
	
	// game states
	private static final int	GAME_INITIALIZING = 1;
	/**
	 * touches score only in GAME_PLAYING. onCorrectPress moves to GAME_LIGHT_SHIFTING when a round
	 * is cleared, and startRound moves back to GAME_PLAYING unless GAME_STOP was set.
	 */
	private static final int	GAME_COUNT_DOWN = 2;
	private static final int	GAME_LIGHT_SHIFTING = 3;
	private static final int	GAME_PLAYING = 4;
	private static final int	GAME_STOP = 6;
	
	/* Fields */
	
	// saved variables
	
	private TextView	coinNumText = null;

	private Integer		difficulty = null;
	private int 		rightCount = 0;
	private int 		wrongCount = 0;
	private int			targetCount = 0;
	private int 		pressedCount = 0;
	private ArrayList<Integer> lightIndices = null;	// indices of button to light
	/**
	 * reset to 30 by startNewGame and passed to lightCountFor when each round's size is picked.
	 */
	private long		remainTime = 0;	// remaining time in seconds
	private long		stepDelay = 0;
	private ArrayList<LightPushButton> lightButtons = null;
	private TextView	difficultyText = null;
	private TextView	rightNumText = null;
	private TextView	wrongNumText = null;
	private TextView	remainTimeText = null;

	// local objects
	
	private	LinearLayout	countDownLayout;
	private Button 			countDownButton;
	/**
	 * null means no countdown is running; startTimer creates one only then, and stopTimer sets it
	 * back to null.
	 */
	private volatile CountdownThread timer;
	private SyncedInt	 	gameState = null;
	private SoundFeedback 	soundPlayer = null;
	private boolean			paused = false;
	private Handler			handler = null;
	private boolean			focusInitialized = false;
	private	boolean			soundLoaded = false;

	/* Listeners */
	
	private View.OnClickListener finishListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private SoundPool.OnLoadCompleteListener soundLoadListener =
		new SoundPool.OnLoadCompleteListener() {
		public void onLoadComplete(SoundPool pool,
								   int sampleId, int status) {
			// call count down after sounds are loaded
			if (!soundLoaded) {
				// SoundPool reports each loaded sample separately; the flag lets only the first
				// report start the countdown.
				runCountdown(3, 0);
				soundLoaded = true;
			}
		}
	};
	
	/* Methods */
	
	@Override
	protected void onActivityResult(int requestCode, 
		int resultCode, Intent data) {
		// get result from result activity
		Bundle extras;
		if (data != null) // if result specified
			extras = data.getExtras();
		else
			extras = null;
		
		// dispatch event by request code
		switch (requestCode) {
		// 1 is the request code that endGame uses. Only a RESULT_OK reply carrying extras (the
		// retry button) restarts; any other return, such as back, closes the game.
		case 1:	// result activity
			if (extras != null
			&&  resultCode == RESULT_OK) {
				startNewGame();
				runCountdown(3, 0);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * common process of activity creating.
	 * initializations of variables.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
        					 LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.reflex);

		// initialize AdMob
		MobileAds.initialize(this,
				getApplicationContext().getString(R.string.admob_app_id));

		// get arguments
		Bundle args = getIntent().getExtras();
		difficulty = DifficultyArgs.getDifficulty(args);
		
		// create objects
		handler = new Handler();
		gameState = new SyncedInt();
		soundPlayer = new SoundFeedback(getApplicationContext(), soundLoadListener);
		countDownLayout = (LinearLayout) findViewById(R.id.count_down_layout);
		countDownButton = (Button) findViewById(R.id.count_down_button);

		// initialize variables
		paused = false;
		focusInitialized = false;
		soundLoaded = false;
				
		// initialize views
		coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);
		LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
		backButtonLayout.setOnClickListener(finishListener);

		// start game
		startNewGame();
		// load AdMob banner
		AdView adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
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
		if (soundPlayer != null)
			soundPlayer.release();
		stopTimer();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * dispatch pause and restart of timer.
	 */
	@Override
	public void onPause() {
		// the flag lets a countdown that ends while in the background pause the timer it has just
		// started.
		paused = true;
		pauseTimer();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// update data
		updateCoinText();
		// continue timer
		paused = false;
		resumeTimer();
	}
	
	/**
	 * check touched push buttons and on touched buttons.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touches are consumed but ignored while counting down, between rounds and after the game
		// stops.
		if (gameState.getValue() != GAME_PLAYING)
			return true; // other touch state such as counting down
		
		int count = event.getPointerCount();
		// masking drops the pointer index bits so that ACTION_POINTER_DOWN from a second finger
		// matches below.
		int act = event.getAction() & MotionEvent.ACTION_MASK;
		switch (act) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				int pId = 0;
				// only the pointer that has just gone down is tested; fingers still down were
				// tested at their own down event. Already selected buttons are skipped, so a new
				// finger on a scored button does not score it again.
				for (pId = 0; pId < count; pId++) {
					if (pId != event.getActionIndex())
						continue;
					// find hit button
					LightPushButton hitButton = null;
					int x = (int) event.getX(pId);
					int y = (int) event.getY(pId);
					// margins can make neighbouring hit areas overlap; then the lowest index wins.
					for (int i = 0; i < lightButtons.size(); i++) {
						LightPushButton but = lightButtons.get(i);
						if (but.isTouchInside(x, y)) {
							hitButton = but;
							break;
						}
					}
					if (hitButton == null
							|| hitButton.isSelected())
						continue;
					// check right touch
					if (hitButton.isLighted())
						onCorrectPress(hitButton);
					else
						onWrongPress();
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * initialize sound feedback after loading focus.
	 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// call after create decor view
		if (!focusInitialized) {
			// sound loading, and so the first countdown, begins only at the first window focus;
			// later focus changes do nothing.
			soundPlayer.loadSounds();
			focusInitialized = true;
		}
    }
	
	/**
	 * run count down from given count, counting every 900 milli-seconds.
	 * @param milliSec - time to delay.
	 */
	public void runCountdown(final int countSec, long milliSec) {
		// each tick shows countSec and reposts itself 900 ms later with one less. Starting from 3,
		// the labels 3, 2, 1 appear, and the timer starts on the fourth tick, about 2700 ms after
		// the first.
		gameState.setValue(GAME_COUNT_DOWN);
		Runnable r = new Runnable() {
			private int count = countSec;
			public void run() {
				count--;
				if (countSec <= 0) {
					// hide count down and start timer
					countDownLayout.setVisibility(View.GONE);
					// the timer is started even while paused, then paused at once so that onResume
					// can resume it.
					startTimer();
					if (paused == true)
						pauseTimer();
				} else {
					// sound countdown
					if (countSec == 3) {
						soundPlayer.playCountdown();
						// initialize button state
						refreshTexts();
						countDownLayout.setVisibility(View.VISIBLE);
					} else
						soundPlayer.playCountdown();
					// update countdown time
					countDownButton.setText(String.valueOf(countSec));
					runCountdown(count, 900);
				}
			}
		};
		handler.postDelayed(r, milliSec);
	}

	/**
	 * light up corresponding buttons.
	 */
	protected void lightUpButtons(int count,
								  ArrayList<Integer> indices) {
		// every button is reset: lit only if its index is in indices, and unselected, so nothing
		// carries over from the previous round.
		for (int i = 0; i < lightButtons.size(); i++) {
			// find to light
			boolean found = false;
			for (int p = 0; p < indices.size(); p++) {
				if (i == indices.get(p)) {
					found = true;
					break;
				}
			}
			// light up
			LightPushButton b = lightButtons.get(i);
			b.setLighted(found);
			b.setSelected(false);
		}
	}
	
	/**
	 * set remaining time in second unit and refresh displayed value.
	 */
	public void setRemainTime(long seconds) {
		remainTime = seconds;
		// refresh views
		refreshTexts();
	}
	
	/**
	 * process on right press for pressing a lighted button.
	 */
	protected void onCorrectPress(LightPushButton hitButton) {
		// the button is marked selected so it cannot score twice. When pressedCount reaches
		// targetCount, further touches are ignored until startRound.
		soundPlayer.playClick();
		pressedCount++;
		rightCount++;
		refreshTexts();
		hitButton.setLighted(false);
		hitButton.setSelected(true);
		// stop round when all lighted buttons are pressed
		if (pressedCount >= targetCount)
			gameState.setValue(GAME_LIGHT_SHIFTING);
	}
	
	/**
	 * colours are symmetric, so index i and 15 - i always share one. 0, 7, 8 and 15 are blue, 1,
	 * 6, 9 and 14 yellow, 2, 5, 10 and 13 green, and the rest red. Keep this in step with
	 * getLightOffDrawable.
	 */
	protected int getLightOnDrawable(int index) {
		int img;
		switch (index) {
		case 0:
		case 7:
		case 8:
		case 15:
			img = R.drawable.blue_light_on_metal_button;
			break;
		case 1:
		case 6:
		case 9:
		case 14:
			img = R.drawable.yellow_light_on_metal_button;
			break;
		case 2:
		case 5:
		case 10:
		case 13:
			img = R.drawable.green_light_on_metal_button;
			break;
		default:
			img = R.drawable.red_light_on_metal_button;
			break;
		}
		return img;
	}
	
	public void endGame(long seconds) {
		// GAME_STOP is set first so that startRound returns without lighting buttons. The result
		// screen is posted to the handler, and its reply arrives in onActivityResult with code 1.
		gameState.setValue(GAME_STOP);
		remainTime = seconds;
		// stop ticking
		stopTimer();
		// refresh views
		refreshTexts();
		// play result sound
		soundPlayer.playResult();
		// start result activity
		handler.post(new Runnable() {
			public void run() {
				Intent resultIntent = new Intent(ReflexActivity.this,
						ReflexResultActivity.class);
				Bundle args = ResultArgs.newArgs(
						difficulty, rightCount, wrongCount);
				resultIntent.putExtras(args);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(resultIntent, 1);
			}
		});
	}
	
	/**
	 * same index-to-colour mapping as getLightOnDrawable, with off images.
	 */
	protected int getLightOffDrawable(int index) {
		int img;
		switch (index) {
		case 0:
		case 7:
		case 8:
		case 15:
			img = R.drawable.blue_light_off_metal_button;
			break;
		case 1:
		case 6:
		case 9:
		case 14:
			img = R.drawable.yellow_light_off_metal_button;
			break;
		case 2:
		case 5:
		case 10:
		case 13:
			img = R.drawable.green_light_off_metal_button;
			break;
		default:
			img = R.drawable.red_light_off_metal_button;
			break;
		}
		return img;
	}
	
	protected LightPushButton findButton(int id) {
		int resId;
		String resName;
		// find resource
		resName = String.format(Locale.US, "push_button%d", id);
		// the layout must contain views named push_button0 to push_button15, because setup is
		// called on each result without a null check.
		resId = BrainFitnessCommon.getResourceId(
				getApplicationContext(), getPackageName(), resName);
		LightPushButton button = (LightPushButton) findViewById(resId);
		return button;
	}
	
	/**
	 * initialize variables and views to start new game.
	 */
	public void startNewGame() {
		// counters and the button list are rebuilt on every call, including a retry.
		gameState.setValue(GAME_INITIALIZING);
		
		// initialize variables
		targetCount = 0;
		pressedCount = 0;
		rightCount = 0;
		wrongCount = 0;
		lightIndices = new ArrayList<Integer>();
		remainTime = 30;
		// soundPlayer must already exist, which is why onCreate creates it before calling this.
		stepDelay = soundPlayer.getStepDelay(difficulty);
		lightButtons = new ArrayList<LightPushButton>();
		
		// find out text views
		difficultyText = (TextView) findViewById(R.id.difficulty_text_view);
		rightNumText = (TextView) findViewById(R.id.right_num_text_view);
		wrongNumText = (TextView) findViewById(R.id.wrong_num_text_view);
		remainTimeText = (TextView) findViewById(R.id.remain_time_text_view);
		
		// refresh displayed texts
		refreshTexts();
		
		// setup buttons
		int id;
		// 16 buttons, indices 0 to 15, matching the range that startRound passes to
		// RandomUtil.pick.
		for (id = 0; id < 16; id++) {
			LightPushButton button = findButton(id);
			int resOn = getLightOnDrawable(id);
			int resOff = getLightOffDrawable(id);
			button.setup(resOn, resOff, false, false);
			lightButtons.add(button);
		}
	}
	
	public void startRound() {
		if (gameState.getValue() == GAME_STOP)
			return;
		gameState.setValue(GAME_PLAYING);
		// the round size depends on difficulty and on remainTime out of 30. pressedCount is reset
		// so that onCorrectPress counts only this round.
		targetCount = soundPlayer.lightCountFor(difficulty, 30, remainTime);
		pressedCount = 0;
		lightIndices = RandomUtil.randomUniqueSubset(0, 15, targetCount, lightIndices);
		// light buttons
		lightUpButtons(targetCount, lightIndices);
	}
	
	/**
	 * process on wrong press for pressing untouched button.
	 */
	protected void onWrongPress() {
		soundPlayer.playWrong();
		wrongCount++;
	}
	
	/**
	 * refresh texts in text views.
	 */
	protected void refreshTexts() {
		String difficultyName = BrainFitnessCommon.getDifficultyName(
				getApplicationContext(), difficulty);
		difficultyText.setText(difficultyName);
		rightNumText.setText(String.valueOf(rightCount));
		wrongNumText.setText(String.valueOf(wrongCount));
		remainTimeText.setText(String.valueOf(remainTime));
	}
	
	/**
	 * start timer.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new CountdownThread(this, stepDelay);
			timer.begin();
		}
	}
	
	/**
	 * resume process of timer.
	 */
	public void resumeTimer() {
		if (timer != null)
			timer.resumeCountdown();
	}
	
	/**
	 * pause process of timer.
	 */
	public void pauseTimer() {
		if (timer != null)
			timer.pauseCountdown();
	}
	
	/**
	 * stop timer.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.stopCountdown();
			timer = null;
		}
	}
	
	/**
	 * update text in coin text view.
	 */
	protected void updateCoinText() {
		int num = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(num));
	}

}
