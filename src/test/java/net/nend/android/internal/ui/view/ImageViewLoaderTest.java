/*
 * Tests ImageViewLoader's image fetching and its visibility check. A local server serves a 4×3 PNG
 * made with ImageIO at /ad.png and plain text at any other path, counting every request. The
 * listener records a Bitmap on success or a NendException on failure, and awaitResult polls that
 * list while idling the main looper. Once fetched, a bitmap is stored on the NativeAd under its
 * URL, and a later loader gets it back without another request.
 */
package net.nend.android.internal.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import net.nend.android.NativeAd;
import net.nend.android.internal.error.NendException;
import net.nend.android.internal.utilities.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageViewLoaderTest {
    private HttpServer server;
    private String base;
    /**
     * Atomic because the server's handler thread increments it while the test thread reads it; the
     * cache test uses it to show that the second load made no request.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final NativeAd ad = new NativeAd("http://click/", "http://info/");
    private final NativeAd.ImageListener listener = new NativeAd.ImageListener() {
        @Override
        public void onLoaded(Bitmap bitmap) {
            results.add(bitmap);
        }

        @Override
        public void onFailed(NendException e) {
            results.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank ARGB image is enough, because the tests check only the decoded width and height.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Any path other than /ad.png gets bytes that are not an image, which is how the
            // broken-image test makes decoding fail.
            byte[] body = exchange.getRequestURI().getPath().equals("/ad.png")
                    ? png.toByteArray() : "not an image".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 10 seconds in 10 ms steps, idling the main looper on each pass so callbacks
     * posted there can run.
     */
    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsDecodesDeliversAndCachesThenDeliversTheCachedBitmapAtOnce() throws Exception {
        String url = base + "/ad.png";
        new ImageViewLoader().loadImage(url, ad, listener);
        awaitResult();
        Bitmap bitmap = (Bitmap) results.get(0);
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        // The cache holds the very object that was delivered to the listener, not an equal copy.
        assertSame(bitmap, ad.getCachedBitmap(url));

        results.clear();
        new ImageViewLoader().loadImage(url, ad, listener);
        // The cached bitmap is delivered before loadImage returns, with no wait and no second
        // request to the server.
        assertEquals(List.of(bitmap), results);
        assertEquals(1, requests.get());
    }

    @Test
    public void anUndecodableImageIsReportedAsANendException() throws Exception {
        // As on a device, undecodable bytes decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new ImageViewLoader().loadImage(base + "/broken.png", ad, listener);
        awaitResult();
        NendException e = (NendException) results.get(0);
        // The failure carries the message of ERR_UNEXPECTED.
        assertEquals(ErrorCode.ERR_UNEXPECTED.getMessage(), e.getMessage());
    }

    @Test
    public void aViewIsVisibleEnoughWhenTheShareOnScreenReachesTheRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View target = new View(activity);
        parent.addView(target, new FrameLayout.LayoutParams(100, 200));
        // The parent is 100 by 100 while the target is laid out 100 by 200, so exactly half of the
        // target lies inside the parent.
        activity.setContentView(parent, new FrameLayout.LayoutParams(100, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        target.layout(0, 0, 100, 200);

        // Half of the target is shown, so a ratio of 50 passes and 51 fails: the ratio reads as a
        // percent, and meeting it exactly counts.
        assertTrue(ImageViewLoader.isViewVisibleEnough(parent, target, 50));
        assertFalse(ImageViewLoader.isViewVisibleEnough(parent, target, 51));
        // A parent that was never attached or laid out gives false, and so does an invisible
        // target.
        assertFalse(ImageViewLoader.isViewVisibleEnough(new FrameLayout(activity), target, 50));
        target.setVisibility(View.INVISIBLE);
        assertFalse(ImageViewLoader.isViewVisibleEnough(parent, target, 50));
    }
}
