/*
 * Shows the entry screen for the quick-sort game: the shared door layout filled with this game's
 * icon, name, picture and description, plus three difficulty buttons. A tap starts
 * QuickSortActivity with level 1, 2 or 3 in a DifficultyBundles bundle and finishes this screen.
 * The coin count in the toolbar is reloaded on every resume, and opening the screen logs a content
 * select with 0.
 */
package com.norvolin.android.brainfitness.quick_sort;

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

/**
 * 二択クイックソート難易度選択
 *
 */
public class QuickSortDoorActivity extends AppCompatActivity {

    // スコア
    private TextView coinText = null;

    /**
     * 戻るボタンによる終了
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 難易度選択
     */
    private void startLevel(int level) {
        // 難易度設定
        Intent intent = new Intent(this, QuickSortActivity.class);
        // QuickSortActivity reads this level back with DifficultyBundles.getDifficultyId.
        intent.putExtras(DifficultyBundles.createBundle(level));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so leaving the game does not return
        // here.
        finish();
    }

    private View.OnClickListener easyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Easy is level 1, normal is 2 and hard is 3, the values QuickSortActivity uses for
            // colour counts and the header.
            startLevel(1);
        }
    };

    private View.OnClickListener normalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startLevel(2);
        }
    };

    private View.OnClickListener hardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startLevel(3);
        }
    };

    /**
     * 各ボタンにガイド画像、ゲーム名を設定
     */
    protected void bindViews() {
        // The door layout is shared, so the game-specific icon, name, picture and description are
        // set here in code.
        ImageView image = (ImageView)findViewById(R.id.title_icon_image_view);
        image.setBackgroundResource(R.drawable.green_metal_box);
        TextView gameNameText = (TextView)findViewById(R.id.game_name_text_view);
        gameNameText.setText(R.string.quick_sort_name);
        ImageView gameImage = (ImageView)findViewById(R.id.game_image_view);
        gameImage.setBackgroundResource(R.drawable.about_quick_sort);
        TextView gameDescriptionText = (TextView)findViewById(R.id.game_description_text_view);
        gameDescriptionText.setText(R.string.quick_sort_description);
        Button easyButton = (Button) findViewById(R.id.easy_difficulity_button);
        easyButton.setOnClickListener(easyListener);
        Button normalButton = (Button) findViewById(R.id.normal_difficulity_button);
        normalButton.setOnClickListener(normalListener);
        Button hardButton = (Button) findViewById(R.id.hard_difficulity_button);
        hardButton.setOnClickListener(hardListener);
    }

    /**
     * スコア更新
     *
     */
    protected void updateCoins() {
        int coins = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(coins));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar hide
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ボリューム音を端末設定に合わせる
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // レイアウト設定
        setContentView(R.layout.door);
        // AdMob初期化
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));
        // コイン数
        coinText =(TextView) findViewById(R.id.toolbar_coin_num_text);
        // 戻るボタン設定
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        // Back only finishes this screen.
        backButtonLayout.setOnClickListener(backListener);
        // 画面情報設定
        bindViews();
        // Ad
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // 計測データ設定
        new AnalyticsLogger(getApplicationContext()).logContentSelect(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the count is current after returning from other screens.
        updateCoins();
    }
}
