/*
 * Shows a full-screen settings page with two switches that store the sound and vibration
 * preferences through AppPrefs, a toolbar with the coin count, and a back control that closes the
 * page. onCreate inflates the layout, finds the views and wires the listeners, then starts Mobile
 * Ads, loads a banner and logs an analytics event. onResume re-reads the coin count each time the
 * page comes to the front. setupSwitches and updateCoinText both need setContentView to have run
 * first, because they use views from that layout.
 */
package com.norvolin.android.brainfitness.settings;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.AppPrefs;
import com.norvolin.android.brainfitness.common.CoinManager;

public class SettingsActivity extends AppCompatActivity {
    private TextView coinText = null;
    private Switch soundSwitch = null;
    private Switch vibrationSwitch = null;

    // title to back
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the activity and returns to the screen below it.
            finish();
        }
    };

    // sound switch changed
    private CompoundButton.OnCheckedChangeListener soundCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes the new state at once, on every toggle.
            AppPrefs.setSoundEnabled(getApplicationContext(), isChecked);
        }
    };

    // vibration switch changed
    private CompoundButton.OnCheckedChangeListener vibrationCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppPrefs.setVibrationEnabled(getApplicationContext(), isChecked);
        }
    };

    protected void setupSwitches() {
        // sound button
        this.soundSwitch = findViewById(R.id.sound_switch);
        // The listener is attached before setChecked. If the stored value differs from the
        // layout's initial state, restoring it fires the listener, which writes the same value
        // back.
        soundSwitch.setOnCheckedChangeListener(soundCheckedListener);
        boolean enableSound = AppPrefs.isSoundOn(getApplicationContext());
        soundSwitch.setChecked(enableSound);

        // vibration button
        this.vibrationSwitch = findViewById(R.id.vibration_switch);
        vibrationSwitch.setOnCheckedChangeListener(vibrationCheckedListener);
        boolean enableVibration = AppPrefs.isVibrationOn(getApplicationContext());
        vibrationSwitch.setChecked(enableVibration);
    }

    /**
     * Uses coinText, so onCreate must have assigned it first.
     */
    protected void updateCoinText() {
        int coins = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(coins));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the page fills the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // While this page is shown, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.settings);

        // The app id comes from the admob_app_id string resource. Initialization runs before the
        // banner request below.
        MobileAds.initialize(this, getApplicationContext().getString(
                R.string.admob_app_id));

        // Kept in a field because updateCoinText, called later from onResume, writes the count
        // into it.
        this.coinText = findViewById(R.id.toolbar_coin_num_text);
        LinearLayout backButton = findViewById(R.id.toolbar_back_button_layout);
        backButton.setOnClickListener(this.backClickListener);
        setupSwitches();

        //setup ads
        AdView mAdView = findViewById(R.id.ad_view);
        // A default request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //setup analytics
        new AnalyticsLogger(getApplicationContext())
                .logContentSelect(this, 0);
    }

    @Override
    public void onResume() {
        // Runs after onCreate on first display and again on every return, so the coin total stays
        // current.
        super.onResume();
        updateCoinText();
    }
}
