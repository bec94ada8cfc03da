/*
 * Shows the arrow game's intro screen with its title, picture, description, coin count and an ad,
 * and lets the player pick a difficulty. Each of the three difficulty buttons starts ArrowActivity
 * with level 1, 2 or 3 packed by DifficultyArgs and closes this screen; the toolbar back control
 * just closes it.
 */
package com.norvolin.android.brainfitness.arrow;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ArrowDoorActivity extends AppCompatActivity {
	private TextView coinText = null;

	/**
	 * Fills the shared door layout with this game's icon, art and text and wires the three
	 * difficulty buttons; onCreate calls it after the toolbar is set up.
	 */
	protected void setupViews() {
		((ImageView) findViewById(R.id.title_icon_image_view))
				.setBackgroundResource(R.drawable.blue_metal_box);
		((TextView) findViewById(R.id.game_name_text_view))
				.setText(R.string.arrow_name);
		((ImageView) findViewById(R.id.game_image_view))
				.setBackgroundResource(R.drawable.about_arrow);
		((TextView) findViewById(R.id.game_description_text_view))
				.setText(R.string.arrow_description_detail);

		((Button) findViewById(R.id.easy_difficulity_button))
				.setOnClickListener(easyListener);
		((Button) findViewById(R.id.normal_difficulity_button))
				.setOnClickListener(normalListener);
		((Button) findViewById(R.id.hard_difficulity_button))
				.setOnClickListener(hardListener);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener easyListener = new View.OnClickListener() {
		public void onClick(View v) {
			startGame(1);
		}
	};

	private View.OnClickListener normalListener = new View.OnClickListener() {
		public void onClick(View v) {
			startGame(2);
		}
	};

	private View.OnClickListener hardListener = new View.OnClickListener() {
		public void onClick(View v) {
			startGame(3);
		}
	};

	/**
	 * Puts the chosen level in the extras that ArrowActivity reads in onCreate; finishing here
	 * removes this picker from the back stack, so leaving the game does not return to it.
	 */
	private void startGame(int level) {
		Intent intent = new Intent(ArrowDoorActivity.this,
				ArrowActivity.class);
		intent.putExtras(DifficultyArgs.newArgs(Integer.valueOf(level)));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the stored coin total; onResume calls it so the toolbar shows the current count each
	 * time the screen comes to the front.
	 */
	protected void refreshCoins() {
		int coins = CoinManager.getCoins(this.getApplicationContext());
		coinText.setText(String.valueOf(coins));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.door);
		MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));

		// Resources
		coinText = ((TextView) findViewById(R.id.toolbar_coin_num_text));
		((LinearLayout) findViewById(R.id.toolbar_back_button_layout))
				.setOnClickListener(backListener);

		setupViews(); // layout specific widget setup

		AdView ad = (AdView) findViewById(R.id.ad_view);
		ad.loadAd(new AdRequest.Builder().build());

		// log event
		AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
		// Logs 0 where ArrowActivity passes the chosen level, since no level has been picked on
		// this screen.
		logger.logContentSelect(this, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCoins();
	}
}
