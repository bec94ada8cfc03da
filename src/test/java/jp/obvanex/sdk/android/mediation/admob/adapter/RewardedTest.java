/*
 * Exercises the Rewarded adapter through the Google Mobile Ads rewarded-video listener, recording
 * each callback as a string so whole sequences can be compared. The first initialize for a media
 * id reports initialized. A later adapter with the same media id reports loaded straight away.
 * showVideo plays through to a reward whose type is the zone id. Each test uses its own media id,
 * so no test joins a media id started by another.
 */
package jp.obvanex.sdk.android.mediation.admob.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
    /**
     * An Activity that is created but never resumed is enough for initialize to succeed in these
     * tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    /**
     * The request is written as a lambda that returns true, which needs MediationAdRequest to have
     * exactly one abstract method.
     */
    private final MediationAdRequest request = () -> true;

    /** Records what an adapter reports, as "event" or "event:detail". */
    private static class Recorder implements MediationRewardedVideoAdListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
            events.add("initialized");
        }

        @Override
        public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) {
            events.add("failed:" + errorCode);
        }

        @Override
        public void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
            events.add("opened");
        }

        @Override
        public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
            events.add("started");
        }

        @Override
        public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
            // Only the reward's type is recorded; the show test expects it to equal the zone id.
            events.add("rewarded:" + reward.getType());
        }

        @Override
        public void onVideoCompleted(MediationRewardedVideoAdAdapter adapter) {
            events.add("completed");
        }

        @Override
        public void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
            events.add("closed");
        }
    }

    /**
     * Builds the parameters in the form the adapter reads; a null zoneId is stored as a null value
     * under its key.
     */
    private static Bundle params(String mediaId, String zoneId) {
        Bundle bundle = new Bundle();
        bundle.putString("mediaId", mediaId);
        bundle.putString("zoneId", zoneId);
        return bundle;
    }

    @Test
    public void initializeStartsTheSdkOnceThenAdaptersLoadAtOnce() {
        Rewarded first = new Rewarded();
        Recorder firstEvents = new Recorder();
        first.initialize(activity, request, null, firstEvents, params("media-1", "zone-1"), null);
        assertEquals(List.of("initialized"), firstEvents.events);
        assertTrue(first.isInitialized());
        first.loadAd(request, params("media-1", "zone-1"), null);
        assertEquals(List.of("initialized", "loaded"), firstEvents.events);

        Recorder second = new Recorder();
        new Rewarded().initialize(activity, request, null, second, params("media-1", "zone-2"), null);
        // This adapter shares media-1 with the first, so it reports loaded during initialize, with
        // no loadAd call and no initialized event.
        assertEquals(List.of("loaded"), second.events);
    }

    @Test
    public void aZoneWithNoVideoIsNoFill() {
        // Starts media-2 first, so the adapter without a zone below joins a media id that is
        // already started.
        new Rewarded().initialize(activity, request, null, new Recorder(), params("media-2", "zone-3"), null);
        Recorder noZone = new Recorder();
        Rewarded adapter = new Rewarded();
        adapter.initialize(activity, request, null, noZone, params("media-2", null), null);
        adapter.loadAd(request, params("media-2", null), null);
        String noFill = "failed:" + AdRequest.ERROR_CODE_NO_FILL;
        // Both initialize and loadAd report no fill, once each, and neither reports initialized or
        // loaded.
        assertEquals(List.of(noFill, noFill), noZone.events);
    }

    @Test
    public void aContextThatIsNoActivityIsAnInvalidRequest() {
        Recorder events = new Recorder();
        Rewarded adapter = new Rewarded();
        // An Application context is rejected at initialize with an invalid-request failure.
        adapter.initialize(RuntimeEnvironment.getApplication(), request, null, events,
                params("media-3", "zone-4"), null);
        assertEquals(List.of("failed:" + AdRequest.ERROR_CODE_INVALID_REQUEST), events.events);
        assertFalse(adapter.isInitialized());
    }

    @Test
    public void aLoadForAMediaTheSdkDoesNotKnowReportsNothing() {
        Recorder events = new Recorder();
        Rewarded adapter = new Rewarded();
        adapter.initialize(activity, request, null, events, params("media-4", "zone-5"), null);
        adapter.loadAd(request, params("media-unknown", "zone-5"), null);
        // loadAd with a media id that was never initialized produces no callback at all, neither
        // loaded nor failed.
        assertEquals(List.of("initialized"), events.events);
    }

    @Test
    public void showPlaysTheVideoAndTheNextLoadReachesOnlyTheAdapterOfThatZone() {
        Rewarded first = new Rewarded();
        Recorder firstEvents = new Recorder();
        first.initialize(activity, request, null, firstEvents, params("media-5", "zone-6"), null);
        Rewarded second = new Rewarded();
        Recorder secondEvents = new Recorder();
        second.initialize(activity, request, null, secondEvents, params("media-5", "zone-7"), null);

        // Only the second recorder sees this video. Completion comes before the reward, and the
        // sequence ends at closed.
        second.showVideo();
        assertEquals(List.of("loaded", "opened", "started", "completed", "rewarded:zone-7", "closed"),
                secondEvents.events);
        assertEquals(List.of("initialized"), firstEvents.events);

        // After this show, the recorder ends with loaded following closed, while the second
        // adapter's show above ended at closed; the first recorder saw nothing from that show.
        first.showVideo();
        assertEquals(List.of("initialized", "opened", "started", "completed", "rewarded:zone-6", "closed",
                "loaded"), firstEvents.events);
    }
}
