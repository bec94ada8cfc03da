/*
 * Produces a promise for the device's last known location as a JSON object with "lat" and "lng".
 * It uses the fused location provider when fine or coarse permission is granted. The promise is
 * rejected when permission is missing, the task fails, no location is available or JSON building
 * throws. Callers get the promise at once and it settles from the task callback.
 */
package net.nend.android.internal.utilities.video;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import net.nend.android.internal.async.Deferred;
import net.nend.android.internal.async.Promise;
import net.nend.android.internal.async.Promises;

import org.json.JSONException;
import org.json.JSONObject;

class LocationRequester {

    /**
     * Holds the in-flight completion listener and is cleared once it runs. A second request
     * overwrites it.
     */
    private com.google.android.gms.tasks.OnCompleteListener<Location> lastLocationListener;

    Promise<JSONObject> requestLocation(final Context context) {

        final Deferred<JSONObject> result = Promises.newDeferred();

        // Either permission is enough; coarse alone still yields a location.
        if(PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            lastLocationListener = new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Location> task) {

                    boolean success = task.isSuccessful();
                    // getResult is read only on success because a failed task throws from it.
                    Location location = success ? task.getResult() : null;

                    // The last location can be null even on success, for example when none is
                    // cached yet.
                    if(success && location != null) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("lat", location.getLatitude());
                            data.put("lng", location.getLongitude());
                            result.resolve(data);

                        } catch (JSONException e) {
                            result.reject(e);
                        }

                    } else {
                        result.reject(new Exception("Failed to get location."));
                    }

                    lastLocationListener = null;
                }
            };

            com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(lastLocationListener);

        } else {
            // Without permission, the returned promise is already rejected.
            result.reject(new Exception("Permission denied."));
        }

        return result.promise();
    }
}
