// Stand-in for Google Play services' com.google.android.gms.location.LocationCallback (Play
// services is absent here).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
