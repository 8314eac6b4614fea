// Stand-in for Umeng common SDK's LocationCallback (com.umeng.commonsdk.proguard): a device location,
// or null when there is none.
package com.umeng.commonsdk.proguard;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
