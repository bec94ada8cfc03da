// Stand-in for Google Mobile Ads' MobileAds (play-services-ads), which no registry here serves:
// only the members the app calls. No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String applicationId;

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
    }

    /** A fresh rewarded-video ad for each caller. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // The SDK returns one shared instance instead.
        return new RewardedVideoAd(context);
    }
}
