/*
 * Shows the game's entry screen with a title, an example image chosen by language, a description
 * and three difficulty buttons. Each button starts JudgeColorActivity with difficulty id 1, 2 or 3
 * packed by DifficultyExtras and then finishes this screen. The coin count is refreshed on each
 * resume.
 */
package com.norvolin.android.brainfitness.judge_color;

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
import com.norvolin.android.brainfitness.util.LocaleUtils;

public class JudgeColorDoorActivity  extends AppCompatActivity
{

    private TextView coinNumText = null;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Easy, normal and hard map to difficulty ids 1, 2 and 3, which the game screen unpacks to
     * size its choices and label its header.
     */
    private View.OnClickListener easyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGame(1);
        }
    };

    private View.OnClickListener normalListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGame(2);
        }
    };

    private View.OnClickListener hardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGame(3);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.door);

        // AdMob
        MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));

        coinNumText = (TextView) findViewById(R.id.toolbar_coin_num_text);

        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backListener);

        bindViews();

        AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());

        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        // Logs 0 here, where the game screen logs its difficulty id.
        logger.logContentSelect(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCoinDisplay();
    }

    // ゲーム画面に移動するときの処理
    private void startGame(int difficultyId) {
        Intent intent = new Intent(JudgeColorDoorActivity.this, JudgeColorActivity.class);
        intent.putExtras(DifficultyExtras.packDifficulty(difficultyId));
        // With CLEAR_TOP, an existing game screen in the task has the activities above it cleared
        // instead of a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes this screen, so leaving the game does not return to it.
        finish();
    }

    // 画面上に静的データを抜き出す
    protected void bindViews() {
        ImageView icon = (ImageView) findViewById(R.id.title_icon_image_view);
        icon.setBackgroundResource(R.drawable.red_metal_box);

        TextView gameName = (TextView) findViewById(R.id.game_name_text_view);
        gameName.setText(R.string.judge_color_name);

        ImageView exampleView = (ImageView) findViewById(R.id.game_image_view);
        // Language type 2 selects the _ja example image; every other value selects the _en one.
        exampleView.setBackgroundResource(
                (LocaleUtils.getLanguageType() == 2) ?
                        R.drawable.about_judge_color_ja :
                        R.drawable.about_judge_color_en);

        TextView descriptionView = (TextView) findViewById(R.id.game_description_text_view);
        descriptionView.setText(R.string.judge_color_description);

        Button easyButton = (Button) findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyListener);

        Button normalButton = (Button) findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalListener);

        Button hardButton = (Button) findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardListener);
    }

    /**
     * Reads the current coin total each time it is called, so spending or earning elsewhere shows
     * up when the screen resumes.
     */
    protected void updateCoinDisplay() {
        int coinNum = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coinNum));
    }
}
