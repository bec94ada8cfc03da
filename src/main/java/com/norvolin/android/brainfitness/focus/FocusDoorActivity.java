/*
 * Shows the focus game's title, picture, description and three difficulty buttons, plus the
 * current coin count. Each button calls startGame with 1, 2 or 3. startGame packs the id with
 * DifficultyArgs, opens FocusActivity and closes this screen, so going back from the game does not
 * return here.
 */
package com.norvolin.android.brainfitness.focus;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

/**
 * 集中力ゲーム画面(難易度選択画面)
 */
public class FocusDoorActivity extends AppCompatActivity {
	/**
	 * Found in onCreate and refreshed by showCoinCount on every onResume, so it must be set before
	 * the first onResume.
	 */
	private TextView coinText = null;


	/**
	 * 戻るボタン
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};


	/**
	 * 難易度「かんたん」選択時の処理
	 */
	private View.OnClickListener easyClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			FocusDoorActivity.this.startGame(1);
		}
	};

	/**
	 * 難易度「ふつう」選択時の処理
	 */
	private View.OnClickListener normalClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			FocusDoorActivity.this.startGame(2);
		}
	};

	/**
	 * 難易度「むずかしい」選択時の処理
	 */
	private View.OnClickListener hardClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			FocusDoorActivity.this.startGame(3);
		}
	};


	/**
	 * 集中力ゲーム画面(ゲーム表示)へ遷移する
	 * @param difficultyId 難易度 (1: かんたん, 2: ふつう, 3: むずかしい)
	 */
	private void startGame(int difficultyId) {
		Intent intent = new Intent(FocusDoorActivity.this, FocusActivity.class);
		intent.putExtras(DifficultyArgs.toBundle(difficultyId));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing here removes the selection screen from the back stack once the game opens.
		finish();
	}


	/**
	 * 画面表示を初期化する.
	 */
	protected void initViews() {
		// Every view looked up here comes from R.layout.door, so this must run after
		// setContentView.
		ImageView imageView = (ImageView)findViewById(R.id.title_icon_image_view);
		imageView.setBackgroundResource(R.drawable.green_metal_box);
		
		TextView nameText = (TextView)findViewById(R.id.game_name_text_view);
		nameText.setText(R.string.focus_name);

		ImageView aboutGameImageView = (ImageView)findViewById(R.id.game_image_view);
		aboutGameImageView.setBackgroundResource(R.drawable.about_focus);
		
		TextView descriptionText = (TextView)findViewById(R.id.game_description_text_view);
		descriptionText.setText(R.string.focus_description);
		
        Button easyButton = (Button)findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyClickListener);

        Button normalButton = (Button)findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalClickListener);

        Button hardButton = (Button)findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardClickListener);
	}
	
	
	
	/**
	 * Reads the stored coin total on each call rather than caching it.
	 */
	protected void showCoinCount() {
		Context context = this.getApplicationContext();
		int coins = CoinManager.getCoins(context);
		coinText.setText(String.valueOf(coins));
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.door);

		MobileAds.initialize(FocusDoorActivity.this, getApplicationContext().getString(R.string.admob_app_id));

		// coinText must be found here because onResume calls showCoinCount, which writes to it.
		coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);
		LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
		backButton.setOnClickListener(backClickListener);

		initViews();

		AdView adView = (AdView)findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		AnalyticsLogger tracker = new AnalyticsLogger(getApplicationContext());
		tracker.logContentSelect(FocusDoorActivity.this, 0);

		return;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled by returning true; only the home item closes the
		// screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				// オプションメニューの「戻る」キーが押下された場合の処理
				finish();
				break;
			default:
		}
		return true;
	}

	@Override
	public void onResume() {
		// Re-reads the coin total each time the screen returns to the foreground.
		super.onResume();
		showCoinCount();
	}


}
