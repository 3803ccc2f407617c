// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (the map renderer is
// part of Play services, absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
