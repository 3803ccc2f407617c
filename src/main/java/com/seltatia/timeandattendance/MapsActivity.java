/*
 * Shows a map with one marker at the latitude and longitude passed in the Intent extras "Lat" and
 * "Lng". The camera jumps to that point at AppConstant.map_zoom with a 30-degree tilt once the map
 * has loaded.
 */
package com.seltatia.timeandattendance;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltatia.timeandattendance.utility.AppConstant;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback
{
    private GoogleMap mMap;
    LatLng marker_position = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // The intent must carry extras, or getExtras() returns null and this throws. A missing key
        // yields Bundle's default of 0.0.
        marker_position = new LatLng(getIntent().getExtras().getDouble("Lat"), getIntent().getExtras().getDouble("Lng"));

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back once the map is available. marker_position is set first, so it
        // is ready when that callback runs.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        // Add a marker at the given position and move the camera
        mMap.addMarker(new MarkerOptions().position(marker_position).title("Marker in Sydney"));

        final CameraPosition cameraPosition = new
                CameraPosition.Builder().target(marker_position).zoom(AppConstant.map_zoom)
                .tilt(30).build();
        // moveCamera jumps to the position without any animation.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
