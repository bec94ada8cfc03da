/*
 * Entry screen for the math game. It fills the shared door layout with the math title, picture and
 * description, and shows the coin count and an ad. Its three difficulty buttons pass 1, 2 or 3 to
 * startGame, which stores the value in the intent extras through DifficultyArgs, starts
 * MathActivity and closes this screen. The toolbar's back button just finishes.
 */
package com.norvolin.android.brainfitness.math;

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

public class MathDoorActivity extends AppCompatActivity {
    private TextView coinText = null;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Easy, normal and hard map to difficulty 1, 2 and 3; MathActivity reads the number back with
     * DifficultyArgs.
     */
    private View.OnClickListener easyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGame(1);
        }
    };

    private View.OnClickListener normalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGame(2);
        }
    };

    private View.OnClickListener hardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGame(3);
        }
    };

    /**
     * finish() after startActivity takes this screen off the stack, so it does not sit beneath the
     * game.
     */
    private void startGame(int difficulty) {
        Intent i = new Intent(MathDoorActivity.this, MathActivity.class);
        i.putExtras(DifficultyArgs.createArgs(difficulty));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Binds the generic door layout's icon, name, picture, description and three difficulty
     * buttons to math resources and listeners. It must run after setContentView, since every
     * lookup depends on that layout.
     */
    protected void setupViews() {
        ImageView iconImage = (ImageView)findViewById(R.id.title_icon_image_view);
        iconImage.setBackgroundResource(R.drawable.yellow_metal_box);
        TextView nameText = (TextView)findViewById(R.id.game_name_text_view);
        nameText.setText(R.string.math_name);
        ImageView gameImage = (ImageView)findViewById(R.id.game_image_view);
        gameImage.setBackgroundResource(R.drawable.about_math);
        TextView descText = (TextView)findViewById(R.id.game_description_text_view);
        descText.setText(R.string.math_description);
        Button easyButton = (Button)findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyListener);
        Button normalButton = (Button)findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalListener);
        Button hardButton = (Button)findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardListener);
    }

    /**
     * Re-read on each resume so the toolbar shows CoinManager's current count.
     */
    protected void refreshCoins() {
        int coin = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(coin));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.door);
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // coinText is set here so that refreshCoins in onResume has a view to write to.
        coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);
        ((LinearLayout)findViewById(R.id.toolbar_back_button_layout)).setOnClickListener(backListener);
        setupViews();
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        // Logs with 0, where MathActivity logs the chosen difficulty.
        logger.logContentSelect(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCoins();
    }
}
