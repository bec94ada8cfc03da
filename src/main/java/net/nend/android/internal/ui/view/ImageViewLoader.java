/*
 * Loads native-ad images and tracks how users interact with the ad view. loadImage first asks the
 * NativeAd for a cached bitmap; otherwise it downloads the URL through the shared Downloader,
 * decodes the bytes, returns the bitmap to the ImageListener and caches it back on the NativeAd.
 * The click listeners and the pre-draw impression listener all act on the callback and targetView
 * fields. The pre-draw listener keeps running until the view passes the visibility check.
 */
package net.nend.android.internal.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;

import java.util.WeakHashMap;

import net.nend.android.NativeAd;
import net.nend.android.internal.error.NendException;
import net.nend.android.internal.utilities.Downloader;
import net.nend.android.internal.utilities.ErrorCode;
import net.nend.android.internal.utilities.Logger;
import net.nend.android.internal.utilities.UrlLauncher;

public class ImageViewLoader {

    /**
     * Static, so every loader instance shares it: at most one bitmap decode runs at a time across
     * the process.
     */
    private static final Object[] lock = new Object[0];

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click URL is opened before the click is reported to the ad.
            UrlLauncher.launch(v.getContext(), callback.getClickUrl());
            callback.notifyClick();
        }
    };

    private OnClickListener detailClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            callback.onDetailClick(view.getContext());
        }
    };

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {

            // Reports the impression once at least half of the view is on screen
            if(isViewVisibleEnough(targetView.getRootView(), targetView, 50)) {
                callback.notifyImpression();
                // Removing a listener through an observer that is no longer alive throws
                // IllegalStateException, so removal happens only when it is alive; otherwise the
                // listener stays registered and may report again.
                if(targetView.getViewTreeObserver().isAlive()) {
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                    pendingListeners.remove(targetView);
                }
            }
            // Returning true lets the frame draw; false would cancel the pass.
            return true;
        }
    };

    private View targetView;
    private NativeAd callback;
    /**
     * Weak keys let detached views be garbage-collected even if their entry is never removed.
     */
    private static WeakHashMap<View, ViewTreeObserver.OnPreDrawListener> pendingListeners = new WeakHashMap<>();

    private Downloader.Task<Bitmap> createBitmapRequest(final String url) {
        return new Downloader.Task<>(new Downloader.Request<Bitmap>() {

            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public Bitmap parseResponse(byte[] response) {

                // A null body, an OutOfMemoryError or an IllegalStateException all yield null,
                // which onComplete turns into onFailed.
                if(response != null) {
                    try {
                        synchronized (lock) {
                            return BitmapFactory.decodeByteArray(response, 0, response.length);
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        Logger.error(ErrorCode.ERR_HTTP_REQUEST, e);
                    } catch (IllegalStateException e) {
                        Logger.error(ErrorCode.ERR_HTTP_REQUEST, e);
                    }
                }

                return null;
            }
        });
    }

    /**
     * Returns true only for a visible target whose on-screen area is at least visibleRatio percent
     * of its full size. A null parent skips the attachment check. Otherwise the parent must itself
     * have a parent. For example, with a 200x100 view showing 200x60, 12000*100 = 1,200,000 >=
     * 20000*50 = 1,000,000, so the result is true.
     */
    public static boolean isViewVisibleEnough(View parent, View target, int visibleRatio) {

        if(target != null && target.getVisibility() == View.VISIBLE
                && (parent == null || parent.getParent() != null)) {

            Rect visibleRect = new Rect();
            if(target.getGlobalVisibleRect(visibleRect)) {

                // Long products avoid int overflow in the area comparisons.
                long targetAllArea = (long) target.getWidth() * target.getHeight();
                long targetVisibleArea = (long) visibleRect.height() * visibleRect.width();

                // A zero-area target never counts as visible, even at ratio 0.
                if(targetAllArea > 0 && targetVisibleArea * 100 >= targetAllArea * visibleRatio) {
                    return true;
                }
            }
        }

        return false;
    }

    public void loadImage(final String url, final NativeAd callback,
                          final NativeAd.ImageListener listener) {


        // Uses the callback parameter's cache, not the callback field.
        Bitmap cacheBitmap = callback.getCachedBitmap(url);

        // A recycled bitmap can no longer be drawn, so it is treated as a cache miss and
        // downloaded again.
        if(cacheBitmap != null && !cacheBitmap.isRecycled()) {
            listener.onLoaded(cacheBitmap);
        } else {

            Downloader.Listener<Bitmap> imageListener = new Downloader.Listener<Bitmap>() {
                @Override
                public void onComplete(Bitmap response, Exception e) {

                    if (response != null) {
                        // The listener receives the bitmap before it is cached.
                        listener.onLoaded(response);
                        callback.cacheBitmap(url, response);
                    } else {
                        // Every failure is reported as ERR_UNEXPECTED, whatever exception the
                        // downloader passed.
                        listener.onFailed(new NendException(ErrorCode.ERR_UNEXPECTED));
                    }
                }
            };

            Downloader.getInstance().execute(createBitmapRequest(url), imageListener);
        }
    }

}
