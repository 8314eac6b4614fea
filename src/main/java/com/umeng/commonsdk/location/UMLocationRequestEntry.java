/*
 * Holds one location request's priority, type and listener, and also serves as the comparator that
 * orders the request queue by ascending priority.
 */
package com.umeng.commonsdk.location;

import java.util.Comparator;

public class UMLocationRequestEntry implements Comparator<UMLocationRequestEntry> {

    private int priority;
    private int type;
    private UMLocationListener locationListener;

    public UMLocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * Priority defaults to 0, so requests made through this constructor all compare as equal.
     */
    public UMLocationRequestEntry(int type, UMLocationListener locationListener) {
        this(0, type, locationListener);
    }

    public UMLocationRequestEntry(int priority, int type, UMLocationListener locationListener) {
        this.priority = priority;
        this.type = type;
        this.locationListener = locationListener;
    }

    @Override
    public int compare(UMLocationRequestEntry entry1, UMLocationRequestEntry entry2) {
        // Negative when entry1 has the lower priority, so lower values leave the queue first. For
        // example, priority 1 against priority 3 gives -2.
        return (entry1.priority - entry2.priority);
    }
}
