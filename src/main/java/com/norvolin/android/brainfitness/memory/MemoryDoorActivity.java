/*
 * Shows the memory game's title screen, filling a shared door layout with the game's name, picture
 * and description, and three difficulty buttons. Each button starts MemoryActivity with level 1, 2
 * or 3 through DifficultyBundle and then closes this screen. The toolbar coin count is read again
 * on every resume, and a banner ad and an analytics event are set up on creation.
 */
package com.norvolin.android.brainfitness.memory;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;

/**
 * 記憶ゲームのトップ画面
 */
public class MemoryDoorActivity extends android.support.v7.app.AppCompatActivity
{
    /* Used to display user's coin num in the toolbar */
    private TextView coinNumText = null;

    /**
     * Called when the Back button is clicked
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * かんたん Button の onClick.
     */
    private View.OnClickListener easyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Levels 1 to 3 travel through DifficultyBundle, and MemoryActivity reads them back
            // with DifficultyBundle.getDifficulty.
            startGame(1);
        }
    };

    /**
     * ふつう Button の onClick.
     */
    private View.OnClickListener normalClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startGame(2);
        }
    };

    /**
     * むずかしい Button の onClick.
     */
    private View.OnClickListener hardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startGame(3);
        }
    };

    /**
     * 記憶ゲームスタート
     */
    private void startGame(int difficultyLevel)
    {
        // MemoryActivity needs the difficulty in its extras before its onCreate unboxes it.
        Intent intent = new Intent(MemoryDoorActivity.this, MemoryActivity.class);
        intent.putExtras(DifficultyBundle.createArgs(Integer.valueOf(difficultyLevel)));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing after startActivity takes this screen off the back stack, so leaving the game
        // does not come back here.
        finish();
    }

    /**
     * 画面表示に用いるオブジェクトのセットアップ
     */
    protected void setupViews()
    {
        ((ImageView)findViewById(R.id.title_icon_image_view)).setBackgroundResource(R.drawable.blue_metal_box);
        ((TextView)findViewById(R.id.game_name_text_view)).setText(R.string.memory_name);
        ((ImageView)findViewById(R.id.game_image_view)).setBackgroundResource(R.drawable.about_memory);
        ((TextView)findViewById(R.id.game_description_text_view)).setText(R.string.memory_description);
        ((Button)findViewById(R.id.easy_difficulity_button)).setOnClickListener(easyClickListener);
        ((Button)findViewById(R.id.normal_difficulity_button)).setOnClickListener(normalClickListener);
        ((Button)findViewById(R.id.hard_difficulity_button)).setOnClickListener(hardClickListener);
    }

    /**
     * Updates the ToolBar coin count
     */
    protected void updateCoinDisplay()
    {
        // Read on each resume so a count changed on another screen is current when the user
        // returns.
        int coinNum = CoinManager.getCoins(getApplicationContext());
        coinNumText.setText(String.valueOf(coinNum));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hardware volume keys then adjust the music stream the game sounds use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.door);

        // イニシャライズ
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        // Set up the coin display
        coinNumText = (TextView)findViewById(R.id.toolbar_coin_num_text);

        // Set up the Back button
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(backClickListener);

        // setupViews fills the shared layout with memory-game texts and images and wires the three
        // difficulty buttons.
        setupViews();

        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

        // Update for Analytics
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        // 0 is passed where MemoryActivity passes the chosen difficulty.
        logger.logContentSelect(this, 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateCoinDisplay();
    }
}
