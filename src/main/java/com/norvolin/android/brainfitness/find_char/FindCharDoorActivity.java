/*
 * Shows the entry screen for the character-finding game. setupViews fills in the title, picture
 * and description and wires three buttons that launch FindCharActivity with difficulty 1, 2 or 3.
 * The toolbar back button closes the screen, the coin count is refreshed on every resume, and on
 * creation an ad is requested and a content-select event is logged.
 */
package com.norvolin.android.brainfitness.find_char;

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

public class FindCharDoorActivity extends AppCompatActivity {

    private TextView coinNumText = null;

    private View.OnClickListener finishListener = new View.OnClickListener() {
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
     * Passes the difficulty id through DifficultyExtras, which FindCharActivity reads in onCreate,
     * and then finishes this screen so it no longer sits behind the game on the back stack.
     */
    private void startGame(int difficulty) {
        Intent intent = new Intent(FindCharDoorActivity.this, FindCharActivity.class);
        intent.putExtras(DifficultyExtras.newBundle(difficulty));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Must run after setContentView, since every view here is looked up by id in the door layout.
     */
    protected void setupViews() {
        // Set title icon
        ImageView titleView = (ImageView)findViewById(R.id.title_icon_image_view);
        titleView.setBackgroundResource(R.drawable.red_metal_box);
        // Set title
        TextView nameView = (TextView)findViewById(R.id.game_name_text_view);
        nameView.setText(R.string.find_char_name);
        // Set game image
        ImageView gameView = (ImageView)findViewById(R.id.game_image_view);
        gameView.setBackgroundResource(R.drawable.about_find_char);
        // Set description
        TextView descriptionView = (TextView)findViewById(R.id.game_description_text_view);
        descriptionView.setText(R.string.find_char_description);
        // Set buttons
        Button easyButton = (Button)findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyListener);
        Button normalButton = (Button)findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalListener);
        Button hardButton = (Button)findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardListener);
    }

    /**
     * Reads the stored count on every call; onResume calls it so the number is current whenever
     * the screen comes back to the front.
     */
    protected void updateCoins() {
        int coins = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coins));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.door);
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // Setup tool bar
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButton = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(finishListener);

        setupViews();

        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AnalyticsLogger analytics = new AnalyticsLogger(this.getApplicationContext());
        // Logs 0 here, while the game screen logs the difficulty it was started with.
        analytics.logContentSelect(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCoins();
    }
}
