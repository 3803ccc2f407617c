// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the map renderer is
// part of Play services, absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
