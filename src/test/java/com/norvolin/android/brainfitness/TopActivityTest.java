/*
 * Robolectric tests drive TopActivity, the game menu, through a real lifecycle. Each test first
 * seeds coins or door expiry times, then builds the activity, clicks its views and checks the
 * intents it starts, the dialogs it shows and the state of its ads. The helpers read view text,
 * click a view and capture the next started intent, read private fields by reflection, and report
 * which drawable resource a key button shows. TapCounter is a singleton and is reset before every
 * test, and the activity is paused, stopped and destroyed after each one.
 */
package com.norvolin.android.brainfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norvolin.android.brainfitness.common.AppPrefs;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.common.TapCounter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    /**
     * Prefix joined with "game.ClassName" to build the full class names of the expected door
     * screens.
     */
    private static final String P = "com.norvolin.android.brainfitness.";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<TopActivity> controller;
    private TopActivity top;

    /**
     * TapCounter.getInstance is shared across tests, so a count left by one test could show the
     * interstitial early in another; the interstitial test relies on starting from zero.
     */
    @Before
    public void resetCounter() {
        TapCounter.getInstance().reset();
    }

    @After
    public void stopTimers() {
        // Null when a test fails before startTop ran.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void startTop() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and accept clicks.
        controller = Robolectric.buildActivity(TopActivity.class).setup();
        top = controller.get();
    }

    private String text(int id) {
        return ((TextView) top.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started no activity, which is how the locked-door test shows
     * that a dialog came up instead.
     */
    private Intent click(int id) {
        top.findViewById(id).performClick();
        return shadowOf(top).getNextStartedActivity();
    }

    /**
     * Reads private TopActivity fields, such as the ad objects, that the tests have no other way
     * to reach.
     */
    private Object field(String name) throws Exception {
        Field f = TopActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(top);
    }

    private int keyImage(int buttonId) {
        ImageButton button = top.findViewById(buttonId);
        // Gives 0 when the button has no drawable, as on an unlocked door; otherwise gives the
        // resource id the drawable was created from.
        return button.getDrawable() == null ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Lets the 1 s refresh timer post a tick and runs it. */
    private static void waitForRefresh() throws InterruptedException {
        // Sleeps 1.5 s of real time so the timer has fired at least once; idling the main looper
        // then runs the tick that was posted to it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyRowOpensItsScreenAndTheToolbarShowsTheCoins() {
        // 40 coins, so the toolbar has a known number to show.
        CoinManager.addCoins(context, 40);
        // Expiry times an hour ahead for ids 9 to 11 open the paid doors (quick_sort uses 9, as
        // the next test shows), so every row below starts its door screen rather than a dialog.
        for (int id = 9; id <= 11; id++) {
            AppPrefs.setGameExpiry(context, id, System.currentTimeMillis() + 3600000L);
        }
        startTop();
        assertEquals("40", text(R.id.toolbar_coin_num_text));
        assertTrue(top.findViewById(R.id.ad_view) instanceof AdView);
        assertEquals("Watch a video and get 30 coins", text(R.id.free_coin1_text_view));
        assertEquals("Watch a video and get 30 coins", text(R.id.free_coin2_text_view));
        // One hour left, or slightly less by the time the view is read: "01:00:00" or "00:5m:ss".
        assertTrue(text(R.id.quick_sort_timer_text_view).matches("0(1:00:00|0:5\\d:\\d\\d)"));

        // games and doors are parallel arrays: index i pairs a view-id prefix with the door
        // activity it must start.
        String[] games = {"memory", "reflex", "focus", "plus", "pattern_memory", "observe", "arrow",
                "math", "quick_sort", "judge_color", "find_char"};
        String[] doors = {"memory.MemoryDoorActivity", "reflex.ReflexDoorActivity",
                "focus.FocusDoorActivity", "plus.PlusDoorActivity",
                "pattern_memory.PatternMemoryDoorActivity", "observe.ObserveDoorActivity",
                "arrow.ArrowDoorActivity", "math.MathDoorActivity",
                "quick_sort.QuickSortDoorActivity", "judge_color.JudgeColorDoorActivity",
                "find_char.FindCharDoorActivity"};
        for (int i = 0; i < games.length; i++) {
            // The whole row and its image button must both lead to the same door.
            for (String suffix : new String[]{"_layout", "_image_button"}) {
                // Looks the id up by its name, so the id names are built from games[i] without one
                // R field per row.
                int id = top.getResources().getIdentifier(games[i] + suffix, "id", top.getPackageName());
                Intent intent = click(id);
                assertEquals(games[i] + suffix, P + doors[i], intent.getComponent().getClassName());
                // Masking keeps only CLEAR_TOP, so other flags on the intent don't affect the
                // check.
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        // Graph and settings are started for a result, with request codes 100 and 101.
        top.findViewById(R.id.graph_image_button).performClick();
        ShadowActivity.IntentForResult graph = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(P + "graph.GraphActivity", graph.intent.getComponent().getClassName());
        assertEquals(100, graph.requestCode);
        top.findViewById(R.id.settings_layout).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(P + "settings.SettingsActivity", settings.intent.getComponent().getClassName());
        assertEquals(101, settings.requestCode);
    }

    @Test
    public void aLockedDoorTakesHundredCoinsForTwoHours() throws Exception {
        // 50 coins is below the 100-coin price, so the first tap must only show the need-coins
        // message.
        CoinManager.addCoins(context, 50);
        startTop();
        // A locked door shows the key-box drawable and hides its timer.
        assertEquals(R.drawable.key_metal_box, keyImage(R.id.quick_sort_image_button));
        assertEquals(View.INVISIBLE, top.findViewById(R.id.quick_sort_timer_text_view).getVisibility());

        // Too few coins: the need-coins message only.
        assertNull(click(R.id.quick_sort_layout));
        // getLatestDialog returns the dialog the click just showed.
        Dialog needCoins = ShadowDialog.getLatestDialog();
        assertEquals(top.getString(R.string.game_unlock_locked), text(needCoins, R.id.header_text_view));
        assertTrue(text(needCoins, R.id.body_text_view).startsWith("Opening costs 100 "));
        needCoins.findViewById(R.id.ok_button).performClick();
        assertFalse(needCoins.isShowing());

        // Enough coins: cancel only closes the confirmation.
        CoinManager.addCoins(context, 100);
        assertNull(click(R.id.quick_sort_image_button));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm, R.id.body_text_view).startsWith("Open this game for 2 hours?"));
        confirm.findViewById(R.id.cancel_button).performClick();
        assertFalse(confirm.isShowing());
        // Cancel charged nothing.
        assertEquals(150, CoinManager.getCoins(context));

        // OK takes the coins, opens the door and starts its door screen.
        assertNull(click(R.id.quick_sort_layout));
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_button).performClick();
        assertFalse(confirm.isShowing());
        // 150 − 100 = 50.
        assertEquals(50, CoinManager.getCoins(context));
        assertEquals(P + "quick_sort.QuickSortDoorActivity",
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        // Id 9 is quick_sort's expiry key. Two hours is 7,200,000 ms, and the 7,190,000 bound
        // leaves 10 s for the test's own running time.
        long expiry = AppPrefs.getGameExpiry(context, 9);
        assertTrue(expiry - System.currentTimeMillis() > 7190000L);

        // The next refresh shows the remaining time, and each second counts it down; a tap then
        // opens the door directly.
        waitForRefresh();
        // After a refresh the key image is gone (0) and the timer is visible.
        assertEquals(0, keyImage(R.id.quick_sort_image_button));
        assertEquals(View.VISIBLE, top.findViewById(R.id.quick_sort_timer_text_view).getVisibility());
        String remaining = text(R.id.quick_sort_timer_text_view);
        // Two hours, or a few seconds less: "02:00:00" or "01:59:40" to "01:59:59".
        assertTrue(remaining, remaining.matches("0(2:00:00|1:59:[45]\\d)"));
        waitForRefresh();
        // Equal-width "hh:mm:ss" strings compare in time order, so "01:59:58" < "01:59:59" means
        // the second refresh counted down.
        assertTrue(text(R.id.quick_sort_timer_text_view).compareTo(remaining) < 0);
        assertEquals(P + "quick_sort.QuickSortDoorActivity",
                click(R.id.quick_sort_image_button).getComponent().getClassName());
        // The other paid doors stay locked.
        assertEquals(R.drawable.key_metal_box, keyImage(R.id.judge_color_image_button));
        // Ids 10 and 11 were never unlocked in this test.
        assertEquals(R.drawable.key_metal_box, keyImage(R.id.find_char_image_button));
    }

    @Test
    public void aFreeCoinVideoAddsThirtyCoinsAndTheNextOneIsLoaded() throws Exception {
        startTop();
        // The assertions expect the reward to arrive within this click: 30 coins, and the toolbar
        // updated to match.
        top.findViewById(R.id.free_coin1_layout).performClick();
        assertEquals(30, CoinManager.getCoins(context));
        assertEquals("30", text(R.id.toolbar_coin_num_text));
        Dialog got = ShadowDialog.getLatestDialog();
        assertEquals(top.getString(R.string.free_coin_name), text(got, R.id.header_text_view));
        assertTrue(text(got, R.id.body_text_view).endsWith(" 30 coins."));
        got.findViewById(R.id.ok_button).performClick();

        // The close of the first video loaded the next one.
        top.findViewById(R.id.free_coin2_image_button).performClick();
        // 30 + 30 = 60, which shows a second video was ready.
        assertEquals(60, CoinManager.getCoins(context));

        // With no video loaded, only the not-available message.
        RewardedVideoAd video = (RewardedVideoAd) field("rewardedAd");
        // Listener callbacks that do nothing, so the show() below uses up the loaded video without
        // giving coins or starting a reload.
        video.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewarded(RewardItem reward) { }
            public void onRewardedVideoAdLeftApplication() { }
            public void onRewardedVideoAdClosed() { }
            public void onRewardedVideoAdFailedToLoad(int errorCode) { }
            public void onRewardedVideoAdLoaded() { }
            public void onRewardedVideoAdOpened() { }
            public void onRewardedVideoStarted() { }
            public void onRewardedVideoCompleted() { }
        });
        video.show();
        top.findViewById(R.id.free_coin1_image_button).performClick();
        // Still 60: nothing was shown, so no reward was given.
        assertEquals(60, CoinManager.getCoins(context));
        assertEquals(top.getString(R.string.reward_video_not_available),
                text(ShadowDialog.getLatestDialog(), R.id.body_text_view));
        // ... and a new load is asked for.
        assertTrue(video.isLoaded());
    }

    @Test
    public void theInterstitialShowsAfterTwoResultsAndIsReloadedAfterItsClose() throws Exception {
        startTop();
        InterstitialAd interstitial = (InterstitialAd) field("interstitialAd");
        // The interstitial is loaded as soon as the menu starts.
        assertTrue(interstitial.isLoaded());
        // One result screen: not yet.
        TapCounter.getInstance().increment();
        controller.pause().resume();
        assertTrue(interstitial.isLoaded());

        TapCounter.getInstance().increment();
        controller.pause().resume();
        // At a count of two, the resume showed the interstitial, which leaves it unloaded, and the
        // counter became inactive.
        assertFalse(interstitial.isLoaded());
        assertFalse(TapCounter.getInstance().isActive());
        // After a second, idling the looper runs the work that follows the close, and that reloads
        // the ad.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitial.isLoaded());
    }
}
