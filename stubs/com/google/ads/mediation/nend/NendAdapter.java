// Stand-in for the nend AdMob mediation adapter: the app uses it only as the key of its
// network extras and for the interstitial type.
package com.google.ads.mediation.nend;

public class NendAdapter {
    public enum InterstitialType {
        TYPE_VIDEO,
        TYPE_NORMAL
    }
}
