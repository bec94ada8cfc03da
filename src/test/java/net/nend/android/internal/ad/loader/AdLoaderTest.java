/*
 * Runs AdLoader against a local HTTP server on a free port, named by the net.nend.android.endpoint
 * system property. Each test chooses the body served at /na.php and can read back the query string
 * of the request. The listener records either an error value or "loaded" in one list. await polls
 * that list while idling the Robolectric main looper so work posted there can run. A latch in the
 * handler lets a test hold a request open and check overlapping and cancelled calls.
 */
package net.nend.android.internal.ad.loader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;

import net.nend.android.internal.a_2;
import net.nend.android.internal.b.a.a.b;
import net.nend.android.r;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads body and writes query, while the test
     * thread writes body and reads query.
     */
    private volatile String body;
    private volatile String query;
    /**
     * A count of zero lets every request through at once. A test replaces it with a count of one
     * to hold the response until it counts down.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    /**
     * A copy-on-write list, so the listener can append from any thread while the test thread polls
     * its size.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * a(r.a) records the error value and e() records "loaded", so both kinds of outcome land in
     * one list in arrival order.
     */
    private final b listener = new b() {
        @Override
        public void a(r.a error) {
            events.add(error);
        }

        @Override
        public void e() {
            events.add("loaded");
        }
    };
    private AdLoader loader;

    @Before
    public void setUp() throws Exception {
        // Android runs apps without Java assertions; AdLoader's asserts mark paths that only log there.
        getClass().getClassLoader().setClassAssertionStatus(AdLoader.class.getName(), false);
        // Port 0 makes the system pick a free port, which is read back below to build the endpoint
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/na.php", exchange -> {
            // Stored before waiting on the latch, so a test can see the query even while the
            // request is held open.
            query = exchange.getRequestURI().getQuery();
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("net.nend.android.endpoint",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/na.php");
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        metrics.widthPixels = 720;
        metrics.heightPixels = 1280;
        // 720 pixels wide at density 2. With these metrics, widths 300 and 320 load normally and
        // 400 is reported as too large.
        loader = new AdLoader(RuntimeEnvironment.getApplication(), 3172, "key1", metrics);
        loader.a(listener);
    }

    @After
    public void tearDown() {
        // Releases a handler still waiting on the latch before stop(0) shuts the server down.
        hold.countDown();
        server.stop(0);
        System.clearProperty("net.nend.android.endpoint");
    }

    /**
     * Builds one ad response where only type, width and refresh vary. The other fields are fixed
     * so tests can compare them exactly.
     */
    private static String ad(String type, int width, int refresh) {
        return "{\"type\":\"" + type + "\",\"image_url\":\"http://img/1.png\",\"icon_url\":\"http://img/i.png\","
                + "\"html\":\"<p>ad</p>\",\"landing_url\":\"http://lp/\",\"width\":" + width
                + ",\"height\":50,\"refresh\":" + refresh + ",\"title\":\"T\",\"description\":\"D\",\"clickable\":true}";
    }

    /**
     * Polls every 10 ms for up to 10 seconds and fails with "timed out" after that, idling the
     * main looper on each pass.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void load(String response) throws InterruptedException {
        body = response;
        // Counting the events before the call means the wait ends on this load's event, not one
        // left from an earlier load.
        int before = events.size();
        assertTrue(loader.n());
        await(() -> events.size() > before);
    }

    @Test
    public void requestsTheBuiltUrlAndAppliesTheAd() throws Exception {
        load(ad("ADVIEW", 320, 10));
        assertTrue(query, query.contains("apikey=key1") && query.contains("spot=3172")
                && query.contains("device=android"));
        assertEquals(List.of("loaded"), events);
        assertEquals(a_2.a.ADVIEW, loader.a());
        assertEquals("http://img/1.png", loader.b());
        assertEquals("http://lp/", loader.e());
        assertEquals("T", loader.i());
        assertTrue(loader.k());
        assertNull(loader.d());
        // The body carries a refresh of 10, yet 30 is expected back here.
        assertEquals(30, loader.h());
        assertTrue(loader.m());
    }

    @Test
    public void webAndRetargetingAdsReplaceTheImageFields() throws Exception {
        load(ad("ADVIEW", 320, 90));
        // The web ad carries a refresh of 45, yet the 90 from the previous ad is still expected
        // after it. The retargeting ad's 45 is taken.
        load(ad("WEBVIEW", 300, 45));
        assertEquals(a_2.a.WEBVIEW, loader.a());
        assertEquals("<p>ad</p>", loader.d());
        assertNull(loader.b());
        assertNull(loader.e());
        assertEquals(300, loader.f());
        assertEquals(90, loader.h());
        load(ad("DYNAMICRETARGETING", 320, 45));
        assertEquals(a_2.a.DYNAMICRETARGETING, loader.a());
        assertEquals(45, loader.h());
        assertEquals(List.of("loaded", "loaded", "loaded"), events);
    }

    @Test
    public void anAdWiderThanTheScreenIsAppliedButReportedTooLarge() throws Exception {
        load(ad("ADVIEW", 400, 60));
        // The oversized ad yields an error event instead of loaded, yet its width of 400 is still
        // expected to be stored.
        assertEquals(List.of(r.a.AD_SIZE_TOO_LARGE), events);
        assertEquals(400, loader.f());
    }

    @Test
    public void anUnknownAdTypeIsAnInvalidResponse() throws Exception {
        load(ad("VIDEO", 320, 60));
        assertEquals(List.of(r.a.INVALID_RESPONSE_TYPE), events);
        assertEquals(a_2.a.NONE, loader.a());
    }

    @Test
    public void aBadResponseIsAFailedRequest() throws Exception {
        // A body that is not JSON gives FAILED_AD_REQUEST. A valid body with an unknown type gives
        // INVALID_RESPONSE_TYPE instead.
        load("<html>busy</html>");
        assertEquals(List.of(r.a.FAILED_AD_REQUEST), events);
        assertEquals(a_2.a.NONE, loader.a());
    }

    @Test
    public void withoutAListenerTheAdIsStillApplied() throws Exception {
        // No event is expected after q(), so the wait below polls the ad type instead of the event
        // list.
        loader.q();
        body = ad("ADVIEW", 320, 60);
        assertTrue(loader.n());
        await(() -> loader.a() == a_2.a.ADVIEW);
        assertEquals("http://img/1.png", loader.b());
        assertTrue(events.isEmpty());
    }

    @Test
    public void oneLoadRunsAtATimeAndACancelledOneReportsNothing() throws Exception {
        // A count of one blocks the handler, so the first request stays open through the checks
        // below.
        hold = new CountDownLatch(1);
        body = ad("ADVIEW", 320, 60);
        assertTrue(loader.n());
        // While the first request is held, a second n() returns false, and m() reads false until
        // o() is called.
        assertFalse(loader.n());
        assertFalse(loader.m());
        loader.o();
        assertTrue(loader.m());
        // Releasing the held request lets its response go out; the load that follows runs as
        // usual.
        hold.countDown();
        load(ad("ADVIEW", 320, 60));
        // The extra sleep and idle give any late result from the held request time to appear. Only
        // the single loaded from the fresh load is expected.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded"), events);
    }
}
