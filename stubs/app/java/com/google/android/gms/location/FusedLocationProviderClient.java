// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient
// (Play services is absent here). Answers from the platform LocationManager: the newest last known
// fix of its providers, and for an update request the first fix any provider delivers.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return Tasks.forResult(last);
    }

    // Delivers one update, whatever the request asks.
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private boolean done;

            @Override
            public void onLocationChanged(Location location) {
                if (!done) {
                    done = true;
                    locationManager.removeUpdates(this);
                    callback.onLocationResult(new LocationResult(location));
                }
            }
        };
        for (String provider : locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 0, 0, listener, looper != null ? looper : Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }
}
