/*
 * Builds the hub screen that lists every brain game at three difficulties and opens the matching
 * graph screen when a button is tapped. onCreate sets up a fullscreen window and inflates the
 * layout. It then wires the back control and the 33 game buttons through bindButtons, loads a
 * banner ad and logs an analytics event, and onResume fills the toolbar coin count from
 * CoinManager. Each button listener builds an Intent for one game's graph activity, packs a
 * difficulty through that game's argument builder, and starts it for a result with request code 1.
 * The only mutable field is the coinText view reference, which onCreate sets and refreshCoinText
 * reads.
 */
package com.norvolin.android.brainfitness.graph;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CoinManager;

/**
 * Holds no game logic of its own: every action either finishes this screen or hands off to another
 * activity, and the coin total shown here is read from CoinManager rather than kept in this class.
 */
public class GraphActivity extends AppCompatActivity {

  /**
   * Stays null until onCreate looks it up, so refreshCoinText must not run earlier; the activity
   * lifecycle guarantees this because onResume always follows onCreate.
   */
  private TextView coinText = null;

  /**
   * Looks up each game-and-difficulty button in the inflated layout and attaches its listener
   * field, eleven games times three levels. setContentView must have run first. An id missing from
   * the graph layout makes findViewById return null and the setOnClickListener call throw, and an
   * id naming a view that is not a Button fails the cast.
   */
  protected void bindButtons()
  {
    ((Button) findViewById(R.id.memory_easy_button)).setOnClickListener(memoryEasyListener);
    ((Button) findViewById(R.id.memory_normal_button)).setOnClickListener(memoryNormalListener);
    ((Button) findViewById(R.id.memory_hard_button)).setOnClickListener(memoryHardListener);
    ((Button) findViewById(R.id.reflex_easy_button)).setOnClickListener(reflexEasyListener);
    ((Button) findViewById(R.id.reflex_normal_button)).setOnClickListener(reflexNormalListener);
    ((Button) findViewById(R.id.reflex_hard_button)).setOnClickListener(reflexHardListener);
    ((Button) findViewById(R.id.focus_easy_button)).setOnClickListener(focusEasyListener);
    ((Button) findViewById(R.id.focus_normal_button)).setOnClickListener(focusNormalListener);
    ((Button) findViewById(R.id.focus_hard_button)).setOnClickListener(focusHardListener);
    ((Button) findViewById(R.id.plus_easy_button)).setOnClickListener(plusEasyListener);
    ((Button) findViewById(R.id.plus_normal_button)).setOnClickListener(plusNormalListener);
    ((Button) findViewById(R.id.plus_hard_button)).setOnClickListener(plusHardListener);
    ((Button) findViewById(R.id.pattern_memory_easy_button)).setOnClickListener(patternMemoryEasyListener);
    ((Button) findViewById(R.id.pattern_memory_normal_button)).setOnClickListener(patternMemoryNormalListener);
    ((Button) findViewById(R.id.pattern_memory_hard_button)).setOnClickListener(patternMemoryHardListener);
    ((Button) findViewById(R.id.observe_easy_button)).setOnClickListener(observeEasyListener);
    ((Button) findViewById(R.id.observe_normal_button)).setOnClickListener(observeNormalListener);
    ((Button) findViewById(R.id.observe_hard_button)).setOnClickListener(observeHardListener);
    ((Button) findViewById(R.id.arrow_easy_button)).setOnClickListener(arrowEasyListener);
    ((Button) findViewById(R.id.arrow_normal_button)).setOnClickListener(arrowNormalListener);
    ((Button) findViewById(R.id.arrow_hard_button)).setOnClickListener(arrowHardListener);
    ((Button) findViewById(R.id.math_easy_button)).setOnClickListener(mathEasyListener);
    ((Button) findViewById(R.id.math_normal_button)).setOnClickListener(mathNormalListener);
    ((Button) findViewById(R.id.math_hard_button)).setOnClickListener(mathHardListener);
    ((Button) findViewById(R.id.quick_sort_easy_button)).setOnClickListener(quickSortEasyListener);
    ((Button) findViewById(R.id.quick_sort_normal_button)).setOnClickListener(quickSortNormalListener);
    ((Button) findViewById(R.id.quick_sort_hard_button)).setOnClickListener(quickSortHardListener);
    ((Button) findViewById(R.id.judge_color_easy_button)).setOnClickListener(judgeColorEasyListener);
    ((Button) findViewById(R.id.judge_color_normal_button)).setOnClickListener(judgeColorNormalListener);
    ((Button) findViewById(R.id.judge_color_hard_button)).setOnClickListener(judgeColorHardListener);
    ((Button) findViewById(R.id.find_char_easy_button)).setOnClickListener(findCharEasyListener);
    ((Button) findViewById(R.id.find_char_normal_button)).setOnClickListener(findCharNormalListener);
    ((Button) findViewById(R.id.find_char_hard_button)).setOnClickListener(findCharHardListener);
  }

  /**
   * Reads the total from CoinManager on every call instead of caching it, so coins earned inside a
   * game screen appear as soon as this screen resumes.
   */
  protected void refreshCoinText()
  {
    int coins = CoinManager.getCoins(getApplicationContext());
    // String.valueOf is needed because the int overload of setText treats its argument as a string
    // resource id, not as text to display.
    coinText.setText(String.valueOf(coins));
  }

  /**
   * Runs when a launched graph screen returns. Every launch from this class uses request code 1,
   * so that code alone cannot tell which game screen finished. The null check matters because data
   * is null when the child screen ended without setting a result Intent.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (data != null) {
      data.getExtras();
    }
  }

  /**
   * Order matters in this method. The fullscreen flag and volume stream are set before the layout
   * is inflated, every findViewById call needs setContentView to have run, and MobileAds is
   * initialized before the banner asks for an ad.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Passing the same value as both flags and mask turns fullscreen on and hides the status bar
    // for this window.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Hardware volume keys adjust media volume while this screen is in front, even when no sound
    // is currently playing.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.graph);

    // Starts the Mobile Ads SDK with the app id from string resources; this has to come before
    // loadAd further down.
    MobileAds.initialize(this, getApplicationContext().getString(R.string.admob_app_id));

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();

    // Kept in a field so refreshCoinText can update the label on each resume without looking it up
    // again.
    coinText = findViewById(R.id.toolbar_coin_num_text);

    // Click back to close this screen.
    ((LinearLayout)findViewById(R.id.toolbar_back_button_layout)).setOnClickListener(backListener);

    // Must come after setContentView, because findViewById returns null before a layout is set and
    // the listener calls inside would then throw.
    bindButtons();


    // Load an ad into the AdMob banner view.
    AdView adView = (AdView) findViewById(R.id.ad_view);
    // A default request built with no extra targeting options.
    AdRequest adRequest = new AdRequest.Builder().build();
    // Loading is asynchronous; the view fills in when the ad arrives and does not block the rest
    // of onCreate.
    adView.loadAd(adRequest);

    // Logs one content-selection event each time onCreate runs, not on each resume.
    new AnalyticsLogger(getApplicationContext()).logContentSelect(this, 0);
  }

  @Override
  public void onResume()
  {
    // Runs after onCreate on first start and again each time the user comes back from a graph
    // screen, which is the point where the coin total can differ from what is shown.
    super.onResume();
    // Show the current coin count.
    refreshCoinText();
  }

  /*
   * Listeners
   */

  private View.OnClickListener backListener = new View.OnClickListener() {
      // Closes this screen and returns to whatever activity sits below it in the back stack.
      public void onClick(View v) {
        finish();
      }
    };

  /**
   * The difficulty is passed as 1 for easy, 2 for normal and 3 for hard, matching the button this
   * listener is bound to. Each game pairs its graph activity with an argument builder. When
   * copying a listener for another game, use the builder already paired with that game's activity.
   */
  private View.OnClickListener memoryEasyListener = new View.OnClickListener() {
      // The second builder argument is null in every listener of this class. With CLEAR_TOP, if a
      // MemoryGraphActivity is already in the task, the activities above it are removed rather
      // than a second copy being stacked on top. Memory is the only game here whose arguments come
      // from GraphArgsExtras.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, MemoryGraphActivity.class);
        intent.putExtras(GraphArgsExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener memoryNormalListener = new View.OnClickListener() {
      // Differs from memoryEasyListener only in the difficulty value it passes.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, MemoryGraphActivity.class);
        intent.putExtras(GraphArgsExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener memoryHardListener = new View.OnClickListener() {
      // Differs from memoryEasyListener only in the difficulty value it passes.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, MemoryGraphActivity.class);
        intent.putExtras(GraphArgsExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener reflexEasyListener = new View.OnClickListener() {
      // Reflex, focus, pattern memory, observe, arrow and quick sort all build their arguments
      // with DifficultyScoreExtras. Only the target activity and the difficulty value change
      // between those eighteen listeners.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ReflexGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener reflexNormalListener = new View.OnClickListener() {
      // Same target and builder as reflexEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ReflexGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener reflexHardListener = new View.OnClickListener() {
      // Same target and builder as reflexEasyListener, at the highest of the three difficulty
      // values.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ReflexGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener focusEasyListener = new View.OnClickListener() {
      // Focus shares DifficultyScoreExtras with the reflex listeners above; only the target
      // activity differs.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, FocusGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener focusNormalListener = new View.OnClickListener() {
      // Same target and builder as focusEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, FocusGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener focusHardListener = new View.OnClickListener() {
      // Same target and builder as focusEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, FocusGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener plusEasyListener = new View.OnClickListener() {
      // Plus is the only game here whose arguments come from GameArgsExtras.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, PlusGraphActivity.class);
        intent.putExtras(GameArgsExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener plusNormalListener = new View.OnClickListener() {
      // Same target and builder as plusEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, PlusGraphActivity.class);
        intent.putExtras(GameArgsExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener plusHardListener = new View.OnClickListener() {
      // Same target and builder as plusEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, PlusGraphActivity.class);
        intent.putExtras(GameArgsExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener patternMemoryEasyListener = new View.OnClickListener() {
      // Pattern memory uses DifficultyScoreExtras, not the GraphArgsExtras builder used by the
      // memory buttons, even though the two games share part of a name.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, PatternMemoryGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener patternMemoryNormalListener = new View.OnClickListener() {
      // Same target and builder as patternMemoryEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, PatternMemoryGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener patternMemoryHardListener = new View.OnClickListener() {
      // Same target and builder as patternMemoryEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, PatternMemoryGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener observeEasyListener = new View.OnClickListener() {
      // Observe uses DifficultyScoreExtras, the same builder as reflex and focus.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ObserveGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener observeNormalListener = new View.OnClickListener() {
      // Same target and builder as observeEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ObserveGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener observeHardListener = new View.OnClickListener() {
      // Same target and builder as observeEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ObserveGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener arrowEasyListener = new View.OnClickListener() {
      // Arrow uses DifficultyScoreExtras, the same builder as reflex and focus.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ArrowGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener arrowNormalListener = new View.OnClickListener() {
      // Same target and builder as arrowEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ArrowGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener arrowHardListener = new View.OnClickListener() {
      // Same target and builder as arrowEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, ArrowGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener mathEasyListener = new View.OnClickListener() {
      // Math is the only game here whose arguments come from ScoreBundleExtras.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, MathGraphActivity.class);
        intent.putExtras(ScoreBundleExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener mathNormalListener = new View.OnClickListener() {
      // Same target and builder as mathEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, MathGraphActivity.class);
        intent.putExtras(ScoreBundleExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener mathHardListener = new View.OnClickListener() {
      // Same target and builder as mathEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, MathGraphActivity.class);
        intent.putExtras(ScoreBundleExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener quickSortEasyListener = new View.OnClickListener() {
      // Quick sort uses DifficultyScoreExtras, the same builder as reflex and focus.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, QuickSortGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener quickSortNormalListener = new View.OnClickListener() {
      // Same target and builder as quickSortEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, QuickSortGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener quickSortHardListener = new View.OnClickListener() {
      // Same target and builder as quickSortEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, QuickSortGraphActivity.class);
        intent.putExtras(DifficultyScoreExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener judgeColorEasyListener = new View.OnClickListener() {
      // Judge color is the only game here whose arguments come from DifficultyEntityExtras.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, JudgeColorGraphActivity.class);
        intent.putExtras(DifficultyEntityExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener judgeColorNormalListener = new View.OnClickListener() {
      // Same target and builder as judgeColorEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, JudgeColorGraphActivity.class);
        intent.putExtras(DifficultyEntityExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener judgeColorHardListener = new View.OnClickListener() {
      // Same target and builder as judgeColorEasyListener, at the highest difficulty value.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, JudgeColorGraphActivity.class);
        intent.putExtras(DifficultyEntityExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener findCharEasyListener = new View.OnClickListener() {
      // Find char is the only game here whose arguments come from ScoreEntityExtras.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, FindCharGraphActivity.class);
        intent.putExtras(ScoreEntityExtras.buildArgs(Integer.valueOf(1), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener findCharNormalListener = new View.OnClickListener() {
      // Same target and builder as findCharEasyListener, one difficulty step up.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, FindCharGraphActivity.class);
        intent.putExtras(ScoreEntityExtras.buildArgs(Integer.valueOf(2), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

  private View.OnClickListener findCharHardListener = new View.OnClickListener() {
      // Same target and builder as findCharEasyListener, at the highest difficulty value. It still
      // uses request code 1, like every other launch in this class.
      public void onClick(View v) {
        Intent intent = new Intent(GraphActivity.this, FindCharGraphActivity.class);
        intent.putExtras(ScoreEntityExtras.buildArgs(Integer.valueOf(3), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
      }
    };

}
