/*
 * Mutable holder for one position. lat and lon are 0.0 until set, so an unset location reads as
 * 0,0. address and city have setters only.
 */
package com.t0750.dd.model;

/**
 * The last position reported by the location client.
 */
public class LocationInfo {
    private double lat;
    private double lon;
    private String address;
    private String city;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
