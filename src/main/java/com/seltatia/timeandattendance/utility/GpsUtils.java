/*
 * Checks whether GPS or network location is on and reports the answer through the given callback,
 * once per call. The callback runs directly in the call, not later.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsUtils {
    private Context context;

    public GpsUtils(Context context) {
        this.context = context;
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: only GPS on, or only network on, still reports true.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            onGpsListener.gpsStatus(true);
        } else {
            // Opens the system location settings screen, then reports false at once without
            // waiting for the user, so callers must check again to learn whether location was
            // turned on.
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            onGpsListener.gpsStatus(false);
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
