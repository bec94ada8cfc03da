// Stand-in for the maio SDK's per-media instance (jp.obvanex.sdk.android.c, an obfuscated name;
// maio's MaioAdsInstance): says whether a zone can show a video. The stand-in reaches no ad
// server: every named zone of an initialised media has a video ready.
package jp.obvanex.sdk.android;

public class c {
    /** Whether the zone can show a video. */
    public boolean a(String zoneId) {
        return zoneId != null;
    }
}
