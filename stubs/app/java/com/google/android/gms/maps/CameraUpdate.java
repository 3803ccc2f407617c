// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (the map renderer is part of
// Play services, absent here). Holds the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
