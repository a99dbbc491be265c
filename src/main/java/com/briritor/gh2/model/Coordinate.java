/*
 * Mutable holder of a latitude and a longitude as doubles, both 0.0 until set.
 */
package com.briritor.gh2.model;

public class Coordinate {
    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
