/*
 * Runs the top screen that lists the training games, shows the coin balance and drives banner,
 * interstitial and rewarded-video ads. onCreate creates the handler, the lock store and the ad
 * objects, then starts a one-second refresh timer. Each tick hops to the main thread through the
 * handler and calls updateDoorButtons, which rewires every row's click listeners and redraws the
 * countdown labels of the three lockable games. Those three rows share one flow keyed by ids 9, 10
 * and 11: a paid path that checks coins, confirms, spends 100 coins, locks the id and launches, or
 * a direct launch. Rewarded videos grant 30 coins, and interstitials reload on timers and are
 * shown from onResume.
 */
package com.norvolin.android.brainfitness;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.nend.NendAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norvolin.android.brainfitness.common.AnalyticsLogger;
import com.norvolin.android.brainfitness.common.CenteredImageSpan;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.GameLockTimer;
import com.norvolin.android.brainfitness.common.TapCounter;
import com.norvolin.android.brainfitness.find_char.FindCharDoorActivity;
import com.norvolin.android.brainfitness.graph.EmptyExtras;
import com.norvolin.android.brainfitness.graph.GraphActivity;
import com.norvolin.android.brainfitness.judge_color.JudgeColorDoorActivity;
import com.norvolin.android.brainfitness.quick_sort.QuickSortDoorActivity;
import com.norvolin.android.brainfitness.settings.BundleUtils;
import com.norvolin.android.brainfitness.util.ConfirmDialog;
import com.norvolin.android.brainfitness.util.DateUtils;
import com.norvolin.android.brainfitness.util.LocaleUtils;
import com.norvolin.android.brainfitness.util.MessageDialog;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * トップ画面のActivity
 * 
 */
public class TopActivity extends AppCompatActivity {
    /**
     * Toolbar coin label, rewritten by refreshCoinCount from onResume and after a reward is
     * granted.
     */
    private TextView coinTextView = null;
    private InterstitialAd interstitialAd = null;
    private RewardedVideoAd rewardedAd = null;
    private AdRequest bannerRequest = null;
    private AdRequest interstitialRequest = null;
    private AdRequest rewardRequest = null;
    /**
     * Main-thread handler. Timer tasks run on a background thread, so they post through this
     * before touching views or ads.
     */
    private Handler handler = null;
    /**
     * Holds at most one pending interstitial reload, because scheduleInterstitial cancels the
     * previous timer before creating a new one.
     */
    private Timer interstitialTimer = null;
    /**
     * Lock state for the lockable games, queried and updated with the same ids 9, 10 and 11 in
     * updateDoorButtons.
     */
    private GameLockTimer doorStore = null;
    private Timer refreshTimer = null;


    /**
     * Replaces any pending reload, then after delay milliseconds posts a load to the main thread.
     * The onAdFailedToLoad and onAdClosed callbacks call this with 30000 and 500 ms.
     */
    public void scheduleInterstitial(long delay) {
        cancelInterstitialTimer();

        // A daemon timer does not keep the process alive on its own.
        this.interstitialTimer = new Timer(true);
        this.interstitialTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Skips the request while an ad is already loading or loaded, so
                        // overlapping schedules never issue a duplicate load.
                        if (!TopActivity.this.interstitialAd.isLoading()
                                && !TopActivity.this.interstitialAd.isLoaded()) {
                            TopActivity.this.interstitialAd
                                    .loadAd(TopActivity.this.interstitialRequest);
                        }
                    }
                });
            }
        }, delay);
    }


    /**
     * Fills the confirm format with 100, the same count the unlock path checks and subtracts, and
     * with 2L. It puts a coin icon over one character and shows a dialog whose OK button runs the
     * given listener; cancel gets no listener.
     */
    protected void showUnlockConfirm(final DialogInterface.OnClickListener onClickOkButton) {
    	String title = getString(R.string.game_unlock_locked);
    	String format = getString(R.string.game_unlock_confirm_format);
    	String message = String.format(Locale.US, format,
    			100,
    			2L);
    	Spannable spannable = new SpannableString(message);
    	// 画像を挿入する
    	Drawable drawable = ResourcesCompat.getDrawable(getResources(),
    			R.drawable.coin, null);
    	int imageSize = getResources().getDimensionPixelSize(R.dimen.custom_dialog_image_in_text_dp);
    	// Bounds are needed because the span draws the drawable at its bounds, and a drawable's
    	// bounds start empty, so without this the icon would not appear.
    	drawable.setBounds(0, 0, imageSize, imageSize);
        CenteredImageSpan span = new CenteredImageSpan(drawable);
        int imageSpanStart, imageSpanEnd;
        // 言語ごとに画像の位置を変える
        if (LocaleUtils.getLanguageType() == 2){
        	imageSpanStart = 6;
        	imageSpanEnd = 7;
        } else {
        	imageSpanStart = 47;
        	imageSpanEnd = 48;
        }
        spannable.setSpan(span, imageSpanStart, imageSpanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ConfirmDialog dialog = new ConfirmDialog(this,
    			title,
    			spannable,
    			R.string.ok,
    			R.string.cancel,
    			onClickOkButton,
    			null);
    	dialog.show();
    }


    /**
     * Stops any running timer first so repeated calls never stack timers. The first tick comes at
     * delay 0, then one every 1000 ms, each posting updateDoorButtons so the countdown labels
     * change once per second.
     */
    public void startRefreshTimer() {
        stopRefreshTimer();
        this.refreshTimer = new Timer(true);
        this.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        updateDoorButtons();
                    }
                });
            }
        }, 0, 1000);
    }


    /**
     * Does nothing when no timer is running. The field is cleared because a cancelled Timer cannot
     * schedule again, so startRefreshTimer must create a new one.
     */
    public void stopRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }


    /**
     * Builds and attaches fresh listeners for every row on each call, from onResume and every
     * refresh tick, so each row reflects the current lock state without any cached view state.
     * Each row's layout and image button share one listener, so a tap on either opens the same
     * screen. FLAG_ACTIVITY_CLEAR_TOP means that if the target is already in the task, the
     * activities above it are closed instead of stacking another copy.
     */
    protected void updateDoorButtons() {
        OnClickListener oclMemory = new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.memory.MemoryDoorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        // The casts and the setOnClickListener calls assume the top layout contains each id with
        // the matching view type. Otherwise they throw.
        LinearLayout layoutMemory = (LinearLayout) findViewById(R.id.memory_layout);
        layoutMemory.setOnClickListener(oclMemory);
        ImageButton btnMemory = (ImageButton) findViewById(R.id.memory_image_button);
        btnMemory.setOnClickListener(oclMemory);

        OnClickListener oclReflex = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.reflex.ReflexDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutReflex = (LinearLayout) findViewById(R.id.reflex_layout);
        layoutReflex.setOnClickListener(oclReflex);
        ImageButton btnReflex = (ImageButton) findViewById(R.id.reflex_image_button);
        btnReflex.setOnClickListener(oclReflex);

        OnClickListener oclFocus = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.focus.FocusDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutFocus = (LinearLayout) findViewById(R.id.focus_layout);
        layoutFocus.setOnClickListener(oclFocus);
        ImageButton btnFocus = (ImageButton) findViewById(R.id.focus_image_button);
        btnFocus.setOnClickListener(oclFocus);

        OnClickListener oclPlus = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.plus.PlusDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutPlus = (LinearLayout) findViewById(R.id.plus_layout);
        layoutPlus.setOnClickListener(oclPlus);
        ImageButton btnPlus = (ImageButton) findViewById(R.id.plus_image_button);
        btnPlus.setOnClickListener(oclPlus);

        OnClickListener oclPatternMemory = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.pattern_memory.PatternMemoryDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutPatternMemory = (LinearLayout) findViewById(R.id.pattern_memory_layout);
        layoutPatternMemory.setOnClickListener(oclPatternMemory);
        ImageButton btnPatternMemory = (ImageButton) findViewById(R.id.pattern_memory_image_button);
        btnPatternMemory.setOnClickListener(oclPatternMemory);

        OnClickListener oclObserve = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.observe.ObserveDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutObserve = (LinearLayout) findViewById(R.id.observe_layout);
        layoutObserve.setOnClickListener(oclObserve);
        ImageButton btnObserve = (ImageButton) findViewById(R.id.observe_image_button);
        btnObserve.setOnClickListener(oclObserve);

        OnClickListener oclArrow = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.arrow.ArrowDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutArrow = (LinearLayout) findViewById(R.id.arrow_layout);
        layoutArrow.setOnClickListener(oclArrow);
        ImageButton btnArrow = (ImageButton) findViewById(R.id.arrow_image_button);
        btnArrow.setOnClickListener(oclArrow);

        OnClickListener oclMath = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.math.MathDoorActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout layoutMath = (LinearLayout) findViewById(R.id.math_layout);
        layoutMath.setOnClickListener(oclMath);
        ImageButton btnMath = (ImageButton) findViewById(R.id.math_image_button);
        btnMath.setOnClickListener(oclMath);

        // The three lockable rows each pair a direct-launch listener with a paid-unlock listener.
        // The lock check below decides which one is attached.
        OnClickListener oclQuickSortLaunch = new OnClickListener() {
            public void onClick(View v) {
                launchQuickSort();
            }
        };
        // Reads the balance at tap time. Below 100 it only shows the need-coins dialog. Otherwise
        // it confirms, and on OK it subtracts 100 coins, locks id 9, launches and dismisses.
        // Because the lock is set before launching, the next refresh draws this row with its
        // countdown.
        OnClickListener oclQuickSortUnlock = new OnClickListener() {
            public void onClick(View v) {
            	TopActivity self = TopActivity.this;
            	int coins = CoinManager.getCoins(getApplicationContext());
            	if (coins < 100) {
            		self.showNeedCoinsDialog();
            	} else {
		        	DialogInterface.OnClickListener onClickOkButton =
				    		new DialogInterface.OnClickListener() { 
				        	public void onClick(DialogInterface dialog,int which) { 
				        		CoinManager.subtractHundredCoins(TopActivity.this.getApplicationContext());
				
				        		// ロック時間を設定する
				        		TopActivity self = TopActivity.this;
				        		self.doorStore.lockGame(9);
				        		self.launchQuickSort();

				        		dialog.dismiss();
				        	}
				    	};
				    self.showUnlockConfirm(onClickOkButton);
            	}
            }
        };
        LinearLayout layoutQuickSort = (LinearLayout) findViewById(R.id.quick_sort_layout);
        ImageButton btnQuickSort = (ImageButton) findViewById(R.id.quick_sort_image_button);
        TextView lblQuickSort = (TextView) findViewById(R.id.quick_sort_timer_text_view);
        // When isUnlocked(9) returns true, the row shows the key box, hides the countdown and
        // routes taps to the paid path. Otherwise setImageResource(0) clears the image, taps
        // launch directly, and the label shows getRemainingSeconds(9) formatted by DateUtils,
        // refreshed on each tick.
        if (doorStore.isUnlocked(9)) {
            btnQuickSort.setImageResource(R.drawable.key_metal_box);
            layoutQuickSort.setOnClickListener(oclQuickSortUnlock);
            btnQuickSort.setOnClickListener(oclQuickSortUnlock);
            lblQuickSort.setVisibility(View.INVISIBLE);
        } else {
            btnQuickSort.setImageResource(0);
            layoutQuickSort.setOnClickListener(oclQuickSortLaunch);
            btnQuickSort.setOnClickListener(oclQuickSortLaunch);
            lblQuickSort.setText(DateUtils.formatDuration(doorStore.getRemainingSeconds(9)));
            lblQuickSort.setVisibility(View.VISIBLE);
        }
        
        OnClickListener oclJudgeColorLaunch = new OnClickListener() {
            public void onClick(View v) {
                launchJudgeColor();
            }
        };
        // Same paid flow as the quick sort row, using id 10 for the lock.
        OnClickListener oclJudgeColorUnlock = new OnClickListener() {
            public void onClick(View v) {
            	TopActivity self = TopActivity.this;
            	int coins = CoinManager.getCoins(getApplicationContext());
            	if (coins < 100) {
            		self.showNeedCoinsDialog();
            	} else {
		        	DialogInterface.OnClickListener onClickOkButton =
				    		new DialogInterface.OnClickListener() { 
				        	public void onClick(DialogInterface dialog,int which) { 
				        		CoinManager.subtractHundredCoins(TopActivity.this.getApplicationContext());
				
				        		// ロック時間を設定する
				        		TopActivity self = TopActivity.this;
				        		self.doorStore.lockGame(10);
				        		self.launchJudgeColor();

				        		dialog.dismiss();
				        	}
				    	};
				    self.showUnlockConfirm(onClickOkButton);
            	}
            }
        };
        LinearLayout layoutJudgeColor = (LinearLayout) findViewById(R.id.judge_color_layout);
        ImageButton btnJudgeColor = (ImageButton) findViewById(R.id.judge_color_image_button);
        TextView lblJudgeColor = (TextView) findViewById(R.id.judge_color_timer_text_view);
        // Same row switching as quick sort, keyed by id 10.
        if (doorStore.isUnlocked(10)) {
            btnJudgeColor.setImageResource(R.drawable.key_metal_box);
            layoutJudgeColor.setOnClickListener(oclJudgeColorUnlock);
            btnJudgeColor.setOnClickListener(oclJudgeColorUnlock);
            lblJudgeColor.setVisibility(View.INVISIBLE);
        } else {
            btnJudgeColor.setImageResource(0);
            layoutJudgeColor.setOnClickListener(oclJudgeColorLaunch);
            btnJudgeColor.setOnClickListener(oclJudgeColorLaunch);
            lblJudgeColor.setText(DateUtils.formatDuration(doorStore.getRemainingSeconds(10)));
            lblJudgeColor.setVisibility(View.VISIBLE);
        }

        OnClickListener oclFindCharLaunch = new OnClickListener() {
            public void onClick(View v) {
                launchFindChar();
            }
        };
        // Same paid flow as the quick sort row, using id 11 for the lock.
        OnClickListener oclFindCharUnlock = new OnClickListener() {
            public void onClick(View v) {
            	TopActivity self = TopActivity.this;
            	int coins = CoinManager.getCoins(getApplicationContext());
            	if (coins < 100) {
            		self.showNeedCoinsDialog();
            	} else {
		        	DialogInterface.OnClickListener onClickOkButton =
				    		new DialogInterface.OnClickListener() { 
				        	public void onClick(DialogInterface dialog,int which) { 
				        		CoinManager.subtractHundredCoins(TopActivity.this.getApplicationContext());
				
				        		// ロック時間を設定する
				        		TopActivity self = TopActivity.this;
				        		self.doorStore.lockGame(11);
				        		self.launchFindChar();

				        		dialog.dismiss();
				        	}
				    	};
				    self.showUnlockConfirm(onClickOkButton);
            	}
            }
        };
        LinearLayout layoutFindChar = (LinearLayout) findViewById(R.id.find_char_layout);
        ImageButton btnFindChar = (ImageButton) findViewById(R.id.find_char_image_button);
        TextView lblFindChar = (TextView) findViewById(R.id.find_char_timer_text_view);
        // Same row switching as quick sort, keyed by id 11.
        if (doorStore.isUnlocked(11)) {
            btnFindChar.setImageResource(R.drawable.key_metal_box);
            layoutFindChar.setOnClickListener(oclFindCharUnlock);
            btnFindChar.setOnClickListener(oclFindCharUnlock);
            lblFindChar.setVisibility(View.INVISIBLE);
        } else {
            btnFindChar.setImageResource(0);
            layoutFindChar.setOnClickListener(oclFindCharLaunch);
            btnFindChar.setOnClickListener(oclFindCharLaunch);
            lblFindChar.setText(DateUtils.formatDuration(doorStore.getRemainingSeconds(11)));
            lblFindChar.setVisibility(View.VISIBLE);
        }

        // Opens the graph screen for a result with request code 100 and the bundle from
        // EmptyExtras.createEmptyArgs().
        OnClickListener oclGraph = new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(TopActivity.this, GraphActivity.class);
                intent.putExtras(EmptyExtras.createEmptyArgs());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TopActivity.this.startActivityForResult(intent, 100);
            }
        };
        LinearLayout layoutGraph = (LinearLayout) findViewById(R.id.graph_layout);
        layoutGraph.setOnClickListener(oclGraph);
        ImageButton btnGraph = (ImageButton) findViewById(R.id.graph_image_button);
        btnGraph.setOnClickListener(oclGraph);

        // Opens settings for a result with request code 101 and a bundle from
        // BundleUtils.newBundle().
        OnClickListener oclSettings = new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TopActivity.this, com.norvolin.android.brainfitness.settings.SettingsActivity.class);
                intent.putExtras(BundleUtils.newBundle());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TopActivity.this.startActivityForResult(intent, 101);
            }
        };
        LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.settings_layout);
        layoutSettings.setOnClickListener(oclSettings);
        ImageButton btnSettings = (ImageButton) findViewById(R.id.settings_image_button);
        btnSettings.setOnClickListener(oclSettings);

        OnClickListener oclFreeCoin = new OnClickListener() {
            public void onClick(View v) {
                // Plays the video only when one is ready. Otherwise a message dialog is shown, and
                // a new load is asked for, so a failed load does not leave the rows without videos.
                if (TopActivity.this.rewardedAd.isLoaded()) {
                	TopActivity.this.rewardedAd.show();
                } else {
                	TopActivity.this.loadRewardAd();
                	String title = getString(R.string.free_coin_name);
                	String message = getString(R.string.reward_video_not_available);
                	SpannableString spannable = new SpannableString(message);
                	DialogInterface.OnClickListener clickListener =
                		new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						};
                	MessageDialog dialog = new MessageDialog(TopActivity.this, 
                    		2,
                    		title,
                    		spannable,
                    		R.string.close,
                    		clickListener);
                    dialog.show();
                }
            }
        };
        // The description is filled with 30, the same count addThirtyCoins grants in onRewarded.
        // Both free-coin rows share this text and one listener.
        String descFormat = getString(R.string.free_coin_description_format);
        String desc = String.format(Locale.US, descFormat, 30);

        TextView lblFreeCoin1 = (TextView) findViewById(R.id.free_coin1_text_view);
        lblFreeCoin1.setText(desc);
        LinearLayout layoutFreeCoin1 = (LinearLayout) findViewById(R.id.free_coin1_layout);
        layoutFreeCoin1.setOnClickListener(oclFreeCoin);
        ImageButton btnFreeCoin1 = (ImageButton) findViewById(R.id.free_coin1_image_button);
        btnFreeCoin1.setOnClickListener(oclFreeCoin);

        TextView lblFreeCoin2 = (TextView) findViewById(R.id.free_coin2_text_view);
        lblFreeCoin2.setText(desc);
        LinearLayout layoutFreeCoin2 = (LinearLayout) findViewById(R.id.free_coin2_layout);
        layoutFreeCoin2.setOnClickListener(oclFreeCoin);
        ImageButton btnFreeCoin2 = (ImageButton) findViewById(R.id.free_coin2_image_button);
        btnFreeCoin2.setOnClickListener(oclFreeCoin);
    }


    /**
     * Does nothing when no reload is pending, so onDestroy can call it unconditionally.
     */
    public void cancelInterstitialTimer() {
        if (this.interstitialTimer != null) {
            this.interstitialTimer.cancel();
            this.interstitialTimer = null;
        }
    }


    /**
     * Requests a rewarded video only when none is loaded yet. It is called at startup and from the
     * reward listener's onRewardedVideoAdClosed().
     */
    protected void loadRewardAd() {
        if (!this.rewardedAd.isLoaded()) {
            // Passes rewardRequest, so it must already be built before the first call; onCreate
            // builds it just before calling this.
            this.rewardedAd.loadAd(this.getApplicationContext().getString(
                            R.string.admob_reward_unit_id), this.rewardRequest);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
        }
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    	// Hides the status bar for this screen.
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	                          WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // レイアウトxmlを設定する
        this.setContentView(R.layout.top);

    	// Initializes the ads SDK before any banner, interstitial or rewarded load below.
    	MobileAds.initialize(this, this.getApplicationContext().getString(R.string.admob_app_id));
    	
        // ハンドラーを作成する
        this.handler = new Handler();

        // Must exist before startRefreshTimer, whose first tick at delay 0 runs updateDoorButtons
        // and reads doorStore.
        this.doorStore = new GameLockTimer(this.getApplicationContext());

        // Looked up once here, and used by every refreshCoinCount call.
        this.coinTextView = (TextView)findViewById(R.id.toolbar_coin_num_text);

        // タイマーを開始する
        this.startRefreshTimer();

        // AdMobの広告読み込み
    	this.bannerRequest = new AdRequest.Builder().build();
    	AdView adViewBanner = (AdView)findViewById(R.id.ad_view);
    	adViewBanner.loadAd(this.bannerRequest);

    	this.interstitialAd = new InterstitialAd(this);
    	this.interstitialAd.setAdUnitId
    		(this.getApplicationContext().getString
    				(R.string.admob_inter_unit_id));
    	// The mediation extras ask the Nend adapter for its video interstitial type, and are
    	// attached only to the interstitial request.
    	Bundle extras = new com.google.ads.mediation.nend.NendExtrasBundleBuilder().setInterstitialType(NendAdapter.InterstitialType.TYPE_VIDEO).build();
    	this.interstitialRequest = new AdRequest.Builder()
    				.addNetworkExtrasBundle(NendAdapter.class, extras).build();
    	this.interstitialAd.setAdListener(new AdListener() {
    		@Override
    		public void onAdFailedToLoad(int error) {
    			super.onAdFailedToLoad(error);
    			// Only a no-fill failure retries, 30 s later. Other error codes schedule nothing
    			// here, so the ad stays unloaded until some other call loads it.
    			if (error == AdRequest.ERROR_CODE_NO_FILL) {
    				scheduleInterstitial(30000L);
    			}
    		}
    		public void onAdClosed() {
    			super.onAdClosed();

				// Reloads half a second after the ad is closed, so a fresh ad can be ready for a
				// later onResume.
				scheduleInterstitial(500L);
    		}
        });
        // First interstitial load. Later loads come only from scheduleInterstitial.
        this.interstitialAd.loadAd(this.interstitialRequest);

        // リワード動画ボタン
        this.rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first loadRewardAd, so no reward callback is missed.
        this.rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
        	public void onRewardedVideoAdLoaded() { }
        	// リワードを獲得した時に呼ばれる
        	@Override
        	public void onRewarded(RewardItem reward) {
        		// コイン加算
            	CoinManager.addThirtyCoins(TopActivity.this.getApplicationContext());
            	// Updates the toolbar at once instead of waiting for the next onResume. The dialog
            	// below repeats the 30-coin amount with an inline coin icon.
            	TopActivity.this.refreshCoinCount();
            	String title = getString(R.string.free_coin_name);
            	String format = getString(R.string.free_coin_got_coins_format);
            	String message = String.format(Locale.US, format, 30);
            	Spannable spannable = new SpannableString(message);
            	// 画像を挿入する
            	Drawable drawable = ResourcesCompat.getDrawable(getResources(),
            			R.drawable.coin, null);
            	int imageSize = getResources().getDimensionPixelSize(R.dimen.custom_dialog_image_in_text_dp);
            	drawable.setBounds(0, 0, imageSize, imageSize);
                CenteredImageSpan span = new CenteredImageSpan(drawable);
                int imageSpanStart, imageSpanEnd;
                // 言語ごとに画像の位置を変える
                if (LocaleUtils.getLanguageType() == 2){
	                imageSpanStart = 20;
	                imageSpanEnd = 21;
                } else {
	                imageSpanStart = 49;
	                imageSpanEnd = 50;
                }
                spannable.setSpan(span, imageSpanStart, imageSpanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                DialogInterface.OnClickListener clickListener =
                	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
            	MessageDialog dialog = new MessageDialog(TopActivity.this, 
                		1,
                		title,
                		spannable,
                		R.string.close,
                		clickListener);
                dialog.show();
        	}
        	public void onRewardedVideoAdOpened() {
        	}
        	public void onRewardedVideoStarted() { }
        	public void onRewardedVideoAdClosed() {
		        // Requests the next video once the current one closes, so the free-coin rows
		        // usually find one loaded.
		        TopActivity.this.loadRewardAd();
        	}
        	public void onRewardedVideoAdLeftApplication() { }
			public void onRewardedVideoCompleted() {
			}
			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
			}
        });
        // Built after the listener is set and before loadRewardAd, which reads this field.
        this.rewardRequest = new AdRequest.Builder().build();
        this.loadRewardAd();

        AnalyticsLogger analyticsLogger = new AnalyticsLogger(getApplicationContext());
        analyticsLogger.logContentSelect(this, 0);
    }


    @Override
    public void onDestroy(){
    	// Releases the rewarded video instance, then cancels both timers so no further ticks or
    	// reloads are scheduled from this activity.
    	this.rewardedAd.destroy(this);

        this.cancelInterstitialTimer();
        this.stopRefreshTimer();
        super.onDestroy();
    }


    @Override
    public void onPause(){
    	// The rewarded video instance is paused and resumed together with the activity, mirroring
    	// onResume.
    	this.rewardedAd.pause(this);
        super.onPause();
    }


    // アクティビティが復活される時
    @Override
    public void onResume(){
        super.onResume();

        // Picks up coin changes made on other screens, such as after a paid unlock or a game.
        this.refreshCoinCount();

        // Redraws the rows at once instead of waiting up to a second for the next refresh tick.
        this.updateDoorButtons();

    	this.rewardedAd.resume(this);

        // 挿入広告
        if (this.interstitialAd.isLoaded()) {
	        TapCounter counter = TapCounter.getInstance();
	        if (counter.isActive()) {
	            this.interstitialAd.show();
	        	counter.reset();
	        }
        }
    }


    /**
     * Tells the player that 100 coins are needed, the same threshold the unlock listeners check,
     * with a coin icon placed inside the text.
     */
    protected void showNeedCoinsDialog() {
    	String title = getString(R.string.game_unlock_locked);
    	String format = getString(R.string.game_unlock_need_coins_format);
    	String message = String.format(Locale.US, format,
    			100);
    	Spannable spannable = new SpannableString(message);
    	// 画像を挿入する
    	Drawable drawable = ResourcesCompat.getDrawable(getResources(),
    			R.drawable.coin, null);
    	int imageSize = getResources().getDimensionPixelSize(R.dimen.custom_dialog_image_in_text_dp);
    	drawable.setBounds(0, 0, imageSize, imageSize);
        CenteredImageSpan span = new CenteredImageSpan(drawable);
        int imageSpanStart, imageSpanEnd;
        // 言語ごとに画像の位置を変える
        if (LocaleUtils.getLanguageType() == 2){
            imageSpanStart = 22;
            imageSpanEnd = 23;
        } else {
            imageSpanStart = 18;
            imageSpanEnd = 19;
        }
        spannable.setSpan(span, imageSpanStart, imageSpanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        DialogInterface.OnClickListener clickListener =
        	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
    	MessageDialog dialog = new MessageDialog(TopActivity.this, 
        		1,
        		title,
        		spannable,
        		R.string.close,
        		clickListener);
        dialog.show();
    }


    /**
     * Shared by the direct-launch listener and by the OK handler after a paid unlock.
     */
    protected void launchQuickSort() {
    	Intent intent = new Intent(this, QuickSortDoorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }


    protected void launchJudgeColor() {
    	Intent intent = new Intent(this, JudgeColorDoorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }


    protected void launchFindChar() {
    	Intent intent = new Intent(this, FindCharDoorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }


    /**
     * Reads the stored balance on every call, so the label follows whatever CoinManager holds at
     * that moment.
     */
    protected void refreshCoinCount() {
        // コイン数を画面に反映する
    	int coins = CoinManager.getCoins(this.getApplicationContext());
        this.coinTextView.setText(String.valueOf(coins));        
    }
}
