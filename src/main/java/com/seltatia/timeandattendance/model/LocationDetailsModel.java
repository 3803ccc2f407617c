/*
 * Immutable snapshot of a location: coordinates, the address parts, a known name, a time and an
 * accuracy. All are given once to the constructor and only read back afterwards, since no setters
 * exist.
 */
package com.seltatia.timeandattendance.model;

public class LocationDetailsModel {
    /**
     * Stored as given with no range check, so values outside plus or minus 90 and 180 are kept.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String knownName;
    private long time;
    private float accuracy;

    /**
     * Seven String parameters run in a row from address to knownName. Swapping two of them, for
     * example city and state, compiles and stores each under the other's getter.
     */
    public LocationDetailsModel(double latitude, double longitude, String address, String city, String state, String country, String postalCode, String knownName, long time, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postalCode = postalCode;
        this.knownName = knownName;
        this.time = time;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getKnownName() {
        return knownName;
    }

    public long getTime() {
        return time;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
