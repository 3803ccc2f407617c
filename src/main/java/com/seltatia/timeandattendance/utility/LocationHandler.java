/*
 * Fetches the device's position once and turns it into an address record. Construction runs
 * get_CurrentLocation, which asks the activity for location permissions when either is missing.
 * With both granted and GPS or network location on, it asks the fused provider for the last known
 * fix and falls back to one high-accuracy update when none is cached. A fix reaching
 * getAddressFromLocation is reverse-geocoded, stored as a LocationDetailsModel and announced with
 * a "finish.locationfetch" broadcast. Nothing here retries after the permission dialog, so calling
 * get_CurrentLocation again restarts the flow.
 */
package com.seltatia.timeandattendance.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.seltatia.timeandattendance.model.LocationDetailsModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Locale;

public class LocationHandler implements LocationListener {
    private Context context;
    private Activity activity;
    /**
     * Replaced with a fresh client for the same context in requestNewLocationData.
     */
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stays null until an address is first resolved, and is overwritten by each later result.
     */
    private LocationDetailsModel locationDetails;

    public LocationHandler(Activity activity) {
        this.activity = activity;
        context = activity.getBaseContext();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Constructing this object therefore starts a fetch and may show the permission dialog.
        get_CurrentLocation();
    }


    public void get_CurrentLocation() {
        if (checkPermissions()) {
            // Enabled location sharing
            getLastLocation();
        } else {
            //request them if do not have them.
            requestPermissions();
        }
    }

    private boolean checkPermissions() {
        // Both coarse and fine access are required; granting only coarse still leads to a
        // permission request.
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Request permission. It's possible this can be auto answered if device policy sets the permission in a given state or the user denied the permission
        // previously and checked "Never ask again".
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, AppConstant.LOCATION_PERMISSION_ID);
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // The check is repeated so that this method does nothing without both grants, even when
        // called on its own.
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                //get last known location
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // The last known location is null when the device has no cached
                                // fix or the task failed, so one fresh update is requested instead.
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location == null) {
                                    //if could not get the data, request new location data
                                    requestNewLocationData();
                                } else {
                                    getAddressFromLocation(location);
                                }
                            }
                        }
                );
            } else {
                // With location turned off, only a toast is shown; no request is made and
                // locationDetails keeps its previous value.
                Toast.makeText(context, "Turn on location", Toast.LENGTH_LONG).show();
                Log.d("poss", "Turn on location");
            }
        }
    }

    private boolean isLocationEnabled() {
        //will check location services are enabled or not
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough to go on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        //set a request to get new location update

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        // Zero intervals ask for a fix as soon as possible, and one update ends the request by
        // itself, so no removeLocationUpdates call is needed.
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // The callback runs on the calling thread's looper, which here is the thread that ran the
        // task's completion listener.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.myLooper());

    }

    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Takes the newest fix in the result.
            Location mLastLocation = locationResult.getLastLocation();
            //resolve the address of the new location
            getAddressFromLocation(mLastLocation);

        }
    };

    private void getAddressFromLocation(Location mLastLocation) {
        //resolves the address of the location and broadcasts when the details are ready
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            double lat = mLastLocation.getLatitude();
            double lon = mLastLocation.getLongitude();
            // Geocoder lookup runs synchronously on the calling thread and asks for at most one
            // address.
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            // With no address, or with any exception caught below, nothing is stored and no
            // broadcast is sent, so receivers never hear back for this fix.
            if (addresses != null && addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();
                Log.d("address", address + " " + city + " " + country);
                long time = mLastLocation.getTime();
                Log.d("time", time + "");
                // time is when the fix was taken, not when it was resolved, and accuracy is the
                // fix's radius in meters.
                this.locationDetails = new LocationDetailsModel(lat, lon, address, city, state, country, postalCode, knownName, time, mLastLocation.getAccuracy());

                //notify that the location details are ready

                Intent in = new Intent();
                // Receivers match this action string. context.sendBroadcast is a system-wide
                // broadcast, not a LocalBroadcastManager one.
                in.setAction("finish.locationfetch");
                context.sendBroadcast(in);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }


    }

    public LocationDetailsModel getLocationDetails() {
        return locationDetails;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Sends fixes from a LocationManager registration through the same geocoding path; the
        // other listener callbacks do nothing.
        getAddressFromLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
