/*
 * Shows the entry screen of the reflex game and starts the game at a chosen difficulty. onCreate
 * sets up a full-screen window that uses the music volume stream, fills in the title, picture and
 * description through setupViews, wires the three difficulty buttons and the back area, loads a
 * banner ad and logs a content selection with difficulty 0. Each difficulty listener calls
 * launchGame with 1, 2 or 3. launchGame packs the value with DifficultyArgs for ReflexActivity and
 * then finishes this screen, so this screen is no longer on the back stack behind the game.
 * onResume rereads the coin count each time the screen becomes visible.
 */
package com.norvolin.android.brainfitness.reflex;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class ReflexDoorActivity extends AppCompatActivity {
	
	/* Fields */
	
	private TextView	coinNumText = null;

	/* Listeners */
	
	private View.OnClickListener backListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener easyListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			// ReflexActivity reads this value through DifficultyArgs.getDifficulty and uses it for
			// the step delay, the light count per round and the result arguments.
			launchGame(1);
		}
	};
	
	private View.OnClickListener normalListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			launchGame(2);
		}
	};
	
	private View.OnClickListener hardListener =
		new View.OnClickListener() {
		public void onClick(View v) {
			launchGame(3);
		}
	};
	
	/* Methods */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
        					 LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Views are looked up only after this layout is set, so setupViews and the toolbar lookups
		// must come after this call.
		setContentView(R.layout.door);
		// initialize AdMob
		MobileAds.initialize(this,
				getApplicationContext().getString(R.string.admob_app_id));
		// initialize views
		coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);
		LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
		backButtonLayout.setOnClickListener(backListener);
		setupViews();
		// load AdMob banner
		AdView adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		AnalyticsLogger analyticsLogger =
				new AnalyticsLogger(getApplicationContext());
		// Logs difficulty 0, a value outside the 1 to 3 that the difficulty buttons pass.
		analyticsLogger.logContentSelect(this, 0);
	}
	
	/**
	 * update data, texts and layout configurations.
	 */
	@Override
	public void onResume() {
		// Coins can change while other screens run (the result screen adds ten, for example), so
		// the count is reread on every resume and not only in onCreate.
		super.onResume();
		// update data
		updateCoinText();
	}
	
	/**
	 * start game process. stop door activity because 
	 * it is no longer needed.
	 */
	private void launchGame(int difficulty) {
		Intent i = new Intent(this, ReflexActivity.class);
		Bundle args = DifficultyArgs.newArgs(difficulty);
		i.putExtras(args);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ReflexActivity in the task and clears the
		// activities above it. The finish call that follows removes this screen from the back
		// stack.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	/**
	 * setup views to display and behave.
	 */
	protected void setupViews() {
		ImageView icon = (ImageView) findViewById(R.id.title_icon_image_view);
		icon.setBackgroundResource(R.drawable.yellow_metal_box);
		// set name
		TextView gameName = (TextView) findViewById(R.id.game_name_text_view);
		gameName.setText(R.string.reflex_name);
		// set image
		ImageView image = (ImageView) findViewById(R.id.game_image_view);
		image.setBackgroundResource(R.drawable.about_reflex);
		// set description
		TextView gameDesc = (TextView) findViewById(R.id.game_description_text_view);
		gameDesc.setText(R.string.reflex_description);
		// set listeners
		Button button = (Button) findViewById(R.id.easy_difficulity_button);
		button.setOnClickListener(easyListener);
		button = (Button) findViewById(R.id.normal_difficulity_button);
		button.setOnClickListener(normalListener);
		button = (Button) findViewById(R.id.hard_difficulity_button);
		button.setOnClickListener(hardListener);
	}
	
	/**
	 * update text in coin text view.
	 */
	protected void updateCoinText() {
		int num = CoinManager.getCoins(getApplicationContext());
		coinNumText.setText(String.valueOf(num));
	}
	
}
