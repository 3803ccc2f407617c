// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (Play
// services is absent here). Gives a client that answers from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
