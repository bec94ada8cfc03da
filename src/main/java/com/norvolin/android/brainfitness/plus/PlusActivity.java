/*
 * Runs a ten-round game in which the player taps numbered tiles until the sum of the selected
 * tiles reaches a shown target number. onCreate blanks the board and loads sounds on the first
 * window focus. The first finished sample starts a 3-2-1 countdown that leads into nextRound,
 * which draws a target and fills nine tiles. A tap that reaches or passes the target, or a pass,
 * opens MarkActivity with request code 1. Its OK result adds to the correct, wrong or skip count
 * and then starts the next round; after round ten, finishGame opens the result screen with request
 * code 2, whose OK result restarts the game. gameState gates input, and timers post their UI work
 * through the main-thread handler.
 */
package com.norvolin.android.brainfitness.plus;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.norvolin.android.brainfitness.mark.MarkActivity;
import com.norvolin.android.brainfitness.mark.MarkArgs;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlusActivity extends AppCompatActivity {

	// 画面ツールバー
	private TextView coinNumText = null;
	
	// 画面情報
	private Integer difficulty = null;
	/**
	 * startTime is the wall-clock time captured by startTimer; elapsedTime is what updateInfo
	 * redraws and what is sent to the result screen.
	 */
	private long startTime = 0;
	private long elapsedTime = 0;
	private int roundCount = 0;
	private int correctCount = 0;
	private int wrongCount = 0;
	private int skipCount = 0;
	
	// 共通ゲーム状態
	// 1: リセット, 2: カウントダウン中, 4: 操作可能, 5: 判定表示中, 6: 結果表示
	private SyncedInt gameState = null;
	
	// ゲーム詳細情報
	private int targetNum = 0;
	/**
	 * Holds the previous target, which newQuestion passes to PlusLevelRules.randomAnswer before
	 * overwriting it.
	 */
	private int lastNum = 0;
	/**
	 * The touch handler indexes this list with the number parsed from the touched view's tag, so
	 * each tile's tag must equal its position here (0 to 8).
	 */
	private ArrayList<PlusPushButton> pushButtons = null;
	
	// 画面上半部分
	private TextView difficultyText = null;
	private TextView processTimeText = null;
	private TextView setNumText = null;
	private Button questionValueButton = null;
	
	// 画面右部分
	private Button passButton = null;
	
	// ゲーム状態管理関連
	private Timer timer = null;
	private Timer resultTimer = null;
	
	// UI関連
	private SoundFeedback soundPlayer = null;
	/**
	 * Created on the main thread in onCreate; Timer tasks run on their own threads and post
	 * through it so views and counters are touched on the main thread.
	 */
	private Handler handler = null;
	/**
	 * focusHandled limits sound loading to the first focus gain. soundLoaded limits the countdown
	 * start to the first finished sample.
	 */
	private boolean focusHandled = false;
	private boolean soundLoaded = false;
	
	// Helper.
	protected int parseNum(String buttonTag){
		// Throws NumberFormatException if the tag is not a decimal integer string.
		return Integer.valueOf(buttonTag);
	}
	
	// UI Listener.
	private OnClickListener backListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			PlusActivity.this.finish();
		}
	};

	/**
	 * Each tick posts the next one. Starting with count 3 and delay 0, "3" shows at once, "2" and
	 * "1" follow 900 ms apart, and 900 ms later the count reaches 0, so the overlay hides and the
	 * round starts. State 2 keeps touches and passes ignored until then.
	 */
	public void startCountDown(final int count, long delayMillis){
		gameState.setValue(2);
		handler.postDelayed(
			new Runnable(){
				@Override
				public void run() {
					int nextCount = count - 1;
					if (count > 0){
						// Only the tick with count 3 refreshes the info bar and shows the overlay,
						// so the chain must start at 3 for the overlay to appear.
						if (count == 3){
							soundPlayer.playCountdown();
							updateInfo();
							countDownLayout.setVisibility(View.VISIBLE);
						}
						else{
							soundPlayer.playCountdown();
						}
						countDownButton.setText(String.valueOf(count));
						startCountDown(nextCount, 900);
					}
					else{
						countDownLayout.setVisibility(View.GONE);
						nextRound();
						// Only the first round starts the clock, so the countdown is not timed;
						// later rounds come from onActivityResult and leave the running timer
						// alone.
						if (roundCount == 1){
							startTimer();
						}
					}
				}
			}, delayMillis);
	}
	
	/**
	 * ゲーム終了
	 * delayMillis<long>	結果画面を表示するまでの待ち時間(ミリ秒)
	 */
	public void finishGame(long delayMillis){
		// Drops any pending result task so that only one result screen can be scheduled.
		cancelResultTimer();
		gameState.setValue(6);
		// A daemon Timer runs the task on a background thread, hence the handler.post to reach the
		// main thread.
		resultTimer = new Timer(true);
		resultTimer.schedule(
			new TimerTask(){
				public void run() {
					handler.post(
						new Runnable(){
							public void run() {
								// 効果音鳴らす
								soundPlayer.playResult();
								
								// クリアのお知らせページ
								Intent intent = new Intent(PlusActivity.this, PlusResultActivity.class);
								intent.putExtras(ResultExtras.packResult(
										difficulty, elapsedTime, 10, correctCount, wrongCount, skipCount));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// Request code 2 routes the return to the restart branch of
								// onActivityResult.
								startActivityForResult(intent, 2);
							}
						});
				}
			}, delayMillis);
	}
	
	/**
	 * 問題セットの作成.
	 */
	protected ArrayList<PlusPushButton> createPushButtons(int targetNum){
		// Reuses the nine layout views rather than creating new ones. numSet and colorIdSet must
		// each hold at least nine entries, and setup clears each tile's selection.
		ArrayList<PlusPushButton> buttons = new ArrayList<PlusPushButton>();
		ArrayList<Integer> numSet = PlusLevelRules.makeNumberSet(difficulty, roundCount, targetNum);
		ArrayList<Integer> colorIdSet = PlusLevelRules.shuffledColorIds();
		for (int i = 0; i < 9; ++i){
			PlusPushButton button = getPushButton(i);
			button.setup(numSet.get(i), colorIdSet.get(i), false);
			button.setOnTouchListener(touchListener);
			buttons.add(button);
		}
		return buttons;
	}
	
	/**
	 * 経過時間の表示
	 * elapsedTime<long>	ミリ秒単位時間
	 */
	protected void showElapsedTime(long elapsedTime){
		// For example, 12345 ms gives 12 and 345, shown as "12.345"; 12045 ms gives decimal 45,
		// padded to "045", shown as "12.045".
		long integer = elapsedTime / 1000;
		long decimal = elapsedTime % 1000;
		String outInteger = String.valueOf(integer);
		String outDecimal = String.valueOf(decimal);
		int padding = 3 - outDecimal.length();
		for (int i = 0; i < padding; ++i){
			outDecimal = "0" + outDecimal; 
		}
		String elapsedTimeString = outInteger + "." + outDecimal;
		processTimeText.setText(elapsedTimeString);
	}
	
	protected PlusPushButton getPushButton(int index){
	    // Resolves the view id by name at run time (push_button0 to push_button8) instead of
	    // through R.id constants.
	    String idName = String.format(Locale.US, "push_button%d", index);
	    int id = BrainFitnessCommon.getResourceId(
				getApplicationContext(), getPackageName(), idName);
	    return (PlusPushButton)findViewById(id);
	}

	public void cancelTimer(){
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	public void cancelResultTimer(){
		if (resultTimer != null){
			resultTimer.cancel();
			resultTimer = null;
		}
	}
	
	/**
	 * Blanks the board: each tile is marked selected with number -1, so refreshAppearance draws
	 * the light-off background with empty text.
	 */
	public void resetGame(){
		gameState.setValue(1);
		roundCount = 0;
		correctCount = 0;
		wrongCount = 0;
		skipCount = 0;
		targetNum = 0;
		lastNum = 0;
		elapsedTime = 0;
		pushButtons = new ArrayList<PlusPushButton>();
		updateInfo();
		questionValueButton.setText(String.valueOf(""));
		for (int i = 0; i < 9; ++i){
			PlusPushButton button = getPushButton(i);
			button.setSelected(true);
			button.setNum(-1);
			button.refreshAppearance();
		}
	}
	
	/**
	 * 経過時間タイマーを起動
	 * 80ミリ秒ごとに画面UIの経過時間Viewを更新する
	 */
	public void startTimer(){
		// Cancelling first keeps a single clock running. The task fires immediately and then every
		// 80 ms.
		cancelTimer();
		startTime = System.currentTimeMillis();
		timer = new Timer(true);
		timer.schedule(new TimerTask(){
			public void run() {
				handler.post(new Runnable(){
					public void run() {
						// タイマー更新
						elapsedTime = System.currentTimeMillis() - startTime;
						showElapsedTime(elapsedTime);
					}
				});
			}
		}, 0, 80);
	}
	
	/**
	 * 新たな問題にする.
	 */
	public void nextRound(){
		// State 6 means a result screen is pending, so no new round is drawn after finishGame.
		if (gameState.getValue() == 6){
			return;
		}
		gameState.setValue(4);
		// Incrementing before newQuestion means the first question is generated with roundCount 1
		// and the info bar reads "1 / 10".
		++roundCount;
		updateInfo();
		newQuestion();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle result = null;
		if (data != null){
			result = data.getExtras();
		}
		// When the extras are null or the result is not OK, both handled request codes fall
		// through to finish() and close the game; any other request code returns without
		// finishing.
		if (requestCode == 2){
			// 結果画面から戻った場合
			if (result != null && resultCode == Activity.RESULT_OK){
				// 新しいゲーム、ゲームデータ初期化、ボタン初期化
				resetGame();
				startCountDown(3, 0);
				return;
			}
		}
		else if (requestCode == 1){
			if (result != null && resultCode == Activity.RESULT_OK){
				// ○✘×用前景から戻るので、次の問題を見せる
				Integer mode = MarkArgs.getMarkType(result);
				// The codes match what this activity sends to MarkActivity: 1 correct, 2 wrong, 3
				// pass. Any other value is counted as wrong.
				if (mode == 3){
					// パスの場合
		    		++skipCount;
		    	}
		    	else if (mode == 1) {
		    		// 正解の場合
		    		++correctCount;
		    	}
		    	else{
		    		// 不正解の場合
		    		++wrongCount;
		    	}
				// roundCount already includes the round just judged, so the game ends after the
				// tenth result.
				if (roundCount >= 10){
					finishGame(0);
					return;
				}
				else{
					nextRound();
					return;
				}
			}
		}
		else{
			return;
		}
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ステータスバーを非表示にする
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// 音声ボリューム調整を有効にする
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// レイアウトの設定
		setContentView(R.layout.plus);
		// 広告の初期化
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));
        // 画面初期化情報
		Bundle args = getIntent().getExtras();
		// Reads the level that the door screen packed with DifficultyExtras.packDifficulty.
		difficulty = DifficultyExtras.unpackDifficulty(args);
		// 共通状態
        handler = new Handler();
        gameState = new SyncedInt();
        // 前景
        soundPlayer = new SoundFeedback(getApplicationContext(), soundLoadListener);
        countDownLayout = (LinearLayout)findViewById(R.id.count_down_layout);
        countDownButton = (Button)findViewById(R.id.count_down_button);
        focusHandled = false;
        soundLoaded = false;
        // 上部ツールバー
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);
       	((LinearLayout)findViewById(R.id.toolbar_back_button_layout)).setOnClickListener(backListener);
       	// テキストボタン関係
       	difficultyText = (TextView)findViewById(R.id.difficulty_text_view);
       	processTimeText = (TextView)findViewById(R.id.process_time_text_view);
       	setNumText = (TextView)findViewById(R.id.set_num_text_view);
       	questionValueButton = (Button)findViewById(R.id.question_value_button);
       	// パスボタン
       	passButton = (Button)findViewById(R.id.pass_button);
       	passButton.setOnClickListener(passListener);
       	// ゲーム初期化
       	resetGame();
		// 広告表示
        AdView adView = (AdView)findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
        // ログを保存する
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, difficulty);
	}

	@Override
	public void onDestroy(){
		if (soundPlayer != null){
			soundPlayer.release();
		}
		cancelTimer();
		cancelResultTimer();
		// Removes pending countdown ticks and timer posts so they do not touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    
	@Override
	public void onResume(){
		super.onResume();
		// Re-reads the stored coin count each time the screen returns to the front.
		updateCoins();
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes repeat, for example when MarkActivity opens and closes, so the guard loads
        // sounds only once.
        if (focusHandled == false){
        	soundPlayer.loadSounds();
        	focusHandled = true;
        }
    }
    
	protected void updateInfo(){
		String difficultyString = BrainFitnessCommon.getDifficultyName(
				getApplicationContext(), difficulty);
		difficultyText.setText(difficultyString);
		showElapsedTime(elapsedTime);
		String setNumberText = String.format(
				Locale.US, "%d / %d", roundCount, 10);
		setNumText.setText(setNumberText);
	}
	
	protected void newQuestion(){
		targetNum = PlusLevelRules.randomAnswer(difficulty, roundCount, lastNum);
		lastNum = targetNum;
		questionValueButton.setText(String.valueOf(targetNum));
		pushButtons = createPushButtons(targetNum);
		// setup only stores values, so each tile must be redrawn here.
		for (int i = 0; i < 9; ++i){
			PlusPushButton pushButton = pushButtons.get(i);
			pushButton.refreshAppearance();
		}
	}
    
	protected void updateCoins(){
		int coinNum = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(coinNum));
	}
	
	private SoundPool.OnLoadCompleteListener soundLoadListener =
			new SoundPool.OnLoadCompleteListener(){
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					// The callback fires once per loaded sample; the flag makes only the first one
					// start the countdown.
					if (soundLoaded == false){
						startCountDown(3, 0);
						soundLoaded = true;
					}
				}
			};
			
	private OnClickListener resetListener = new OnClickListener(){
		public void onClick(View v) {
			PlusLevelRules.resetButtons(pushButtons);
		}
	};
	
	private OnClickListener passListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Ignores passes outside state 4. Switching to state 5 blocks further taps and passes
			// until MarkActivity returns.
			if (gameState.getValue() != 4){
				return;
			}
			gameState.setValue(5);
			// <パスの場合>
			// 効果音鳴らす
			soundPlayer.playPass();
			// 終了ラウンドまで行った後に、タイマーを停止
			if (roundCount >= 10){
				cancelTimer();
			}
			// 判定画面へ遷移(3: パス)
			Intent intent = new Intent(PlusActivity.this, MarkActivity.class);
			intent.putExtras(MarkArgs.toBundle(3));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
		}
	};
	
	private OnTouchListener touchListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Touches outside state 4 are consumed without effect.
					if (gameState.getValue() != 4){
						return true;
					}
					String buttonTag = (String)v.getTag();
					int i = parseNum(buttonTag);
					PlusPushButton clickedButton = pushButtons.get(i);
					if (clickedButton.isSelected()){
						clickedButton.setSelected(false);
					}
					else{
						clickedButton.setSelected(true);
					}
					clickedButton.refreshAppearance();
					// For example, with target 12, tapping 5 and then 4 gives 9 and a click sound.
					// Adding 3 makes 12, which is correct; adding 8 instead makes 17, which is
					// wrong. Tapping a selected tile deselects it and lowers the sum.
					int selectedSum = PlusLevelRules.sumSelected(pushButtons);
					if (selectedSum < targetNum){
						// if the question is not finished.
						soundPlayer.playClick();
					}
					else if (selectedSum == targetNum){
						// 正解の場合
						gameState.setValue(5);
						// 効果音を鳴らす
						soundPlayer.playCorrect();
						// 終了ラウンドまで行った後に、タイマーを停止
						if (roundCount >= 10){
							cancelTimer();
						}
						// 判定画面へ遷移(1: 正解)
						Intent intent = new Intent(PlusActivity.this, MarkActivity.class);
						intent.putExtras(MarkArgs.toBundle(1));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
					}
					else if (selectedSum > targetNum){
						// 失敗の場合
						gameState.setValue(5);
						// 効果音を鳴らす
						soundPlayer.playWrong();
						// 終了ラウンドまで行った後に、タイマーを停止
						if (roundCount >= 10){
							cancelTimer();
						}
						// 判定画面へ遷移(2: 不正解)
						Intent intent = new Intent(PlusActivity.this, MarkActivity.class);
						intent.putExtras(MarkArgs.toBundle(2));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 1);
					}
					return true;
				}
				// Move and up events are consumed so that only the down event toggles a tile.
				case MotionEvent.ACTION_MOVE:
					return true;
				case MotionEvent.ACTION_UP:
					return true;
			}
			return true;
		}
	};


	// for count down timer.
	private LinearLayout countDownLayout;
	private Button countDownButton;
}
