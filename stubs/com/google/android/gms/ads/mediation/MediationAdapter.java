// Stand-in for Google Mobile Ads' MediationAdapter (com.google.android.gms.ads.mediation): the
// lifecycle calls every mediation adapter receives.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}
