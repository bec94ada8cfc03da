/*
 * Shows a full-screen right/wrong/pass mark briefly, then hands the same mark type back to the
 * caller. onCreate reads the mark type from the launching intent's extras. showMark picks the
 * image, hides the toolbar, header and ad areas, and starts a 600 ms daemon timer. When the timer
 * fires, its task posts to the main thread, sets RESULT_OK with the mark type in a MarkArgs
 * bundle, and finishes. onDestroy cancels the timer if the screen goes away first.
 */
package com.norvolin.android.brainfitness.mark;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvolin.android.brainfitness.R;

import java.util.Timer;
import java.util.TimerTask;

public class MarkActivity extends AppCompatActivity {
    /**
     * Read from the intent in onCreate; both the image choice and the returned result use it.
     */
    private Integer markType = null;
    private ImageView markImageView = null;
    private Timer timer = null;

    protected void showMark() {
        ((LinearLayout)findViewById(R.id.toolbar_layout)).setVisibility(View.INVISIBLE);
        ((LinearLayout)findViewById(R.id.process_header_layout)).setVisibility(View.INVISIBLE);
        ((LinearLayout)findViewById(R.id.ad_layout)).setVisibility(View.INVISIBLE);

        markImageView = (ImageView)findViewById(R.id.mark_image_view);
        // Value 3 shows the pass image, 1 shows maru, and every other value, 2 included, shows
        // batsu.
        if (markType == 3) {
            markImageView.setImageResource(R.drawable.pass);
        }
        else if (markType == 1) {
            markImageView.setImageResource(R.drawable.maru);
        }
        else {
            markImageView.setImageResource(R.drawable.batsu);
        }

        timer = new Timer(true);
        // Created on the main thread, so posting to it moves the timer's callback onto the UI
        // thread, where setResult and finish run.
        final Handler handler = new Handler();
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post( new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtras(MarkArgs.toBundle(markType));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }, 600);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is pinned to portrait only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.mark_answer);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        markType = MarkArgs.getMarkType(bundle);

        showMark();
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a pending result from being set after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
