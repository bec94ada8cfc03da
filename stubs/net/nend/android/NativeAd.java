// Stand-in for the nend SDK's native ad (net.nend.android.NativeAd): its click and information
// URLs, click and impression reports (to the log: no ad server is reached), and its images kept
// in the SDK's ImageCache.
package net.nend.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import net.nend.android.internal.error.NendException;
import net.nend.android.internal.utilities.UrlLauncher;
import net.nend.android.internal.utilities.image.ImageCache;

public class NativeAd {
    private static final String TAG = "nend_SDK";

    public interface ImageListener {
        void onLoaded(Bitmap bitmap);

        void onFailed(NendException e);
    }

    private final String clickUrl;
    private final String informationUrl;

    public NativeAd(String clickUrl, String informationUrl) {
        this.clickUrl = clickUrl;
        this.informationUrl = informationUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void notifyClick() {
        Log.i(TAG, "click " + clickUrl);
    }

    public void onDetailClick(Context context) {
        UrlLauncher.launch(context, informationUrl);
    }

    public void notifyImpression() {
        Log.i(TAG, "impression " + clickUrl);
    }

    public Bitmap getCachedBitmap(String url) {
        return ImageCache.get(url);
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        ImageCache.put(url, bitmap);
    }
}
