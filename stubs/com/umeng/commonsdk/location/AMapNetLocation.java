// Stand-in for the network location the Umeng common SDK reads from an AMap location answer
// (com.umeng.commonsdk.location.AMapNetLocation).
package com.umeng.commonsdk.location;

public class AMapNetLocation {
    private final double lon;
    private final double lat;
    private final String floor;
    private final float accuracy;

    AMapNetLocation(double lon, double lat, String floor, float accuracy) {
        this.lon = lon;
        this.lat = lat;
        this.floor = floor;
        this.accuracy = accuracy;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getFloor() {
        return floor;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
