// Stand-in for Google Play services' com.google.android.gms.location.LocationResult (Play
// services is absent here). Holds the one delivered location.
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
