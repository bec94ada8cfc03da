// Stand-in for the maio AdMob adapter's load listener (jp.obvanex...adapter.a, an obfuscated
// name): told when a zone has a video ready.
package jp.obvanex.sdk.android.mediation.admob.adapter;

public interface a {
    void adLoaded(String zoneId);
}
