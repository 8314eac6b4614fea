// Stand-in for Umeng common SDK's UMLocationObject (com.umeng.commonsdk.location): one location fix.
package com.umeng.commonsdk.location;

public class UMLocationObject {
    private double lon;
    private double lat;
    private int floor;
    private float accuracy;
    private float angle;

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
