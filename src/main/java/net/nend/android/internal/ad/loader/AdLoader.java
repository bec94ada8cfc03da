/*
 * Fetches one ad through the shared Downloader and keeps the fields of the last applied response,
 * which callers read through short accessor methods. n starts a download only when no earlier task
 * is running. The downloaded bytes come back through parseResponse, where they are decoded and
 * parsed. handleResponse then copies the result into the fields according to its ad type and
 * reports the outcome to a listener held by weak reference. o cancels the running task and q drops
 * the listener. Until a response is applied, the size reads 320 by 50, the refresh value 60 and
 * the type NONE.
 */
package net.nend.android.internal.ad.loader;

import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import net.nend.android.internal.e.c;
import net.nend.android.internal.e.l;
import net.nend.android.internal.utilities.Downloader;
import net.nend.android.internal.utilities.ErrorCode;
import net.nend.android.internal.utilities.Logger;
import net.nend.android.r;

/**
 * nendAdの取得・保持するクラス
 *
 */
public final class AdLoader implements net.nend.android.internal.b.a.a.a, Downloader.Request {

    private final Context context;
    private final net.nend.android.internal.c.a.a urlBuilder;
    /**
     * Computed once in the constructor and reused for every request URL and by l().
     */
    private final String deviceInfo;

    private net.nend.android.internal.a_2.a adType = net.nend.android.internal.a_2.a.NONE;
    private String imageUrl = null;
    private String iconUrl = null;
    private String htmlBody = null;
    private String landingUrl = null;
    private String adTitle;
    private String adDescription;
    private int width = 320;
    private int height = 50;
    private int refreshInterval = 60;
    private boolean clickable;
    private DisplayMetrics displayMetrics;
    /**
     * The running or last finished download; null before the first call to n().
     */
    private Future<net.nend.android.internal.a_2> loadTask;
    /**
     * Held weakly, so the loader does not keep the listener alive. getListener returns null once
     * the listener is collected or after q().
     */
    private WeakReference<net.nend.android.internal.b.a.a.b> listenerRef = null;

    public AdLoader(Context context, int spotId,
                    String apiKey, DisplayMetrics displayMetrics) {
        this.context = context;
        this.displayMetrics = displayMetrics;
        urlBuilder = new net.nend.android.internal.c.a.a(this.context, spotId, apiKey);
        deviceInfo = c.c(this.context);
    }

    @Override
    public void a(final net.nend.android.internal.b.a.a.b listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Decodes the body as UTF-8 and returns the object built from that text. Null input or any
     * exception yields null, and the exception is logged under ERR_HTTP_REQUEST. The assert false
     * only trips when assertions are enabled.
     */
    public net.nend.android.internal.a_2 a(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            String dataStr = new String(data, "UTF-8");
            return new net.nend.android.internal.c.a.c(context)
                    .a(dataStr);
        } catch (Exception e) {
            assert false;
            Logger.error(ErrorCode.ERR_HTTP_REQUEST, e);
            return null;
        }
    }

    @Override
    public net.nend.android.internal.a_2.a a() {
        return adType;
    }

    @Override
    public Object parseResponse(byte[] data) {
        return a(data);
    }

    @Override
    public String getRequestUrl() {
        return urlBuilder.b(deviceInfo);
    }

    @Override
    public String l() {
        return deviceInfo;
    }

    @Override
    public String b() {
        return imageUrl;
    }

    @Override
    public String c() {
        return iconUrl;
    }

    @Override
    public String d() {
        return htmlBody;
    }

    @Override
    public String e() {
        return landingUrl;
    }

    @Override
    public int f() {
        return width;
    }

    @Override
    public int g() {
        return height;
    }

    @Override
    public String i() {
        return adTitle;
    }

    @Override
    public String j() {
        return adDescription;
    }

    @Override
    public boolean k() {
        return clickable;
    }

    @Override
    public int h() {
        return refreshInterval;
    }

    @Override
    public boolean m() {
        // A cancelled Future also reports isDone, so after o() a new load can start.
        return loadTask == null || loadTask.isDone();
    }

    @Override
    public boolean n() {
        // While an earlier download is still running, this returns false and starts nothing.
        if (m()) {
            final Downloader.Task<net.nend.android.internal.a_2> request = new Downloader.Task<>(this);
            loadTask = Downloader.getInstance().execute(request, new Downloader.Listener<net.nend.android.internal.a_2>() {
                @Override
                public void onComplete(net.nend.android.internal.a_2 response,
                              Exception e) {
                    // The exception argument is ignored; handleResponse treats a null response as
                    // FAILED_AD_REQUEST.
                    handleResponse(response);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void o() {
        if (loadTask != null) {
            // Interrupts a running download. loadTask keeps the cancelled Future, so m() returns
            // true afterwards.
            loadTask.cancel(true);
        }
    }

    public net.nend.android.internal.b.a.a.b getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public void q() {
        listenerRef = null;
    }

    /**
     * 広告のロードのレスポンスを処理する
     *
     */
    private void handleResponse(net.nend.android.internal.a_2 response) {
        final net.nend.android.internal.b.a.a.b listener = getListener();
        if (response != null) {
            boolean shouldAdLoad = true;
            // Example: at density 2.0, a 320 by 50 ad becomes 640 by 100 pixels. On a screen 600
            // pixels wide, 640 > 600, so AD_SIZE_TOO_LARGE is reported and e() is not called.
            final float scale = displayMetrics.density;
            final float adViewWidth = response.f() * scale;
            final float adHeight = response.g() * scale;

            if ((adViewWidth / 2) > displayMetrics.widthPixels
                    || (adHeight / 2) > displayMetrics.heightPixels
                    || adViewWidth > displayMetrics.widthPixels
                    || adHeight > displayMetrics.heightPixels) {
                shouldAdLoad = false;
                if (listener != null) {
                    listener.a(r.a.AD_SIZE_TOO_LARGE);
                }
            }
            // The fields are replaced even when the size check failed, so the accessors then
            // return the oversized ad's values.
            switch (response.a()) {
                case ADVIEW:
                    applyAdView(response);
                    break;
                case WEBVIEW:
                    applyWebView(response);
                    break;
                case DYNAMICRETARGETING:
                    applyRetargeting(response);
                    break;
                default:
                    // An unknown type leaves the fields unchanged and returns before e(), so the
                    // listener gets INVALID_RESPONSE_TYPE instead of success.
                    assert false;
                    if (listener != null) {
                        listener.a(r.a.INVALID_RESPONSE_TYPE);
                    }
                    return;
            }
            if (shouldAdLoad) {
                if (listener != null) {
                    listener.e();
                }
            }
        } else {
            if (listener != null) {
                listener.a(r.a.FAILED_AD_REQUEST);
            }
        }
    }

    private void applyAdView(net.nend.android.internal.a_2 response) {
        assert response != null;
        adType = net.nend.android.internal.a_2.a.ADVIEW;
        // The interval is stored as l.a's result, not the raw response value.
        refreshInterval = l.a(response.h());
        imageUrl = response.b();
        iconUrl = response.c();
        landingUrl = response.e();
        height = response.g();
        width = response.f();
        adTitle = response.i();
        adDescription = response.j();
        clickable = response.k();
        // Cleared so that a body from an earlier WEBVIEW or retargeting response does not remain
        // alongside an image ad.
        htmlBody = null;
    }

    private void applyWebView(net.nend.android.internal.a_2 response) {
        assert response != null;
        adType = net.nend.android.internal.a_2.a.WEBVIEW;
        htmlBody = response.d();
        // For HTML ads the image, icon, landing URL, title and description are cleared.
        // refreshInterval keeps its previous value here, unlike in applyRetargeting.
        imageUrl = null;
        iconUrl = null;
        landingUrl = null;
        adTitle = null;
        adDescription = null;
        clickable = response.k();
        height = response.g();
        width = response.f();
    }

    private void applyRetargeting(net.nend.android.internal.a_2 response) {
        assert response != null;
        adType = net.nend.android.internal.a_2.a.DYNAMICRETARGETING;
        htmlBody = response.d();
        imageUrl = null;
        iconUrl = null;
        landingUrl = null;
        adTitle = null;
        adDescription = null;
        clickable = response.k();
        height = response.g();
        width = response.f();
        // This is the one field applyRetargeting sets that applyWebView leaves alone.
        refreshInterval = l.a(response.h());
    }


}
