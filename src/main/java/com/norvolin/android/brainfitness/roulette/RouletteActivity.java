package com.norvolin.android.brainfitness.roulette;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.norvolin.android.brainfitness.common.CenteredImageSpan;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.SyncedInt;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.util.LocaleUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;

// This is the 'main' code for the roulette activity.
public class RouletteActivity extends AppCompatActivity {
    private TextView coinText = null;
    private int coinsWon = 0; //How many coins the user won from this round.
    private ImageView wheelImage = null;
    private Button startButton = null;
    private Button closeButton = null;
    private WheelAnimator wheelAnimator = null;

    /**
     * 3 means ready to spin, 4 spinning and 6 spin finished. Only 3 accepts START.
     */
    private SyncedInt phase = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to portrait below Android 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the media of the game to be the music. As opposted to the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.roulette);

        // Initialize necessary software components
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

        TapCounter.getInstance().resetToOne();

        // Initialize game
        phase = new SyncedInt();
        // Replaced with 3 straight away by setupWheel below.
        phase.setValue(1);

        coinText = (TextView)findViewById(R.id.toolbar_coin_num_text);

        // If you click the back button in the top toolbar, close the activity
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.toolbar_back_button_layout);
        backButtonLayout.setOnClickListener(closeClickListener);

        // Set up the buttons and the wheel
        setupWheel();

        // Banner ad at the bottom
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView banner = (AdView)findViewById(R.id.ad_view);
        banner.loadAd(adRequest);

        // Track statistics
        AnalyticsLogger logger = new AnalyticsLogger(getApplicationContext());
        logger.logContentSelect(this, 0);
    }

    protected void setupWheel() {
        phase.setValue(3);

        // START button
        startButton = (Button)findViewById(R.id.start_button);
        startButton.setOnClickListener(startClickListener);
        startButton.setVisibility(View.VISIBLE);

        // CLOSE button, shown after the spin ends
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setVisibility(View.GONE);

        // The roulette wheel
        wheelImage = (ImageView)findViewById(R.id.roulette_circle_image_view);

        // Roulette wheel animation
        Float angle = WheelMath.pickTargetAngle();
        // The landing angle and the prize are fixed here, before START is pressed. The animation
        // only shows that outcome.
        coinsWon = WheelMath.prizeFor(angle); // How many coins the user gets
        wheelAnimator = new WheelAnimator(getApplicationContext(), wheelImage, spinEndListener, angle);
    }

    protected void updateCoinText() {
        int num = CoinManager.getCoins(getApplicationContext());
        coinText.setText(String.valueOf(num));
    }

    public void onPause() {
        super.onPause();

        // After the spin has ended, end the animation; otherwise pause it
        if (phase.getValue() == 6) {
            // End the animation
            if (wheelAnimator != null) {
                // A finished spin is ended rather than paused, so nothing is left to resume.
                wheelAnimator.cancelSpin();
            }
        } else {
            // Pause animation
            if (wheelAnimator != null) {
                wheelAnimator.pauseSpin();
            }
        }
    }

    public void onResume() {
        super.onResume();

        // Refresh the coin counter
        updateCoinText();

        // Resume a paused spin
        if (phase.getValue() != 6 && wheelAnimator != null) {
            // A spin that has finished is never restarted on resume.
            wheelAnimator.resumeSpin();
        }
    }

    // Close the activity
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    // Start the roulette wheel and spin it
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only spin when the wheel is ready
            if (phase.getValue() != 3) { return; }

            // Set before spinning so a second tap during the spin is ignored. Phase only moves on
            // to 6 afterwards, so the wheel spins at most once in this activity.
            phase.setValue(4);
            wheelAnimator.spin(); // Spin the wheel
        }
    };

    // When the roulette wheel settles, credit the coins and show them in a dialog.
    private Animator.AnimatorListener spinEndListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator anim){}
        public void onAnimationRepeat(Animator anim){}
        public void onAnimationStart(Animator anim){}
        public void onAnimationEnd(Animator anim){
            // Set first so that an onPause after this point ends the animator instead of pausing
            // it.
            phase.setValue(6);
            startButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

            if (wheelAnimator != null) {
                // The hardware layer is held only for the spin. It is turned on in
                // WheelAnimator.spin.
                wheelAnimator.disableHardwareLayer();
            }

            // Save that the player won money
            CoinManager.addCoins(getApplicationContext(), coinsWon);
            updateCoinText();
            String title = getString(R.string.roulette_name);

            String msg = getString(R.string.roulette_got_coins_format);
            // Locale.US gives ASCII digits whatever the device locale is.
            msg = String.format(Locale.US, msg, coinsWon);

            SpannableString spanString = new SpannableString(msg);
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.coin, null);
            int size = getResources().getDimensionPixelSize(R.dimen.custom_dialog_image_in_text_dp);
            d.setBounds(0, 0, size, size);
            CenteredImageSpan span = new CenteredImageSpan(d);
            // The image replaces the single character at index 50, or at 21 when LocaleUtils
            // reports language type 2. The formatted message must be longer than that index or
            // setSpan throws. A change to the string resource needs these offsets moved.
            int start = 50;
            int end = 51;
            if (LocaleUtils.getLanguageType() == 2) {
                start = 21;
                end = 22;
            }
            spanString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // One character of the message is replaced by the coin image
            MessageDialog dlg = new MessageDialog(
                  RouletteActivity.this,
                  1,
                  title,
                  spanString,
                  R.string.close,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  }
            );
            dlg.show();
        }
    };
}
