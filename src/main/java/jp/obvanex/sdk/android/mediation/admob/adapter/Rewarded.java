/*
 * Connects a rewarded video SDK to the Google Mobile Ads mediation adapter interface. initialize
 * stores the listener, sets the initialized flag and reads mediaId and zoneId from the server
 * parameters. It then reports either initialization success or an immediate loaded or no-fill
 * result. loadAd re-reads the parameters and reports the same loaded or no-fill result. showVideo
 * passes the zone, this adapter and the listener to c.a. adLoaded reports a load only for the zone
 * this adapter was configured with.
 */
package jp.obvanex.sdk.android.mediation.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public class Rewarded implements MediationRewardedVideoAdAdapter, a {

    /**
     * Stays null when initialize rejected the context, which is why every later use checks for
     * null.
     */
    private MediationRewardedVideoAdListener mListener;
    private String mediaId;
    private String zoneId;
    private boolean initialized;

    /**
     * mediaId and zoneId are overwritten on each call, so the most recent server parameters win.
     */
    private void readParams(Bundle bundle) {
        mediaId = bundle.getString("mediaId");
        zoneId = bundle.getString("zoneId");
    }

    @Override
    public void adLoaded(String zoneId) {
        if (mListener != null && zoneId.equals(this.zoneId)) {
            mListener.onAdLoaded(this);
        }
    }

    @Override
    public void initialize(final Context context, MediationAdRequest configuration, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle networkExtras) {
        // A non-Activity context fails with ERROR_CODE_INVALID_REQUEST before the listener is
        // stored or the flag is set.
        if (!(context instanceof Activity)) {
            listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        jp.obvanex.sdk.android.b.a(configuration.isTesting());

        mListener = listener;
        initialized = true;

        readParams(serverParameters);

        // When b.a(mediaId) is false, no zone check happens here and the listener gets
        // onInitializationSucceeded instead of a fill result.
        if (!b.a(mediaId)) {
            c.a((Activity) context, mediaId, this);
            mListener.onInitializationSucceeded(this);
            return;
        }

        jp.obvanex.sdk.android.c maio = b.b(mediaId);
        if (maio.a(zoneId)) {
            if (mListener != null) {
                mListener.onAdLoaded(this);
            }
        } else {
            if (mListener != null) {
                mListener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        // True only when c.b() returns true and initialize got past the Activity check.
        return c.b() && initialized;
    }

    @Override
    public void loadAd(MediationAdRequest configuration, Bundle serverParameters, Bundle networkExtras) {
        readParams(serverParameters);
        // On this path loadAd returns without calling the listener at all.
        if (!b.a(mediaId)) {
            return;
        }

        jp.obvanex.sdk.android.c maio = b.b(mediaId);
        if (maio.a(zoneId)) {
            if (mListener != null) {
                mListener.onAdLoaded(this);
            }
        } else {
            if (mListener != null) {
                mListener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }

    @Override
    public void showVideo() {
        jp.obvanex.sdk.android.c maio = b.b(mediaId);
        c.a(zoneId, this, mListener, maio);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
