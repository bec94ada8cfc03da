// Stand-in for the nend AdMob mediation adapter's extras builder: puts the interstitial type
// into the Bundle handed to AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.nend;

import android.os.Bundle;

public class NendExtrasBundleBuilder {
    private NendAdapter.InterstitialType interstitialType = NendAdapter.InterstitialType.TYPE_NORMAL;

    public NendExtrasBundleBuilder setInterstitialType(NendAdapter.InterstitialType type) {
        interstitialType = type;
        return this;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putString("key_interstitial_type", interstitialType.name());
        return bundle;
    }
}
