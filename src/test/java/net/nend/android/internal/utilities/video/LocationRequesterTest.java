/*
 * Checks what LocationRequester.requestLocation settles with in each permission and last-location
 * case set through Robolectric's shadows. It settles either with a JSONObject holding lat and lng
 * or with an exception whose message or type the tests compare. Every test expects exactly one
 * outcome before the then call returns.
 */
package net.nend.android.internal.utilities.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationRequesterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both then callbacks append here, so each test casts the single entry to the type it expects.
     */
    private final List<Object> outcome = new ArrayList<>();

    /**
     * Stores a GPS fix, stamped with the current wall-clock and elapsed-realtime times, as the
     * last known location on the shadow LocationManager.
     */
    private void lastLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void request() {
        request(app);
    }

    private void request(Context context) {
        new LocationRequester().requestLocation(context).then(outcome::add, outcome::add);
        // Fails the test unless exactly one callback ran before requestLocation's then returned.
        assertEquals(1, outcome.size());
    }

    @Test
    public void resolvesTheLastLocationAsLatAndLng() throws Exception {
        // Coarse permission alone is enough for the request to resolve.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        lastLocation(35.68, 139.76);
        request();
        JSONObject data = (JSONObject) outcome.get(0);
        assertEquals(35.68, data.getDouble("lat"), 0);
        assertEquals(139.76, data.getDouble("lng"), 0);
    }

    @Test
    public void rejectsWithoutPermission() {
        // No location permission is granted, so the stored fix must not be reported.
        lastLocation(35.68, 139.76);
        request();
        assertEquals("Permission denied.", ((Exception) outcome.get(0)).getMessage());
    }

    @Test
    public void rejectsWhenThereIsNoLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine permission is granted, but no last location was stored.
        request();
        assertEquals("Failed to get location.", ((Exception) outcome.get(0)).getMessage());
    }

    @Test
    public void rejectsWhenTheLocationTaskFails() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastLocation(35.68, 139.76);
        // the system refuses the location although the app holds the permission
        request(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                // Only the location service is replaced: a LocationManager over a proxy service
                // whose every call returns null, with getAllProviders throwing SecurityException.
                return !LOCATION_SERVICE.equals(name) ? super.getSystemService(name)
                        : new LocationManager(app, (ILocationManager) Proxy.newProxyInstance(
                                ILocationManager.class.getClassLoader(),
                                new Class<?>[] {ILocationManager.class}, (proxy, method, args) -> null)) {
                            @Override
                            public List<String> getAllProviders() {
                                throw new SecurityException("location refused");
                            }
                        };
            }
        });
        // A SecurityException from the LocationManager ends in the same message as having no
        // location.
        assertEquals("Failed to get location.", ((Exception) outcome.get(0)).getMessage());
    }

    @Test
    public void rejectsWithTheJsonErrorForCoordinatesJsonCannotHold() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // JSON cannot hold NaN, so building the result fails and the request rejects with that
        // JSONException.
        lastLocation(Double.NaN, 139.76);
        request();
        assertTrue(outcome.get(0) instanceof JSONException);
    }
}
