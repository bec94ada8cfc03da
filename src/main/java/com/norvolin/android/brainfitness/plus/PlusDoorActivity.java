/*
 * Difficulty-selection screen for the plus game. It fills the shared door layout with this game's
 * title, image and description and wires one button to each level. A chosen level is packed with
 * DifficultyExtras into the intent that starts PlusActivity. The toolbar coin count is refreshed
 * on resume, and the back area closes the screen.
 */
package com.norvolin.android.brainfitness.plus;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;

public class PlusDoorActivity extends AppCompatActivity {
	
	// Common view.
	private TextView coinNumText = null;
	
	// Helper.
	private void startGame(int difficulty){
		// PlusActivity reads this level back with DifficultyExtras.unpackDifficulty.
		Intent intent = new Intent(PlusDoorActivity.this, PlusActivity.class);
		intent.putExtras(DifficultyExtras.packDifficulty(difficulty));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving the game does not return
		// here.
		finish();
	}
	
	// UI Listener.
	private OnClickListener backListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			PlusDoorActivity.this.finish();
		}
	};
	
	// 難易度: 1 -> easy, 2 -> normal, 3 -> hard.
	private OnClickListener easyListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			startGame(1);
		}
	};
	
	private OnClickListener normalListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			startGame(2);
		}
	};
	
	private OnClickListener hardListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			startGame(3);
		}
	};
	
	/**
	 * Called from onCreate after setContentView, because every lookup here needs the door layout.
	 */
	protected void setupViews(){
		
		((ImageView)findViewById(R.id.title_icon_image_view)).setBackgroundResource(R.drawable.blue_metal_box);
		((TextView)findViewById(R.id.game_name_text_view)).setText(R.string.plus_name);
		((ImageView)findViewById(R.id.game_image_view)).setBackgroundResource(R.drawable.about_plus);
		((TextView)findViewById(R.id.game_description_text_view)).setText(R.string.plus_description_detail);
		((Button)findViewById(R.id.easy_difficulity_button)).setOnClickListener(easyListener);
		((Button)findViewById(R.id.normal_difficulity_button)).setOnClickListener(normalListener);
		((Button)findViewById(R.id.hard_difficulity_button)).setOnClickListener(hardListener);
	}
	
	/**
	 * Runs on every resume, so the count follows whatever the game screens stored.
	 */
	protected void updateCoins(){
		int coinNum = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(coinNum));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ステータスバーを非表示にする
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// 音声ボリューム調整を有効にする
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// レイアウトの設定
		setContentView(R.layout.door);
		// 広告の初期化
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));
		// Layout.
		coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);
       	((LinearLayout)findViewById(R.id.toolbar_back_button_layout)).setOnClickListener(backListener);
       	// Setup views.
		setupViews();
		// 広告表示
        AdView adView = (AdView)findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
        // ログを保存する
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, 0);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		updateCoins();
	}
}
