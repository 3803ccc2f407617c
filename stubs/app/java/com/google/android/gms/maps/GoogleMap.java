// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (the map renderer is part of
// Play services, absent here). Keeps the markers and camera position and shows them as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera;
    TextView view;

    GoogleMap() {
    }

    /**
     * Returns nothing here; the Maps API's addMarker returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append(" @ ").append(format(marker.getPosition())).append('\n');
        }
        if (camera != null) {
            text.append("camera @ ").append(format(camera.target)).append(" zoom ").append(camera.zoom).append(" tilt ").append(camera.tilt);
        }
        view.setText(text);
    }

    private static String format(LatLng position) {
        return position == null ? "-" : position.latitude + "," + position.longitude;
    }
}
