// Stand-in for Google Mobile Ads' MediationAdRequest (com.google.android.gms.ads.mediation): the
// request settings passed to a mediation adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
    boolean isTesting();
}
