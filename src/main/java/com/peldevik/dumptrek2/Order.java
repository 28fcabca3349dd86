/*
 * Holds the eight strings of one order, stored by the constructor and read back through getters,
 * with nothing checked, so fields may be empty or null. Navigation, for example, fills rID, name,
 * material and time with "".
 */
package com.peldevik.dumptrek2;

/**
 * One order in the list that MyAdapter shows.
 */
public class Order {

    private String rID, name, phone, material, time, latitude, longitude, driver;

    /**
     * All eight parameters are Strings, so callers must keep this order; latitude comes before
     * longitude.
     */
    public Order(String rID, String name, String phone, String material, String time, String latitude, String longitude, String driver) {
        this.rID = rID;
        this.name = name;
        this.phone = phone;
        this.material = material;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.driver = driver;
    }

    public String getrID() {
        return rID;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getMaterial() {
        return material;
    }

    public String getTime() {
        return time;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDriver() {
        return driver;
    }
}
