/*
 * Shows the game's intro screen with an icon, name, picture and description, and three buttons
 * that launch the game at difficulty 1, 2 or 3. Launching puts the id in the intent extras and
 * then closes this screen. The toolbar's coin count is refreshed on each resume.
 */
package com.norvolin.android.brainfitness.observe;

import android.content.Context;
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

public class ObserveDoorActivity extends AppCompatActivity {
    private TextView coinText = null;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The toolbar back button closes the intro screen.
            finish();
        }
    };
    /**
     * Easy, normal and hard pass ids 1, 2 and 3, which ObserveActivity reads back from the intent
     * extras.
     */
    private View.OnClickListener easyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGame(1);
        }
    };
    private View.OnClickListener normalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGame(2);
        }
    };
    private View.OnClickListener hardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGame(3);
        }
    };

    private void startGame(int difficulty) {
        Intent intent = new Intent(this, ObserveActivity.class);
        intent.putExtras(DifficultyBundles.toBundle(difficulty));
        // CLEAR_TOP removes any activities above an existing ObserveActivity in the task before
        // this intent is delivered.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here removes the intro screen from the stack, so leaving the game does not
        // return to it.
        finish();
    }

    /**
     * Fills the door layout with this game's icon, name, picture and text and wires the three
     * difficulty buttons; it needs setContentView to have run first.
     */
    protected void setupViews() {
        ImageView icon = (ImageView)findViewById(R.id.title_icon_image_view);
        icon.setBackgroundResource(R.drawable.green_metal_box);

        TextView name = (TextView)findViewById(R.id.game_name_text_view);
        name.setText(R.string.observe_name);

        ImageView image = (ImageView)findViewById(R.id.game_image_view);
        image.setBackgroundResource(R.drawable.about_observe);

        TextView text = (TextView)findViewById(R.id.game_description_text_view);
        text.setText(R.string.observe_description);
        Button easyButton = (Button)findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyClickListener);
        Button normalButton = (Button)findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalClickListener);
        Button hardButton = (Button)findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardClickListener);
    }

    /**
     * Coins are re-read on every resume, so changes made during a game show on return.
     */
    protected void updateCoins() {
        Context context = getApplicationContext();
        int coins = CoinManager.getCoins(context);
        coinText.setText(String.valueOf(coins));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全画面表示
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Volume keys adjust the music stream here too.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.door);
        // Admob をこの activity でも initialize。
        MobileAds.initialize(
            this,
            getApplicationContext().getString(R.string.admob_app_id)
        );
        coinText = (TextView) findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButton =
            (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(backClickListener);
        // setupViews must follow setContentView, because it looks up views in that layout.
        setupViews();
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        // Logs with 0 in the slot where ObserveActivity passes the chosen difficulty.
        logger.logContentSelect(this,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCoins();
    }
}
