/*
 * Public, mutable fields pairing a speed and coordinates with address text split into province,
 * city and district.
 */
package com.garretia.qdg_bulk.bean;

public class EventBusLocation {
    public float speed;
    public double longitude;
    public double latitude;

    public String address;
    public String province;
    public String city;
    public String district;
}
