/*
 * Mutable holder for one beacon's record: identity and name, branch and floor, x/y position, plus
 * major/minor numbers and the latest distance and proximity values. It has only the default
 * constructor and plain getters/setters with no validation, so unset ints read 0, distance reads
 * 0.0 and strings read null.
 */
package com.brisaro.indoorpin.sdk.model;

public class IndoorPinBeacon {

    private int beacon_id;
    private String beacon_name;
    private String branch_name;
    private int floor_id;
    private int beacon_x;
    private int beacon_y;

    /**
     * Plain ints; nothing here limits major or minor to any range.
     */
    private int major;
    private int minor;
    /**
     * Stored exactly as given; no unit conversion or smoothing is applied here.
     */
    private double distance;
    private String proximity;

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(int floor_id) {
        this.floor_id = floor_id;
    }

    public String getBeacon_name() {
        return beacon_name;
    }

    public void setBeacon_name(String beacon_name) {
        this.beacon_name = beacon_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getBeacon_id() {
        return beacon_id;
    }

    public void setBeacon_id(int beacon_id) {
        this.beacon_id = beacon_id;
    }

    public int getBeacon_x() {
        return beacon_x;
    }

    public void setBeacon_x(int beacon_x) {
        this.beacon_x = beacon_x;
    }

    public int getBeacon_y() {
        return beacon_y;
    }

    public void setBeacon_y(int beacon_y) {
        this.beacon_y = beacon_y;
    }
}
