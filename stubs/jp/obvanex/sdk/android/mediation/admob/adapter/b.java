// Stand-in for the maio AdMob adapter's instance repository (jp.obvanex...adapter.b, an obfuscated
// name; maio's MaioAdsInstanceRepository): the SDK instance of each initialised media id.
package jp.obvanex.sdk.android.mediation.admob.adapter;

import java.util.HashMap;
import java.util.Map;

public class b {
    private static final Map<String, jp.obvanex.sdk.android.c> instances = new HashMap<>();

    /** Whether the media id has an instance. */
    public static boolean a(String mediaId) {
        return instances.containsKey(mediaId);
    }

    /** The media id's instance, or null. */
    public static jp.obvanex.sdk.android.c b(String mediaId) {
        return instances.get(mediaId);
    }

    static void put(String mediaId, jp.obvanex.sdk.android.c instance) {
        instances.put(mediaId, instance);
    }
}
