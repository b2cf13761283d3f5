/*
 * Holds one location fix with its coordinates, address parts, note, type fields and accuracy.
 * Fields are public and also reachable through accessors, some of which exist only as getters or
 * only as setters. Unlike TrajectoryEntity, positionTime here is a number rather than text.
 */
package com.galvonex.yzj_trajectory.location;

/**
 * A location fix as this module stores and uploads it. time is the text form of positionTime used
 * for upload; fisexc true marks a valid fix (false: taken during a call or in airplane mode).
 */
public class YZJLocation {
    public double longitude;
    public double latitude;
    public String province;
    public String city;
    public String district;
    public String street;
    public String featureName;
    public String address;
    public String remake;
    public String time;
    public int type;
    public int locationType;
    public int accuracy;
    /**
     * True by default, so a location built with the empty constructor counts as valid until told
     * otherwise.
     */
    public boolean fisexc = true;
    /**
     * No constructor sets positionTime or direction; both stay 0 until their setters are called.
     */
    public long positionTime;
    public float direction;

    /**
     * Leaves every field at its Java default except fisexc: numbers 0 and strings null.
     */
    public YZJLocation() {
    }

    /**
     * Arguments run longitude before latitude, the reverse of the order toString prints, so
     * swapping them places the point elsewhere.
     */
    public YZJLocation(double longitude, double latitude, String province, String city, String district,
                       String street, String featureName, String address, String remake, String time, int type,
                       int locationType, int accuracy, boolean fisexc) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.featureName = featureName;
        this.address = address;
        this.remake = remake;
        this.time = time;
        this.type = type;
        this.locationType = locationType;
        this.accuracy = accuracy;
        this.fisexc = fisexc;
    }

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

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPositionTime(long positionTime) {
        this.positionTime = positionTime;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getRemake() {
        return remake;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Prints only the coordinates and address, leaving out time, type and validity.
        return "YZJLocation{latitude=" + latitude + ", longitude=" + longitude + ", address=" + address + "}";
    }
}
