/*
 * Shows the intro screen for the pattern-memory game with its icon, name, picture and description,
 * plus three buttons that start the game. Each button passes difficulty 1, 2 or 3 to
 * PatternMemoryActivity through DifficultyArgs and then closes this screen. The toolbar back
 * button also closes it, the coin count is refreshed on every resume, and an ad banner loads at
 * creation.
 */
package com.norvolin.android.brainfitness.pattern_memory;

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

public class PatternMemoryDoorActivity extends AppCompatActivity {
    private TextView coinNumText = null;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setContentView(R.layout.door);

        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        this.coinNumText =  (TextView) this.findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButtonLayout =
                (LinearLayout) this.findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(this.backListener);

        this.bindViews();

        AdView mAdView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Logs the content selection with the value 0, as no difficulty has been picked on this
        // screen.
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, 0);
    }

    /**
     * Rereads the coin total on each resume so the toolbar shows the current value.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.updateCoins();
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryDoorActivity.this.finish();
        }
    };

    /**
     * Easy, normal and hard map to difficulty 1, 2 and 3.
     */
    private View.OnClickListener easyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryDoorActivity.this.startGame(1);
        }
    };

    private View.OnClickListener normalListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryDoorActivity.this.startGame(2);
        }
    };

    private View.OnClickListener hardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatternMemoryDoorActivity.this.startGame(3);
        }
    };

    /**
     * Opens the game for the chosen difficulty and finishes this screen, so backing out of the
     * game does not return here.
     */
    private void startGame(int difficultyId) {
        Intent intent = new Intent(this, PatternMemoryActivity.class);
        intent.putExtras(DifficultyArgs.toBundle(difficultyId));
        // CLEAR_TOP means that if the game screen is already in the task, the activities above it
        // are closed instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent); 
        this.finish();
    }

    /**
     * Fills the shared door layout with this game's icon, name, picture and text, and binds each
     * difficulty button to its listener.
     */
    protected void bindViews() {
        ImageView titleIcon = (ImageView) this.findViewById(R.id.title_icon_image_view);
        titleIcon.setBackgroundResource(R.drawable.yellow_metal_box);

        TextView gameName = (TextView) this.findViewById(R.id.game_name_text_view);
        gameName.setText(R.string.pattern_memory_name);

        ImageView gameImage = (ImageView) this.findViewById(R.id.game_image_view);
        gameImage.setBackgroundResource(R.drawable.about_pattern_memory);

        TextView description =
            (TextView) this.findViewById(R.id.game_description_text_view);

        description.setText(R.string.pattern_memory_description);

        Button easyButton = (Button) this.findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyListener);

        Button normalButton = (Button) this.findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalListener);

        Button hardButton = (Button) this.findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardListener);
    }

    protected void updateCoins() {
        int coins = CoinManager.getCoins(getApplicationContext());
        this.coinNumText.setText(String.valueOf(coins));
    }
}
