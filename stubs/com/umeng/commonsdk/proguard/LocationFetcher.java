// Stand-in for Umeng common SDK's LocationFetcher (com.umeng.commonsdk.proguard): hands back the
// device's last known network location (null when there is none or it may not be read); it
// starts no location updates.
package com.umeng.commonsdk.proguard;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationFetcher {
    private final Context context;

    public LocationFetcher(Context context) {
        this.context = context;
    }

    public void fetch(LocationCallback callback) {
        Location location = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            location = null;
        }
        callback.onLocation(location);
    }

    public void stop() {
    }
}
