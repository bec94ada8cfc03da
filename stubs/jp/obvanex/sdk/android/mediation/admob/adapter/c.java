// Stand-in for the maio AdMob adapter's event forwarder (jp.obvanex...adapter.c, an obfuscated
// name; maio's MaioEventForwarder): initialises the SDK for a media id and plays a zone's video,
// reporting opened, started, completed, rewarded and closed to the mediation listener. After a
// video the zone's next one is ready at once, and every load listener is told so.
package jp.obvanex.sdk.android.mediation.admob.adapter;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static boolean initialized;
    private static final List<a> loadListeners = new ArrayList<>();

    /** Initialises the SDK for the media id. */
    public static void a(Activity activity, String mediaId, a listener) {
        b.put(mediaId, new jp.obvanex.sdk.android.c());
        loadListeners.add(listener);
        initialized = true;
    }

    /** Whether the SDK has been initialised. */
    public static boolean b() {
        return initialized;
    }

    /** Shows the zone's video, if the instance can. */
    public static void a(final String zoneId, MediationRewardedVideoAdAdapter adapter,
                         MediationRewardedVideoAdListener listener, jp.obvanex.sdk.android.c instance) {
        if (instance == null || !instance.a(zoneId)) {
            return;
        }
        listener.onAdOpened(adapter);
        listener.onVideoStarted(adapter);
        listener.onVideoCompleted(adapter);
        listener.onRewarded(adapter, new RewardItem() {
            @Override
            public String getType() {
                return zoneId;
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        listener.onAdClosed(adapter);
        for (a loadListener : new ArrayList<>(loadListeners)) {
            loadListener.adLoaded(zoneId);
        }
    }
}
