// Stand-in for Google Mobile Ads' banner AdView: a plain grey box that layouts inflate; loadAd
// only records the request, as no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest request;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Unlike the SDK, this loads without an ad size or unit ID set.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
